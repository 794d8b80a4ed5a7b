/*
 * Immutable holder pairing a company name with a server version string, both exposed as public
 * final fields.
 */
package com.talnolio.javarebel.licensing.licserver2;

public class ValidateConnectionDto {

  public final String companyName;
  public final String serverVersion;

  public ValidateConnectionDto(String companyName, String serverVersion) {
    this.companyName = companyName;
    this.serverVersion = serverVersion;
  }
}
