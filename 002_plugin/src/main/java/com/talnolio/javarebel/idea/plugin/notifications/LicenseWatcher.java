/*
 * Background task that waits until a project is open, then inspects the license status and shows
 * at most one popup: an expiring or expired warning, an invalid-license error, or a
 * license-problem popup for the first open project. The expiry check needs an end date; a license
 * without one makes checkForExpireTime throw IllegalStateException, which is swallowed so only the
 * final validity check applies.
 */
package com.talnolio.javarebel.idea.plugin.notifications;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.talnolio.javarebel.idea.plugin.activation.JRebelIntegration;
import com.talnolio.javarebel.idea.plugin.notifications.popup.HtmlUtils;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.zeroturnaround.jrebel.client.licensing.JRebelLicensing;

public class LicenseWatcher implements Runnable {
  public static final int NOTIFY_DAYS_BEFORE_EXPIRE = 7;

  public void run() {
    Project[] projects = ProjectManager.getInstance().getOpenProjects();
    // Polls every five seconds and ignores interruption, so the loop ends only once some project
    // is open.
    while (projects.length == 0) {
      projects = ProjectManager.getInstance().getOpenProjects();
      try {
        TimeUnit.SECONDS.sleep(5);
      } catch (InterruptedException e) {
      }
    }
    if (projects.length > 0) {
      JRebelLicensing license = JRebelIntegration.getInstance().getLicensing();
      if (license.getLicensingStatus().hasValidLicenseType()) {
        try {
          int daysLeft = checkForExpireTime(license);
          // With 3 days left and a valid status, type 1002 is shown with the day count; a negative
          // count or an invalid status gives type 1003 instead.
          if (daysLeft <= NOTIFY_DAYS_BEFORE_EXPIRE) {
            if (daysLeft >= 0 && license.getLicensingStatus().isValid()) {
              PopupManager.getInstance().create().setCustomProperty("license.expire.days", daysLeft).setCustomProperty("license.status.obj", license.getLicensingStatus()).setType(1002).setShowAlways().execute();
            } else {
              PopupManager.getInstance().create().setType(1003).setCustomProperty("license.status.obj", license.getLicensingStatus()).setShowAlways().execute();
            }
            return; // do not show except 'expired/expires' notification
          } else if (!license.getLicensingStatus().isValid()) {
            // Reached only when more than seven days remain but the status is invalid.
            PopupManager.getInstance().create().setTitle(HtmlUtils.fullJRebelHtml("", " License is not valid!")).setText(license.getLicensingStatus().error).setError().execute();
            // do not show anything else
            return;
          }
        } catch (IllegalStateException ignoreLicenseServer) {
        }
      }
      boolean licOk = license.getLicensingStatus().isValid();
      if (!licOk) {
        // serious license issue occured
        PopupManager.getInstance().create(projects[0]).setType(1000).execute();
      }
    }
  }

  /**
   * Days are truncated toward zero: 36 hours left counts as 1, and 12 hours past the end counts as
   * 0, which is still treated as not yet expired.
   */
  private int checkForExpireTime(JRebelLicensing licensing) {
    Calendar validTo = licensing.getLicensingStatus().license.getValidUntil();
    if (validTo != null) {
      long validUntil = validTo.getTimeInMillis();
      long now = System.currentTimeMillis();
      return (int) TimeUnit.MILLISECONDS.toDays(validUntil - now);
    } else {
      throw new IllegalStateException("License server does not have validUntil time.");
    }
  }
}
