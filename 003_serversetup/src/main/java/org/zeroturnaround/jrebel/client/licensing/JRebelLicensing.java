package org.zeroturnaround.jrebel.client.licensing;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Calendar;

import org.zeroturnaround.common.Either;
import org.zeroturnaround.javarebel.Licensing;

/**
 * The licensing of an agent jar. Every call goes to the licensing inside that jar
 * (org.zeroturnaround.javarebel.LicensingFactory.getInstance()), loaded from the jar with a class
 * loader of its own, so the agent's configuration is read afresh for each client. Only the
 * licensing interface (org.zeroturnaround.javarebel.Licensing and its nested types) is shared with
 * the caller. Without the jar nothing is valid.
 */
public class JRebelLicensing {

  /**
   * Also the prefix of the nested types' names, e.g. Licensing$SDKLicenseInfo.
   */
  private static final String API = Licensing.class.getName();

  private final File jarFile;
  /**
   * Made on first use and then kept. While the jar is missing it stays null, so every call checks
   * for the jar again.
   */
  private Licensing licensing;

  public JRebelLicensing(File jarFile) {
    this.jarFile = jarFile;
  }

  public LicensingStatus getLicensingStatus() {
    try {
      Licensing.SDKLicenseInfo info = licensing().getCurrentLicense();
      // The error is set only when the licence is not valid.
      return new LicensingStatus(info, info.isValid() ? null : info.getErrorMessage());
    } catch (Licensing.ActivationException e) {
      // The activation fault still carries the licence info the agent had.
      return new LicensingStatus(e.getLicenseInfo(), extractMessage(e));
    } catch (Exception e) {
      // A missing jar or a failed reflective call gives no licence, only the message.
      return new LicensingStatus(null, messageOf(e));
    }
  }

  /**
   * Activates from a licence code or a licence-server URL: the licence, or the fault's message.
   * Without a token (the URL cleared) the licence as it stands.
   */
  public Either<String, Licensing.SDKLicenseInfo> activateLicenseToken(String token) {
    try {
      // A null token asks for the current licence and activates nothing.
      return Either.right(token == null ? licensing().getCurrentLicense() : licensing().activateFromKey(token));
    } catch (Licensing.ActivationException e) {
      return Either.left(extractMessage(e));
    } catch (Exception e) {
      return Either.left(messageOf(e));
    }
  }

  public Either<String, Licensing.SDKLicenseInfo> activateLicenseFile(File file) {
    try {
      return Either.right(licensing().activateFromFile(file));
    } catch (Licensing.ActivationException e) {
      return Either.left(extractMessage(e));
    } catch (Exception e) {
      return Either.left(messageOf(e));
    }
  }

  public void goOnline() throws Licensing.ActivationException {
    agent().goOnline();
  }

  public void goOffline(int days) throws Licensing.ActivationException {
    agent().goOffline(days);
  }

  /** The user's text for the licensing's fault code. */
  public String extractMessage(Licensing.ActivationException e) {
    Licensing.SDKLicenseInfo info = e.getLicenseInfo();
    switch (e.getFaultCode()) {
      case Licensing.ActivationException.TEMP_FILE_WRITE:
        return "Unable to create temporary file.";
      case Licensing.ActivationException.LICENSE_FILE_WRITE:
        return "Unable to write the license to home directory. Make sure directory is writeable.";
      case Licensing.ActivationException.INVALID_LICENSE:
        // An INVALID_LICENSE whose end date has passed is reported as expired.
        if (info != null && info.getValidUntil() != null && Calendar.getInstance().after(info.getValidUntil())) {
          return "The license has expired.";
        }
        return "The license was invalid." + (e.getFaultString() != null ? " " + e.getFaultString() : "");
      case Licensing.ActivationException.PROPERTIES_FILE_WRITE:
        return "Unable to write the properties file to home directory. Make sure directory is writeable.";
      case Licensing.ActivationException.LS2_CONNECT_FAILURE:
        return "Unable to connect to License Server.";
      case Licensing.ActivationException.LS_NOT_CONFIGURED:
        return "No license server is configured.";
      case Licensing.ActivationException.INVALID_KEY_STRING:
        return "The license token had an incorrect format or the provided file did not exist.";
      case Licensing.ActivationException.MYJREBEL_CONNECTION_ERROR:
        return "Unable to connect to myJRebel.";
      case Licensing.ActivationException.LICENSE_EXPIRED:
        return "The license has expired.";
      case Licensing.ActivationException.MYJREBEL_LIMIT_EXCEEDED:
        return "The license is already in use on too many machines.";
      case Licensing.ActivationException.FILE_DOES_NOT_EXIST:
        return "The license file does not exist.";
      default:
        return "Unexpected error, error code: " + e.getFaultCode() + (e.getFaultString() != null ? ", " + e.getFaultString() : "");
    }
  }

  private Licensing agent() throws Licensing.ActivationException {
    try {
      return licensing();
    } catch (Exception e) {
      // Wraps the failure with fault code 0, so goOnline and goOffline throw only
      // ActivationException.
      throw new Licensing.ActivationException(0, e, messageOf(e));
    }
  }

  /**
   * Synchronized so that concurrent first calls create a single loader and instance.
   */
  private synchronized Licensing licensing() throws Exception {
    if (licensing == null) {
      if (!jarFile.isFile()) {
        throw new IOException("Agent jar not found: " + jarFile);
      }
      ClassLoader loader = new AgentLoader(jarFile.toURI().toURL());
      // getInstance is static, hence invoke(null). The cast works only because AgentLoader hands
      // the agent the caller's Licensing class.
      licensing = (Licensing) loader.loadClass("org.zeroturnaround.javarebel.LicensingFactory").getMethod("getInstance").invoke(null);
    }
    return licensing;
  }

  private static String messageOf(Exception e) {
    // A wrapper with no message of its own, such as the reflective InvocationTargetException,
    // reports its cause. With no message at all, toString is used.
    Throwable cause = e.getCause() != null && e.getMessage() == null ? e.getCause() : e;
    return cause.getMessage() != null ? cause.getMessage() : cause.toString();
  }

  /**
   * Loads the agent's classes from its jar (and the jars its manifest names), the Java platform's
   * from the platform, and the shared licensing interface from the caller.
   */
  private static class AgentLoader extends URLClassLoader {

    AgentLoader(URL jar) {
      // The parent is the system loader's parent, so the caller's class path is not visible to the
      // agent, only the platform's classes.
      super(new URL[] {jar}, ClassLoader.getSystemClassLoader().getParent());
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
      // The agent must see the caller's copy of the interface. A copy from the jar would be a
      // different class, and the cast of getInstance's result would fail.
      if (name.equals(API) || name.startsWith(API + "$")) {
        return Licensing.class.getClassLoader().loadClass(name);
      }
      return super.loadClass(name, resolve);
    }
  }
}
