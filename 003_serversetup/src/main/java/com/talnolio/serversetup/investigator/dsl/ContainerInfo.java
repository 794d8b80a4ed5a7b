package com.talnolio.serversetup.investigator.dsl;

import java.io.File;

/**
 * What a rule set found in a folder: the server type, its home folder and its version.
 */
public class ContainerInfo {

  private final ServerType type;
  private final File root;
  private final ServerVersion version;

  public ContainerInfo(ServerType type, File root, String version) {
    this.type = type;
    this.root = root;
    // The version text is parsed here, once. A null text fails at once, because ServerVersion
    // trims it.
    this.version = new ServerVersion(version);
  }

  public ServerType getType() {
    return type;
  }

  public File getRoot() {
    return root;
  }

  public ServerVersion getVersion() {
    return version;
  }

  @Override
  public String toString() {
    return type.displayName() + " " + version.versionAsString() + " at " + root;
  }
}
