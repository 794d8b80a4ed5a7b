/*
 * Makes sure an installation GUID exists. The static initializer reads it from preferences; if
 * absent, it generates one, stores it and logs it. It then keeps the value in guid for getGUID. If
 * storing fails, the generated value is still kept for this run and is not saved. initGUID has an
 * empty body, so calling it only forces this initializer.
 */
package com.talnolio.javarebel.licensing;

import com.talnolio.javarebel.licensing.util.ByteUtil;
import com.talnolio.javarebel.preferences.PreferencesUtil;

import java.util.prefs.BackingStoreException;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

/**
 * This class ensures that the installation GUID is generated and stored in the preferences.
 */
public class GUIDManager {

  private static final Logger log = LoggerFactory.getLogger("Licensing");

  private static final String guid;

  static {
    String currentGUID = PreferencesUtil.getInstallationGUID();
    if (currentGUID == null) {
      try {
        currentGUID = ByteUtil.generateGUID();
        PreferencesUtil.setInstallationGUID(currentGUID);
        log.log("Generated new installation GUID. New GUID is " + currentGUID);
      } catch (BackingStoreException e) {
        log.error("Failed to store generated installation GUID", e);
      }
    } else {
      log.log("Current installation GUID is " + currentGUID);
    }
    guid = currentGUID;
  }

  /**
   * Empty method; calling it triggers class initialization.
   */
  public static void initGUID() {

  }

  public static String getGUID() {
    return guid;
  }

}
