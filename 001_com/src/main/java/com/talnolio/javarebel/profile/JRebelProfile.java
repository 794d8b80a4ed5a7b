/*
 * Standalone profile that routes boot-time instrumenter registration and pre-initialization to the
 * toolbar integration obtained from InternalFactory, and takes its log-rolling flag from
 * RebelConfiguration. Everything else keeps the null and empty defaults inherited from
 * BaseProfile.
 */
package com.talnolio.javarebel.profile;

import com.talnolio.javarebel.conf.RebelConfiguration;
import com.talnolio.javarebel.internalsdk.InternalFactory;

import java.util.Map;

/**
 * JRebel product profile - standalone JRebel agent.
 */
public class JRebelProfile extends BaseProfile {

  @Override
  public void addBoottimeInstrumenters(Map instrumenters) {
    // The caller's map is handed over as is, so the toolbar integration can add its own
    // instrumenters to it.
    InternalFactory.getInstance().getToolbarIntegration().addBoottimeInstrumenters(instrumenters);
  }
 
  @Override
  public void preinit() {
    InternalFactory.getInstance().getToolbarIntegration().doInitialize();
  }
  
  @Override
  public String toString() {
    return "JRebel";
  }

  public boolean isLogRollingEnabled() {
    return RebelConfiguration.isLogRollingEnabled();
  }
}
