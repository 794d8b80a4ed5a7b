package com.talnolio.jrebel.remoting.configuration;

import java.net.URL;

import com.talnolio.jrebel.remoting.Project;
import com.talnolio.jrebel.remoting.RemotingLogger;
import com.talnolio.jrebel.remoting.io.FileSystemBasedNavigator;

/**
 * Holds a project's settings. Until set, encryption is off and deletions are not synchronised.
 */
public class ProjectImpl implements Project {

  private final FileSystemBasedNavigator navigator;
  private final Configuration conf;
  private final RemotingLogger logger;
  private String name;
  private URL remoteUrl;
  private byte[] privateKey;
  private boolean deleteFilesOnSync;

  public ProjectImpl(FileSystemBasedNavigator navigator, Configuration conf, RemotingLogger logger) {
    this.navigator = navigator;
    this.conf = conf;
    this.logger = logger;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Configuration getConf() {
    return conf;
  }

  public FileSystemBasedNavigator getNavigator() {
    return navigator;
  }

  public URL getRemoteUrl() {
    return remoteUrl;
  }

  public void setRemoteUrl(URL remoteUrl) {
    // The log shows the name as set before, so call setName first for it to name the project.
    if (logger != null) {
      logger.debug("Remote URL of " + name + ": " + remoteUrl);
    }
    this.remoteUrl = remoteUrl;
  }

  public byte[] getPrivateKey() {
    return privateKey;
  }

  public void setPrivateKey(byte[] privateKey) {
    // The array is kept as given, not copied.
    this.privateKey = privateKey;
  }

  public boolean isDeleteFilesOnSync() {
    return deleteFilesOnSync;
  }

  public void setDeleteFilesOnSync(boolean deleteFilesOnSync) {
    this.deleteFilesOnSync = deleteFilesOnSync;
  }
}
