/*
 * Writes a licensing.info file of key=value lines, UTF-8 encoded, into the home directory taken
 * from configuration. The values come from the string forms on LicenseInfo; the license file path
 * is added only for a JRebelLicenseInfo whose file is non-null. Any exception is logged rather
 * than thrown, so callers go on even when the file could not be written.
 */
package com.talnolio.javarebel.licensing;

import com.talnolio.javarebel.conf.LicensingConfiguration;
import com.talnolio.javarebel.licensing.info.JRebelLicenseInfo;
import com.talnolio.javarebel.licensing.info.LicenseInfo;
import com.talnolio.javarebel.licensing.util.CalendarUtil;
import com.talnolio.jrebel.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

/**
 * Class for managing the {@code licensing.info} file.
 */
public class LicenseInfoFile implements LicensingConstants {

  private static final Logger log = LoggerFactory.getLogger("Licensing");

  private static final String KEY_LICENSE_VALID = "license_valid";
  private static final String KEY_LICENSE_VALID_UNTIL = "license_valid_until";
  private static final String KEY_LICENSE_TYPE = "license_type";
  private static final String KEY_LICENSING_SOURCE = "licensing_source";
  private static final String KEY_LICENSE_FLAGS = "license_flags";
  private static final String KEY_EXIT_CAUSE = "exit_cause";
  private static final String KEY_LICENSE_FILE_PATH = "license_file_path";

  /**
   * Generates the {@code licensing.info} file in the JRebel home directory with licensing information
   */
  public static void writeLicensingInfoFile(LicenseInfo licenseInfo) {
    // Declared before the try block so the error log can show the attempted path; it is still null
    // if getRebelHomeDir failed.
    String propertiesFilePath = null;
    OutputStreamWriter writer = null;
    try {
      File rebelHome = LicensingConfiguration.getRebelHomeDir();
      propertiesFilePath = rebelHome.getPath() + File.separator + "licensing.info";
      File propertiesFile = new File(propertiesFilePath);
      // FileOutputStream replaces any existing licensing.info instead of appending to it.
      writer = new OutputStreamWriter(new FileOutputStream(propertiesFile), "UTF-8"); 
      writer.write(KEY_LICENSE_VALID + "=" + licenseInfo.isValid() + "\n");
      writer.write(KEY_LICENSE_VALID_UNTIL + "=" + CalendarUtil.toStringDateOnly(licenseInfo.getValidUntil()) + "\n");
      writer.write(KEY_LICENSE_TYPE + "=" + licenseInfo.getTypeAsString() + "\n");
      writer.write(KEY_LICENSING_SOURCE + "=" + licenseInfo.getSourceAsString() + "\n");
      writer.write(KEY_LICENSE_FLAGS + "=" + licenseInfo.getPlatformAsString() + "\n");
      writer.write(KEY_EXIT_CAUSE + "=" + licenseInfo.getError() + "\n");
      if (licenseInfo instanceof JRebelLicenseInfo) {
        JRebelLicenseInfo li = (JRebelLicenseInfo)licenseInfo;
        File licenseFile = li.getLicenseFile();
        if (licenseFile != null) {
          // This last entry is written without a trailing newline, unlike the lines above.
          writer.write(KEY_LICENSE_FILE_PATH + "=" + licenseFile.getAbsolutePath());
        }
      }
      writer.flush();
    } catch (Exception e) {
      log.error("FAILED TO WRITE LICENSING FILE! Attempted path: " + propertiesFilePath, e);
    } finally {
      // Closes the writer on success and on failure; a writer that was never opened stays null.
      IOUtils.closeQuietly(writer);
    }
  }
}
