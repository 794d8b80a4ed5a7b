/*
 * Builds the "stats" event from environment details, redeploy counts, license details, the first
 * recorded app server and the used frameworks. fillValues reads these between
 * RebelMonitor.enterPreferences and exitPreferences. It then clears the used containers and
 * frameworks, so each is reported once. Properties are built lazily, so this runs when the message
 * is marshalled, which QueueManager.push does on the caller's thread, not at construction.
 */
package com.talnolio.javarebel.reporting.messaging.model.impl;

import com.talnolio.javarebel.conf.PropertyManager;
import com.talnolio.javarebel.conf.RebelConfiguration;
import com.talnolio.javarebel.licensing.GUIDManager;
import com.talnolio.javarebel.licensing.info.LicenseInfo;
import com.talnolio.javarebel.preferences.PreferencesUtil;
import com.talnolio.javarebel.util.RebelMonitor;
import com.talnolio.jrebel.apache.commons.lang.StringUtils;

import java.text.SimpleDateFormat;

import org.zeroturnaround.javarebel.Statistics;
import org.zeroturnaround.javarebel.StatisticsFactory;

public class StatsMessage extends LicenseIdBased {

  private final LicenseInfo info;

  public StatsMessage(LicenseInfo info) {
    // The id comes from the license uid, so a null uid becomes "UNKNOWN".
    super(info.getUid());
    this.info = info;
  }

  @Override
  public String getName() { return "stats"; }

  @Override
  protected void fillValues() {
    // exitPreferences sits in finally so the monitor is left even if a lookup throws.
    RebelMonitor.enterPreferences();
    try {
      final Statistics stats = StatisticsFactory.getInstance();
      addValue("guid", GUIDManager.getGUID());
      addValue("uid", getId());
      addValue("ide", PropertyManager.getProperty("rebel.env.ide"));
      addValue("jrebel-version", StatsMessage.class.getPackage().getSpecificationVersion());
      addValue("jvm-version", System.getProperty("java.version"));
      addValue("jvm-vendor", System.getProperty("java.vendor"));
      addValue("os-name", System.getProperty("os.name"));
      // The counts are stored as strings, not numbers, so they reach the JSON as quoted values.
      addValue("redeployCountLast365Days", String.valueOf(stats.redeployCountLast365Days()));
      addValue("historyLengthInDays", String.valueOf(stats.historyLengthInDays()));
      addValue("redeployCountLast30Days", String.valueOf(stats.redeployCountLast30Days()));
      addValue("user-name", RebelConfiguration.getRebelUser());
      addValue("license-type", info.getTypeAsString());
      addValue("license-source", info.getSourceAsString());
      // A null expiry is reported as "perpetual". Otherwise it is formatted as local date and time
      // with no zone suffix.
      addValue("valid-until", String.valueOf(
              info.getValidUntil() == null ?
                      "perpetual" :
                      new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(info.getValidUntil().getTime())
      ));

      // Only the first container row is reported: element 0 is the server name and element 1 its
      // version.
      if (stats.getUsedContainers().length > 0) {
        addValue("app-server", stats.getUsedContainers()[0][0]);
        addValue("app-server-version", stats.getUsedContainers()[0][1]);
      }
      stats.clearUsedContainers();

      // Each non-blank framework name becomes its own property key with the value "yes".
      for (String framework : PreferencesUtil.getUsedFrameworks()) {
        if (StringUtils.isNotBlank(framework )) {
          addValue(framework, "yes");
        }
      }
      PreferencesUtil.clearUsedFrameworks();
    } finally {
      RebelMonitor.exitPreferences();
    }
  }
}
