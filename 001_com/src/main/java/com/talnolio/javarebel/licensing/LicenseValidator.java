/*
 * A single check; implementations reject a license by throwing LicensingException.
 */
package com.talnolio.javarebel.licensing;

import com.talnolio.javarebel.licensing.info.LicenseInfo;

public interface LicenseValidator {

  void validate(LicenseInfo licenseInfo) throws LicensingException;

}
