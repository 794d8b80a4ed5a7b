/*
 * Receives changed-file pairs; JNotifyFileListener calls it with one pair per event.
 */
package com.talnolio.javarebel.idea.plugin.remoting;

import java.util.Collection;

public interface FileHandler {

  public void provide(Collection<ActionPair> files);

}
