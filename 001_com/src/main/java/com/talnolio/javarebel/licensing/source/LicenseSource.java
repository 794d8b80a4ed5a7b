/*
 * One place a license may come from. A null result means none was found there, so callers move on.
 */
package com.talnolio.javarebel.licensing.source;

import com.talnolio.javarebel.licensing.LicensingException;
import com.talnolio.javarebel.licensing.info.LicenseInfo;

public interface LicenseSource {

  LicenseInfo findLicenseInfo() throws LicensingException;

}
