/*
 * Holds a license server's host, port and uid, read from a license info object or from a map of
 * string values; LicenseServerClient uses them for the request URL and the uid parameter.
 */
package com.talnolio.javarebel.licensing.licserver;

import com.talnolio.javarebel.licensing.info.LicServer1LicenseInfo;

import java.util.Map;

public class LicenseServerRef {
  public final String host;

  public final int port;

  public final String uid;

  public LicenseServerRef(LicServer1LicenseInfo licenseInfo) {
    this.host = licenseInfo.getServerHost();
    this.port = licenseInfo.getServerPort();
    this.uid = licenseInfo.getUid();
  }

  public LicenseServerRef(Map data) {
    this.host = (String) data.get("server-host");
    // Integer.parseInt throws NumberFormatException when server-port is missing or not numeric.
    this.port = Integer.parseInt((String) data.get("server-port"));
    this.uid = (String) data.get("uid");
  }

}
