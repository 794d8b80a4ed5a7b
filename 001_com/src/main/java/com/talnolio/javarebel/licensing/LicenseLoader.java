/*
 * Defines loading a user license, with null meaning that none was found. FileSystemLicenseLoader
 * reads one fixed file, and LoggingLicenseLoader wraps another loader and returns its result
 * unchanged.
 */
package com.talnolio.javarebel.licensing;

import com.talnolio.licensing.UserLicense;

import java.io.File;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

public interface LicenseLoader {

  /**
   * Loads user license. Returns {@code null} if license cannot be found.
   * 
   * @return User license
   */
  UserLicense load();

  /**
   * A license loader that reads license data from file system.
   * 
   */
  public static class FileSystemLicenseLoader implements LicenseLoader {

    private static final Logger log = LoggerFactory.getLogger("Licensing");

    private File file;

    public FileSystemLicenseLoader(String filename) {
      // A null filename leaves file null, so load returns null without logging an attempt.
      this.file = filename != null ? new File(filename) : null;
    }

    public FileSystemLicenseLoader(File directory, String filename) {
      this.file = new File(directory, filename);
    }

    @Override
    public UserLicense load() {
      if (file != null) {
        log.log("Attempting to load license file from: " + file.getAbsolutePath());
        // A missing file returns null; an existing file goes to parse, which also returns null on
        // failure.
        if (file.exists()) {
          return parse(file);
        }
      }
      return null;
    }

    private UserLicense parse(File file) {
      try {
        UserLicense lic = UserLicense.loadInstance(file);
        log.log("Found a license file: " + file.getAbsolutePath());
        return lic;
      } catch (Throwable t) {
        log.error("Could not read license from '" + file.getAbsolutePath() + "'", t);
        return null;
      }
    }

  }

  public static class LoggingLicenseLoader implements LicenseLoader {

    private LicenseLoader licenseLoader;

    public LoggingLicenseLoader(LicenseLoader licenseLoader) {
      this.licenseLoader = licenseLoader;
    }

    @Override
    public UserLicense load() {
      return licenseLoader.load();
    }

  }
}
