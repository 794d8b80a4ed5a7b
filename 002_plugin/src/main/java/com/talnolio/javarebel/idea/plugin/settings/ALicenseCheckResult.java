/*
 * Callback contract for reporting whether a license check passed.
 */
package com.talnolio.javarebel.idea.plugin.settings;

public interface ALicenseCheckResult {
  void onValid();
  void onInvalid();
}
