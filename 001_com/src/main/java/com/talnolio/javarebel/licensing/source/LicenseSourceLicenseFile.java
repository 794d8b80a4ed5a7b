/*
 * Looks for a license file in a fixed list of locations and turns the first one that loads into
 * license info. Loaders are tried in order, and the first non-null load wins. Later files are
 * never consulted, even if that first file then fails verification. The signature must pass at
 * least one of two verifiers. Any exception while wrapping, verifying or parsing the format is
 * logged and becomes null, so the caller's chain moves on instead of failing.
 */
package com.talnolio.javarebel.licensing.source;

import com.talnolio.javarebel.conf.LicensingConfiguration;
import com.talnolio.javarebel.licensing.LicenseLoader;
import com.talnolio.javarebel.licensing.LicensingException;
import com.talnolio.javarebel.licensing.UserLicenseWrapper;
import com.talnolio.javarebel.licensing.format.LicenseFormat;
import com.talnolio.javarebel.licensing.info.LicenseInfo;
import com.talnolio.javarebel.licensing.info.LicenseInfoBuilder;
import com.talnolio.javarebel.licensing.util.LicenseUtil;
import com.talnolio.licensing.UserLicense;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

public class LicenseSourceLicenseFile implements LicenseSource {

  private static final Logger log = LoggerFactory.getLogger("Licensing");

  private List<LicenseLoader> loaders = new ArrayList<LicenseLoader>();

  /**
   * The order is the configured external path first, then the user-home rebel directory, then the
   * rebel home directory. Each directory is tried with client.lic, jrebel.lic and javarebel.lic in
   * that order.
   */
  public LicenseSourceLicenseFile() {
    // order of looking up
    loaders.add(new LicenseLoader.FileSystemLicenseLoader(LicensingConfiguration.getExternalLicencePath()));
    loaders.add(new LicenseLoader.FileSystemLicenseLoader(LicensingConfiguration.getUserHomeRebelDir(), "client.lic"));
    loaders.add(new LicenseLoader.FileSystemLicenseLoader(LicensingConfiguration.getUserHomeRebelDir(), "jrebel.lic"));
    loaders.add(new LicenseLoader.FileSystemLicenseLoader(LicensingConfiguration.getUserHomeRebelDir(), "javarebel.lic"));
    loaders.add(new LicenseLoader.FileSystemLicenseLoader(LicensingConfiguration.getRebelHomeDir(), "client.lic"));
    loaders.add(new LicenseLoader.FileSystemLicenseLoader(LicensingConfiguration.getRebelHomeDir(), "jrebel.lic"));
    loaders.add(new LicenseLoader.FileSystemLicenseLoader(LicensingConfiguration.getRebelHomeDir(), "javarebel.lic"));
  }

  /**
   * Only the given path is searched, with no fallback locations.
   */
  public LicenseSourceLicenseFile(String licenseFilePath) {
    loaders.add(new LicenseLoader.FileSystemLicenseLoader(licenseFilePath));
  }

  private UserLicense findUserLicense() {
    for (LicenseLoader loader : loaders) {
      // A null from a loader means that location gave no license, so the next one is tried.
      UserLicense license = loader.load();
      if (license != null)
        return license;
    }
    return null;
  }

  public LicenseInfo findLicenseInfo() throws LicensingException {
    log.info("Trying license file licensing ..");
    UserLicense license = findUserLicense();
    // No file anywhere is the normal "not found" case, and it returns null without logging an
    // error.
    if (license == null)
      return null;

    // license file is found
    try {
      UserLicenseWrapper wrapper = new UserLicenseWrapper(license);
      Map<String, ?> licenseMap = wrapper.getData();
      // This runs before verifySignature, so the contents of a file that later fails verification
      // are logged too.
      log.info("License information: " + licenseMap);
      verifySignature(license);
      LicenseFormat format = LicenseFormat.getInstance(licenseMap);
      return setupLicenseInfo(format, license.getLoadedFromFile());
    } catch (Exception e) {
      log.error("Exception when checking the license file", e);
      return null;
    }
  }

  private void verifySignature(UserLicense license) throws Exception {
    // The license is accepted if either verifier accepts it. Only when both reject it does the
    // exception go to the catch above.
    if (!LicenseUtil.verifyLicense(license) && !LicenseUtil.verifyClientLicense(license))
      throw new LicensingException("Invalid signature!");
  }

  private LicenseInfo setupLicenseInfo(LicenseFormat format, File loadedFrom) {
    return LicenseInfoBuilder.buildFromFile(format, loadedFrom);
  }
}
