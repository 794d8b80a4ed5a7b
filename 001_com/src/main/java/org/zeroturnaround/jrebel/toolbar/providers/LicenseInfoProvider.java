/*
 * Collects details of the current license into one DiagnosticsInfo: type, licensee name,
 * additional info, a hash string, and the validity start and end when present. getDiagnosticsInfo
 * wraps the list built by getDiagnosticsInfos, which reads the license from LicensingFactory and
 * asks getLicenseHash for the hash entry.
 */
package org.zeroturnaround.jrebel.toolbar.providers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.zeroturnaround.javarebel.DiagnosticsInfo;
import org.zeroturnaround.javarebel.DiagnosticsInfoProvider;
import org.zeroturnaround.javarebel.Licensing;
import org.zeroturnaround.javarebel.LicensingFactory;
import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

public class LicenseInfoProvider implements DiagnosticsInfoProvider {

  /** the logger */
  protected static final Logger logger = LoggerFactory.getLogger("Toolbar");

  private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";

  public static final String ID = "license";

  @Override
  public String getId() {
    return ID;
  }

  @Override
  public DiagnosticsInfo getDiagnosticsInfo(String[] args) {
    return new DiagnosticsInfo("license", getDiagnosticsInfos());
  }

  private List getDiagnosticsInfos() {
    List result = new ArrayList();
    // create a date format using the TIME_FORMAT
    SimpleDateFormat customDateFormat = new SimpleDateFormat(TIME_FORMAT);

    // add infos to the array of info list
    try {
      Licensing.SDKLicenseInfo license = LicensingFactory.getInstance().getCurrentLicense();
      result.add(new DiagnosticsInfo("type", Integer.toString(license.getLicenseType())));
      result.add(new DiagnosticsInfo("name", license.getLicenseeName()));
      result.add(new DiagnosticsInfo("info", license.getAdditionalInfo()));
      result.add(new DiagnosticsInfo("hash", getLicenseHash(license)));
      // The validity bounds are optional: a null start or end just leaves its entry out, while the
      // four entries above are always added.
      if (license.getValidFrom() != null)
        result.add(new DiagnosticsInfo("from", customDateFormat.format(license.getValidFrom().getTime())));
      if (license.getValidUntil() != null)
        result.add(new DiagnosticsInfo("until", customDateFormat.format(license.getValidUntil().getTime())));
    } catch (Licensing.ExpiredLicenseException e) {
      // If the expired-license exception is thrown by getCurrentLicense, nothing has been added
      // yet and the list holds only this error entry.
      result.add(new DiagnosticsInfo("error", "No license info found."));
    }
    return result;
  }

  private String getLicenseHash(Licensing.SDKLicenseInfo license) {
    // Multiplies by 31 over type, licensee name, additional info and e-mail, with a null string
    // counting as 0; overflow wraps, so the result may be negative. Example: type 1 with all three
    // strings null gives 1, 31, 961, 29791, returned as "29791". The e-mail feeds the hash but is
    // not reported as its own entry.
    final int prime = 31;
    int result = license.getLicenseType();
    result = prime * result + ((license.getLicenseeName() == null) ? 0 : license.getLicenseeName().hashCode());
    result = prime * result + ((license.getAdditionalInfo() == null) ? 0 : license.getAdditionalInfo().hashCode());
    result = prime * result + ((license.getEMail() == null) ? 0 : license.getEMail().hashCode());
    return Integer.toString(result);
  }

}
