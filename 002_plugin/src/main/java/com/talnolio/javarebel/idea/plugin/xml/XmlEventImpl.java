/*
 * Built from one flag: true means created, false means deleted, so exactly one of wasCreated and
 * wasDeleted is true.
 */
package com.talnolio.javarebel.idea.plugin.xml;

import java.io.File;

public class XmlEventImpl implements XmlEvent {

  private boolean createAction;
  private File file;

  public XmlEventImpl(File file, boolean createAction) {
    this.createAction = createAction;    
    this.file = file;
  }

  public File getFile() {
    return file;
  }

  public boolean wasCreated() {
    return createAction;
  }

  public boolean wasDeleted() {
    return !createAction;
  }
}
