package org.zeroturnaround.jrebel.client.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zeroturnaround.common.Either;
import org.zeroturnaround.javarebel.Licensing;

/**
 * The client never answers for the agent: without the agent jar nothing is valid and nothing
 * activates.
 */
public class JRebelLicensingTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void withoutTheAgentJarNothingIsValid() throws Exception {
    // The jar is never created.
    File jar = new File(tmp.getRoot(), "jrebel.jar");
    JRebelLicensing licensing = new JRebelLicensing(jar);
    LicensingStatus status = licensing.getLicensingStatus();
    assertFalse(status.isValid());
    // The message from the missing-jar check reaches the status unchanged.
    assertEquals("Agent jar not found: " + jar, status.error);
    // Activation fails the same way before any connection is tried.
    Either<String, Licensing.SDKLicenseInfo> result = licensing.activateLicenseToken("http://127.0.0.1:1/token");
    assertTrue(result.isLeft());
    assertEquals("Agent jar not found: " + jar, result.getLeft());
  }
}
