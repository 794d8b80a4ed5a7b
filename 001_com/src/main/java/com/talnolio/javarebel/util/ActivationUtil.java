/*
 * Handles license activation from the command line and writes license data and settings to disk.
 * License bytes go either to a file in the metadata directory from getUserHomeJRebelDir or to a
 * temporary file. writeProperty rewrites jrebel.properties in that same directory.
 * activateFromCommandLine decides whether its argument is a license file, a file holding a token,
 * or a token itself, and passes it to the licensing factory. Outcomes and fault codes are turned
 * into messages that go both to standard output and to the log.
 */
package com.talnolio.javarebel.util;

import com.talnolio.jrebel.apache.commons.io.FileUtils;
import com.talnolio.jrebel.apache.commons.lang.SystemUtils;
import com.talnolio.licensing.UserLicense;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;

import org.zeroturnaround.javarebel.Licensing;
import org.zeroturnaround.javarebel.LicensingFactory;
import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

public class ActivationUtil
{
  private static final String JREBEL_PROPERTIES = "jrebel.properties";
  private static final Logger log = LoggerFactory.getLogger("Activation");

  public static File saveLicenseToUserHome(byte[] licenseData, boolean client)
    throws IOException
  {
    // The client flag picks between two file names. An existing file is deleted and an empty one
    // created before writing, which needs the parent directory that mkdirs ensures.
    File licFile = new File(getUserHomeJRebelDir(), client ? "client.lic" : "jrebel.lic");
    if (licFile.isFile()) {
      licFile.delete();
    }
    licFile.getParentFile().mkdirs();
    licFile.createNewFile();

    writeFile(licenseData, licFile);

    return licFile;
  }

  public static File saveLicenseToTempFile(byte[] licenseData) throws IOException {
    // The empty suffix is used as given, so the file gets no extension after the generated "jr_lc"
    // name.
    File tempFile = File.createTempFile("jr_lc", "");
    writeFile(licenseData, tempFile);

    return tempFile;
  }

  /**
   * Overwrites the file with the whole array; an error while closing is ignored, but write errors
   * propagate.
   */
  public static void writeFile(byte[] licenseData, File licFile) throws IOException {
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(licFile);
      fos.write(licenseData);
    }
    finally {
      if (fos != null) {
        try {
          fos.close();
        }
        catch (Exception e)
        {
        }
      }
    }
  }

  /**
   * Resolution order: the rebel.metadata.path system property as a directory path, then ".jrebel"
   * under user.home, and null when neither property is set.
   */
  public static File getUserHomeJRebelDir()
  {
    String alternativeJRHome = System.getProperty("rebel.metadata.path");
    if (alternativeJRHome == null) {
      String userHome = System.getProperty("user.home");
      if (userHome == null) {
        return null;
      }

      return new File(userHome, ".jrebel");
    }

    return new File(alternativeJRHome);
  }

  public static void writeProperty(String property, String value)
    throws IOException
  {
    // Three cases: a missing directory is created together with an empty file; a missing file gets
    // access granted on its directory and is then created; an existing file gets access granted on
    // itself.
    File confFile = new File(getUserHomeJRebelDir(), "jrebel.properties");
    if (!confFile.getParentFile().exists()) {
      confFile.getParentFile().mkdir();
      confFile.createNewFile();
    } else if (!confFile.exists()) {
      grantFullAccessInWindows(confFile.getParentFile());
      confFile.createNewFile();
    } else {
      grantFullAccessInWindows(confFile);
    }

    // The existing properties are loaded, one key is set, and the whole file is written back, so
    // other keys survive but any comments and key order in the file do not.
    Properties props = new Properties();
    FileInputStream fis = null; FileOutputStream fos = null;
    try {
      fis = new FileInputStream(confFile);
      props.load(fis);
      fis.close();

      fos = new FileOutputStream(confFile);
      props.setProperty(property, value);
      props.store(fos, null);
      fos.close();
    } finally {
      try {
        fis.close();
      }
      catch (Exception e) {
      }
      try {
        fos.close();
      }
      catch (Exception e) {
      }
    }
  }

  /**
   * Runs only on Windows. cacls starts in the parent directory with the bare file name, and /E
   * edits the access list instead of replacing it; the process is not waited on.
   */
  private static void grantFullAccessInWindows(File file)
    throws IOException
  {
    if (SystemUtils.IS_OS_WINDOWS)
      Runtime.getRuntime().exec(new String[] { "cacls", file.getName(), "/E", "/G", "BUILTIN\\Users:F" }, null, file.getParentFile());
  }

  public static void activateFromCommandLine(String[] args)
    throws Exception
  {
    // args[1] carries the file path or token and args[0] is not read; a single argument prints
    // usage, and more than two usually means an unquoted path with spaces.
    if (args.length == 1) {
      if (System.getProperty("os.name").toLowerCase().indexOf("win") != -1)
        System.out.println("Usage: activate.bat < file/token>");
      else {
        System.out.println("Usage: ./activate.sh < file/token>");
      }

      System.out.println("Please specify the path to the file, or the token/url on the command line.");
      System.out.println("The file can be a license file or contain a token/url.");

      return;
    }if (args.length > 2) {
      System.out.println("If your file path contains spaces, please quote the file path.");
      return;
    }

    File licenseFile = new File(args[1]);
    if (licenseFile.exists()) {
      log.log("Activating from file: " + args[1]);

      byte[] data = FileUtils.readFileToByteArray(licenseFile);
      String ascii;
      try {
        // The file is decoded as US-ASCII only to inspect it. If it contains the fully qualified
        // UserLicense class name, it is activated as a license file; otherwise its text is used as
        // the key.
        ascii = new String(data, "US-ASCII");
      } catch (UnsupportedEncodingException e) {
        throw new RuntimeException(e);
      }

      if (ascii.contains(UserLicense.class.getName()))
        handleSuccessfulActivation(LicensingFactory.getInstance().activateFromFile(licenseFile));
      else
        handleSuccessfulActivation(LicensingFactory.getInstance().activateFromKey(ascii));
    }
    else {
      // When no file exists at that path, the argument itself is taken as the token.
      log.log("User provided token on initial command line");
      handleSuccessfulActivation(LicensingFactory.getInstance().activateFromKey(args[1]));
    }
  }

  public static void handleActivationException(Licensing.ActivationException e)
  {
    printAndLog("There was a problem activating JRebel with the data provided:");
    // Each known fault code maps to a fixed message. Codes with no case, such as 6, fall to the
    // default, which appends the fault string when there is one.
    switch (e.getFaultCode())
    {
    case 1:
      printAndLog("Unable to create temporary file.");
      break;
    case 2:
      printAndLog("Unable to write the license to home directory. Make sure directory is writeable.");
      break;
    case 3:
      // For an invalid license, the checks run in this order: an ended validity for one particular
      // license type, general expiry, a start date still in the future (printed as day, month name
      // and year), and otherwise a generic invalid message.
      if ((5 == e.getLicenseInfo().getLicenseType()) && (e.getLicenseInfo().getValidUntil().before(Calendar.getInstance())))
        printAndLog("You have already used up your 14-day JRebel trial period. To extend the period, please contact sales@vendor.example");
      else if ((e.getLicenseInfo() != null) && (e.getLicenseInfo().getValidUntil() != null) && (Calendar.getInstance().after(e.getLicenseInfo().getValidUntil())))
        printAndLog("The license has expired.");
      else if ((e.getLicenseInfo() != null) && (e.getLicenseInfo().getValidFrom() != null) && (Calendar.getInstance().before(e.getLicenseInfo().getValidFrom())))
        printAndLog("The license is not yet valid, it will start on " + new SimpleDateFormat("d. MMMM yyyy").format(e.getLicenseInfo().getValidFrom().getTime()));
      else {
        printAndLog("The license was invalid.");
      }
      break;
    case 4:
      printAndLog("Unable to write the properties file to home directory. Make sure directory is writeable.");
      break;
    case 5:
      printAndLog("Unable to connect to License Server.");
      break;
    case 7:
      printAndLog("The license token had an incorrect format or the provided file did not exist.");
      break;
    case 8:
      printAndLog("Unable to connect to myJRebel.");
      break;
    default:
      printAndLog("Unexpected error, please contact support, error code: " + e.getFaultCode() + (e.getFaultString() != null ? new StringBuilder().append(", ").append(e.getFaultString()).toString() : ""));
    }
  }

  private static void handleSuccessfulActivation(Licensing.SDKLicenseInfo info)
  {
    printAndLog("JRebel successfully activated!");
    // The license type is used directly as an index into the LICENSES name array.
    printAndLog("License type:  " + Licensing.SDKLicenseInfo.LICENSES[info.getLicenseType()]);
    printAndLog("Licensee name: " + info.getLicenseeName());
  }

  private static void printAndLog(String message)
  {
    log.log(message);
    System.out.println(message);
  }
}
