/*
 * IntelliJ module component that owns a RemotingEngineProvider and exposes synchronisation, the
 * engine's action list and reinitialisation. synchronize re-reads the facet, checks that it exists
 * and is ready to remote, reports failures through the project's SyncResultManager, and then hands
 * off to the engine. JNotifyFileListener calls reinit when the module's rebel.xml changes. reinit
 * resets the provider and asks for an engine straight away, logging rather than throwing if the
 * engine can't start. disposeComponent disposes the provider and clears the fields.
 */
package com.talnolio.javarebel.idea.plugin.remoting;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleComponent;
import com.talnolio.javarebel.idea.plugin.facet.JRebelFacet;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;
import com.talnolio.javarebel.idea.plugin.remoting.exceptions.JRebelFacetMissing;
import com.talnolio.javarebel.idea.plugin.remoting.exceptions.RemotingEngineCantBeStartedException;
import com.talnolio.javarebel.idea.plugin.remoting.exceptions.RemotingIllegalStateException;

import org.jetbrains.annotations.NotNull;

public class RemotingComponent implements ModuleComponent {
  private static Log log = LoggerManager.getInstance().getLogger("Remoting");
  
  private Module module;
  private JRebelFacet facet;
  private RemotingEngineProvider engine;

  public RemotingComponent(Module module) {
    this.module = module;
    this.engine = new RemotingEngineProvider(module);
    this.facet = JRebelFacet.getInstance(module);
  }

  /**
   * Notifies RESULT_NOT_REMOTING for a missing facet, and RESULT_FAIL for an unconfigured one or an
   * engine that can't start, before throwing, so the UI hears of the failure.
   */
  public void synchronize() throws Exception {
    // The facet is re-read here instead of reusing the constructor's value, so a facet added or
    // removed since construction is seen.
    this.facet = JRebelFacet.getInstance(module);
    SyncResultManager srm = SyncResultManager.getInstance(module.getProject());

    if (this.facet == null) {
      srm.notifyResult(SyncResultManager.RESULT_NOT_REMOTING, module);
      throw new JRebelFacetMissing("JRebel Facet must be enabled to use remoting.");
    } else if (!this.facet.isReadyToRemote()) {
      srm.notifyResult(SyncResultManager.RESULT_FAIL, module);
      throw new RemotingIllegalStateException("Configure remoting from JRebel Facet");
    }

    try {
      // Other exceptions from the engine propagate without any result notification.
      this.engine.getEngine().synchronize();
    } catch (RemotingEngineCantBeStartedException e) {
      srm.notifyResult(SyncResultManager.RESULT_FAIL, module);
      throw e;
    }
  }

  public Module getModule() { return module; }

  public void projectOpened() {
    if (this.facet == null) return;

    // Returns early when there is no facet or no URL; otherwise it currently does nothing either.
    if(facet.getConfigurationProxy().getUrl() == null) return;
  }

  public void projectClosed() {
  }

  public void moduleAdded() {
  }

  public void initComponent() {
  }

  /**
   * Disposes the engine provider and drops the references. Afterwards getActionList returns null,
   * because its catch absorbs the resulting exception.
   */
  public void disposeComponent() {
    this.module = null;
    this.engine.dispose();
    this.engine = null;
    this.facet = null;
  }

  /**
   * Returns null when the engine can't be obtained or fails, so callers must check the result
   * before adding listeners.
   */
  public ActionList getActionList() {
    try {
      return engine.getEngine().getActionList();
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Locked on this component so that overlapping rebel.xml triggers reinitialise one at a time. A
   * RemotingEngineCantBeStartedException from the getEngine call that follows is only logged.
   */
  public void reinit() {
    synchronized(this) {
      engine.reinit();
      try {
        engine.getEngine();
      } catch (RemotingEngineCantBeStartedException e) {
        log.log(e.getMessage());
      }
    }
  }

  @NotNull public String getComponentName() { return "remoting"; }
}
