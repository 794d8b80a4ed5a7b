package com.talnolio.javarebel.profile;

import com.talnolio.javarebel.conf.LiveRebelUtil;

/**
 * Instantiates appropriate implementation of Profile depending on running context.
 */
public class ProfileFactory {

  /**
   * Chosen once when the class loads and never replaced, so every caller gets the same profile.
   */
  private static Profile INSTANCE;

  static {
    if (LiveRebelUtil.isLiveRebelEnabled()) {
      INSTANCE = newLiveRebelInstance();
    } else {
      INSTANCE = new JRebelProfile();
    }
  }

  private static Profile newLiveRebelInstance() {
    try {
      // Loaded by name so this class compiles and runs without the LiveRebel classes; a failure
      // here surfaces as a class initialization error.
      Class<?> klass = Class.forName("com.talnolio.liverebel.agent.LiveRebelProfile");

      return (Profile) klass.newInstance();
    } catch (Exception e) {
      throw new RuntimeException("Could not initialize LiveRebelProfile", e);
    }
  }

  /**
   * Get profile for current process.
   * 
   * @return profile
   */
  public static Profile getProfile() {
    return INSTANCE;
  }
}
