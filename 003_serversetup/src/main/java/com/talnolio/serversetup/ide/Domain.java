package com.talnolio.serversetup.ide;

import com.talnolio.serversetup.investigator.dsl.ContainerInfo;

import java.io.File;

import org.zeroturnaround.common.jvm.JavaVM;

/**
 * A server domain as the set-up wizard shows it, with the JVM detected for it and the one the user
 * selected (null when there is none). Servers without domains have one domain with no location.
 */
public class Domain {

  private final ContainerInfo info;
  public File location;
  public JavaVM selectedJavaHome;
  public JavaVM detectedJavaHome;

  /**
   * location is null for a server without domains.
   */
  public Domain(ContainerInfo info, File location) {
    this.info = info;
    this.location = location;
  }

  public ContainerInfo getInfo() {
    return info;
  }

  public File getLocation() {
    return location;
  }

  public boolean isRealDomain() {
    return location != null;
  }

  public JavaVM getDetectedJavaHome() {
    return detectedJavaHome;
  }

  /**
   * Equal by server root and location, so a domain found again for the same server is the same
   * domain.
   */
  @Override
  public boolean equals(Object o) {
    // The instanceof check also returns false for null.
    if (!(o instanceof Domain)) {
      return false;
    }
    Domain other = (Domain) o;
    // The chosen and detected JVMs are ignored, so changing a selection keeps the domain equal to
    // itself. hashCode uses the same two fields.
    return info.getRoot().equals(other.info.getRoot()) && (location == null ? other.location == null : location.equals(other.location));
  }

  @Override
  public int hashCode() {
    return info.getRoot().hashCode() * 31 + (location == null ? 0 : location.hashCode());
  }

  @Override
  public String toString() {
    // A real domain shows only its folder name. Otherwise the server root's full path is shown.
    return isRealDomain() ? location.getName() : info.getRoot().getPath();
  }
}
