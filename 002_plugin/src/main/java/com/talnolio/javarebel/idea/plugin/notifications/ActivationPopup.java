/*
 * Turns a license activation result, either an error message or license details, into a popup that
 * is always shown. show() asks getText() for the body, which picks an HTML success summary, the
 * left-hand message or a fallback string, and skips the popup when that body is empty. Left
 * results get error styling.
 */
package com.talnolio.javarebel.idea.plugin.notifications;

import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;
import com.talnolio.javarebel.idea.plugin.settings.LicenseInfoFormatter;

import java.text.DateFormat;
import java.util.Locale;

import org.zeroturnaround.common.Either;
import org.zeroturnaround.javarebel.Licensing;

public class ActivationPopup {
  private Log log = LoggerManager.getInstance().getLogger("Intellij UI");
  private Either<String, Licensing.SDKLicenseInfo> result;
  private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.ENGLISH);

  public ActivationPopup(Either<String, Licensing.SDKLicenseInfo> result) {
    this.result = result;
  }
  
  public void show() {
    String text = getText();
    // An empty body only comes from getSuccess() after it has already shown its own error popup,
    // so returning here avoids a second, blank popup.
    if (text.isEmpty()) {
      return;
    }
    PopupManager.JRebelPopup popup = PopupManager.getInstance().create().setText(text).setShowAlways();
    if (result.isLeft()) {
      popup.setError();
    }
    popup.execute();
  }

  private String getText() {
    // A right result whose license is not valid does not get the success summary and falls through
    // to the left-hand check.
    if (result.isRight() && result.getRight().isValid()) {
      return getSuccess();
    } else if (result.getLeft() != null) {
      return result.getLeft();
    } else {
      return "Failed to validate license.";
    }
  }

  private String getSuccess() {
    try {
      Licensing.SDKLicenseInfo info = result.getRight();
      // Without an expiry date both parts are empty, but the trailing "<br/>" is still emitted.
      String validUntil = info.getValidUntil() != null? "Valid until: " : "";
      String validUntilInf = info.getValidUntil() != null? dateFormat.format(info.getValidUntil().getTime()) : "";
      // A licensee named "A" adds "Registered to: A<br/>"; a null name adds three empty strings.
      boolean named = info.getLicenseeName() != null;
      String text = compose(
          "<b>License successfully activated</b>", "<br/>",
          named? "Registered to: " : "", named? info.getLicenseeName() : "" , named? "<br/>" : "",
          "License type: ", LicenseInfoFormatter.translateLicenseType(info.getLicenseType()), "<br/>",
          validUntil, validUntilInf, "<br/>"
      );
      return text;
    } catch(Exception e) {
      log.error(e);
      // The failure gets its own error popup; the empty return then stops show() from building
      // another.
      PopupManager.getInstance().create().setError().setText("Unknown error occurred.<br />.").execute();
      return "";
    }
  }

  private String compose(String... strs) {
    StringBuilder strb = new StringBuilder();
    for (String s: strs) {
      strb.append(s);
    }
    return strb.toString();
  }
}
