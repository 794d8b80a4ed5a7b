/*
 * Picks the license for the program by asking several license sources in turn and returning the
 * first license info one of them yields. The constructor builds one source of each kind, puts the
 * configured preferred one first and then adds the rest in a fixed order. Insertion order is kept,
 * and a source added a second time is ignored. findLicenseInfo treats a null from a source as "try
 * the next", but an exception thrown by a source ends the search at once. It throws only when
 * every source returns null.
 */
package com.talnolio.javarebel.licensing.source;

import com.talnolio.javarebel.conf.LicensingConfiguration;
import com.talnolio.javarebel.licensing.LicensingException;
import com.talnolio.javarebel.licensing.info.LicenseInfo;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

public class JRebelLicenseSource implements LicenseSource {

  private static final Logger log = LoggerFactory.getLogger("Licensing");

  public static final int LICENSE_SOURCE_FILE = 0;

  public static final int LICENSE_SOURCE_LS2 = 1;

  public static final int LICENSE_SOURCE_MYJREBEL = 2;

  private LinkedHashSet<LicenseSource> sources = new LinkedHashSet<LicenseSource>();

  private LicenseSourceLicenseServer2 licenseServer2Source;

  private LicenseSourceLicenseFile licenseFileSource;

  private LicenseSourceMyJRebel myjrebelSource;

  public JRebelLicenseSource() {
    this(true);
  }

  public JRebelLicenseSource(boolean greedy) {
    // order of looking + preferred one marked
    Map<Integer, LicenseSource> licenseSources = new HashMap<Integer, LicenseSource>();
    // The map only translates the preferred-source setting into a source object. The assignments
    // inside put keep typed references that canBenefitFromAsyncLicensing needs.
    licenseSources.put(LICENSE_SOURCE_FILE, licenseFileSource = new LicenseSourceLicenseFile());
    licenseSources.put(LICENSE_SOURCE_LS2, licenseServer2Source = new LicenseSourceLicenseServer2(greedy));
    licenseSources.put(LICENSE_SOURCE_MYJREBEL, myjrebelSource = new LicenseSourceMyJRebel());
    // A setting that matches none of the three keys leaves the default order. For example, 2 gives
    // MyJRebel, license server, file, while any unknown value gives license server, file,
    // MyJRebel.
    if (licenseSources.containsKey(LicensingConfiguration.getPreferredLicenseSource())) {
      sources.add(licenseSources.get(LicensingConfiguration.getPreferredLicenseSource()));
    }
    // Adding the preferred source again does nothing in a LinkedHashSet, so it stays first and
    // appears once.
    sources.add(licenseServer2Source);
    sources.add(licenseFileSource);
    sources.add(myjrebelSource);
  }

  public LicenseInfo findLicenseInfo() throws LicensingException {
    for (LicenseSource source : sources) {
      // A LicensingException thrown here, as the MyJRebel source does, is not caught, so later
      // sources are never asked.
      LicenseInfo candidate = source.findLicenseInfo();
      if (candidate != null)
        return candidate;
      else
        log.info(" --> This licensing source didn't find valid licensing");
    }
    log.warn("All licenses sources have failed!");
    throw new LicensingException("UNABLE TO INITIALIZE LICENSING - NO LICENSE FOUND");
  }

  /**
   * @return That there might exist configuration that could benefit from using async licensing
   */
  public boolean canBenefitFromAsyncLicensing() {
    // The short-circuit skips the license server check when MyJRebel already answers true. Both
    // checks initialize preferences and the GUID as a side effect.
    if (myjrebelSource.isPossiblyAvailable()) {
      return true;
    }
    if (licenseServer2Source.isLS2PossiblyConfigured()) {
      return true;
    }
    return false;
  }
}
