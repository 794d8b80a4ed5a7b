package com.talnolio.javarebel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.talnolio.javarebel.conf.LicensingConfiguration;
import com.talnolio.licensing.UserLicense;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;
import org.zeroturnaround.javarebel.Licensing;
import org.zeroturnaround.javarebel.Licensing.ActivationException;
import org.zeroturnaround.javarebel.LicensingFactory;

public class SDKLicensingImplTest {

  private static Licensing licensing;

  @BeforeClass
  public static void setUp() {
    // Makes sure user.home exists before licensing is set up, since the file test below looks
    // there.
    new File(System.getProperty("user.home")).mkdirs();
    licensing = LicensingFactory.getInstance();
  }

  /**
   * Fault code of a key that must be refused. A key that validates fails the test.
   */
  private static int faultOf(String key) {
    try {
      licensing.validateFromKey(key);
      fail("validated " + key);
      // Never reached, because fail throws. It is there only for the compiler.
      return -1;
    }
    catch (ActivationException e) {
      return e.getFaultCode();
    }
  }

  private static int closedLoopbackPort() throws Exception {
    // Port 0 takes a free port. Closing it at once leaves a port where a connection is refused.
    ServerSocket socket = new ServerSocket(0);
    socket.close();
    return socket.getLocalPort();
  }

  @Test
  public void keysAreToldApartByForm() throws Exception {
    // a licence server URL goes to licence server 2 (here none answers)
    String url = "http://127.0.0.1:" + closedLoopbackPort() + "/token";
    // Nothing answers at the URL, so the key is refused, yet the URL is still stored as the
    // licence server address.
    assertEquals(ActivationException.INVALID_LICENSE, faultOf(url));
    assertEquals(url, LicensingConfiguration.getLicenseServer2LicenseUrl());
    // a licence blob: recognised by the class name, refused since it is not signed
    ByteArrayOutputStream blob = new ByteArrayOutputStream();
    new ObjectOutputStream(blob).writeObject(new UserLicense());
    assertEquals(ActivationException.INVALID_LICENSE, faultOf(java.util.Base64.getEncoder().encodeToString(blob.toByteArray())));
    // 100 bytes: a subscription token, which can't reach the subscription server
    assertEquals(ActivationException.MYJREBEL_CONNECTION_ERROR, faultOf(java.util.Base64.getEncoder().encodeToString(new byte[100])));
    // anything else
    assertEquals(ActivationException.INVALID_KEY_STRING, faultOf(java.util.Base64.getEncoder().encodeToString(new byte[99])));
  }

  @Test
  public void missingLicenseFileIsFault11() {
    try {
      // A name that is never created here.
      licensing.validateFromFile(new File(System.getProperty("user.home"), "no-such.lic"));
      fail();
    }
    catch (ActivationException e) {
      assertEquals(ActivationException.FILE_DOES_NOT_EXIST, e.getFaultCode());
    }
  }

  @Test
  public void noLicenseAnywhereIsAnInvalidUnlicensedAnswer() throws Exception {
    Licensing.SDKLicenseInfo info = licensing.getCurrentLicense();
    // Holds only if neither the test user.home nor the JVM's settings carry a licence.
    assertFalse(info.isValid());
    assertEquals(Licensing.SDKLicenseInfo.LICENSE_TYPE_NONE, info.getLicenseType());
  }
}
