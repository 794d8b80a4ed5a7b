package com.talnolio.javarebel.idea.plugin.facet;

import com.intellij.facet.Facet;
import com.intellij.facet.FacetManager;
import com.intellij.facet.FacetType;
import com.intellij.facet.FacetTypeId;
import com.intellij.facet.FacetTypeRegistry;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.talnolio.javarebel.idea.plugin.Util;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;
import com.talnolio.javarebel.idea.plugin.remoting.RemotingUtils;
import com.talnolio.javarebel.idea.plugin.settings.JRebelProjectProperties;
import com.talnolio.jrebel.remoting.util.IoUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The model of JRebel configuration per Module.
 * 
 *
 */
public class JRebelFacet extends Facet<JRebelFacetConfiguration> {
  
  Log log = LoggerManager.getInstance().getLogger("Intellij UI");

  /**
   * ID of the facet.
   */
  public static final FacetTypeId<JRebelFacet> ID =
    new FacetTypeId<JRebelFacet>("JRebel");

  /**
   * Constructor for the Model.
   * 
   * @param module the module this facet belongs to
   */
  public JRebelFacet(@NotNull final Module module) {
    this(FacetTypeRegistry.getInstance().findFacetType(ID), module, "JRebel",
      new JRebelFacetConfiguration(), null);
  }

  /**
   * Constructor for the Model.
   * 
   *
   */
  public JRebelFacet(@NotNull final FacetType facetType,
                     @NotNull final Module module, final String name,
                     @NotNull final JRebelFacetConfiguration config,
                     final Facet underlyingFacet) {
    super(facetType, module, name, config, underlyingFacet);
  }

  /**
   * Retrieve an instance of the facet for this module.
   * 
   * @param module the module to get the instance for
   * @return the instance of the facet
   */
  @Nullable
  public static JRebelFacet getInstance(@NotNull Module module) {
    // A disposed module has no usable facet manager, so callers get null instead of a failure.
    if (module.isDisposed()) {
      return null;
    }
    return FacetManager.getInstance(module).getFacetByType(ID);
  }

  public byte[] getPrivateKey() {
    try {
      // The project component may be absent or hold no key; that NullPointerException is treated
      // as "no key" and returns null without logging, while any other failure, such as bad hex, is
      // logged.
      return IoUtil.fromHex(getModule().getProject()
        .getComponent(JRebelProjectProperties.class).getPrivateKey());
    } catch (NullPointerException e) {
      return null;
    } catch (Exception e) {
      log.error(e);
      return null;
    }
  }

  public byte[] getPublicKey() {
    try {
      // Same rule as getPrivateKey: a missing component or key gives null silently, other failures
      // are logged and give null.
      return IoUtil.fromHex(getModule().getProject()
        .getComponent(JRebelProjectProperties.class).getPublicKey());
    } catch (NullPointerException e) {
      return null;
    } catch (Exception e) {
      log.error(e);
      return null;
    }
  }

  /**
   * Returns this module's own configuration unless a master module is named; then reads are split
   * between this module and the master through a proxy, while writes still go to this module.
   */
  public JRebelFacetConfiguration getConfigurationProxy() {
    JRebelFacetConfiguration base =
      getConfiguration();
    Module[] modules =
      ModuleManager.getInstance(getModule().getProject()).getModules();
    if ((getConfiguration()).getMasterModuleName() == null)
      return base;
    // An unknown master name is logged and the module falls back to its own settings.
    Module m = Util.getModuleByName(modules, base.getMasterModuleName());
    if (m == null) {
      log.error("Couldn't find module by name " + base.getMasterModuleName());
      return base;
    }
    JRebelFacetConfiguration foreign = null;
    try {
      // If the master module has no JRebel facet, getInstance returns null and the resulting
      // exception is caught below, again falling back to base.
      foreign =
        JRebelFacet.getInstance(m).getConfiguration();
      return new JRebelFacetConfigurationProxy(base, foreign);
    } catch (Exception e) {
      log.error(e);
      return base;
    }
  }

  public boolean isReadyToRemote() {
    JRebelFacetConfiguration conf = getConfigurationProxy();
    // Remoting must be enabled and a URL set. With secure off, keys are not checked; with secure
    // on, the key pair must verify. Secure and URL come from the master when one is set.
    return conf.isRemotingEnabled() && (RemotingUtils.verify(getPrivateKey(), getPublicKey()) || !conf.isSecure())
      && (conf.getUrl() != null);
  }

}
