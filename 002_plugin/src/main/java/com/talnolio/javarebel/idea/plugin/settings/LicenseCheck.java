package com.talnolio.javarebel.idea.plugin.settings;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ApplicationComponent;
import com.talnolio.javarebel.idea.plugin.activation.JRebelIntegration;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;

/**
 * Application component caching the last license result so callers usually get an answer without
 * waiting.
 */
public class LicenseCheck implements ApplicationComponent {

  private static Log log = LoggerManager.getInstance().getLogger("License");

  /**
   * Volatile because it is written on the single background executor thread and read on caller
   * threads.
   */
  private volatile boolean lastLicenseCheck;

  /**
   * A single thread, shared by all instances, runs asynchronous checks one at a time.
   */
  private static Executor executor = Executors.newSingleThreadExecutor();

  private static final ALicenseCheckResult NO_RESULT_HANDLING = new NoResultHandling();

  public boolean isProbablyValid() {
    return isProbablyValid(NO_RESULT_HANDLING);
  }

  /** Checks if license is probably valid, probably because
   * if last check was true, it is executing check task to perform async analysis so users not wait.
   * @param result result callback, called asynchronously if the last check was valid
   * @return true if probably license is ok
   */
  public boolean isProbablyValid(ALicenseCheckResult result) {
    // Business logic:
    // -----------------------------------
    // if last license check was ok, then check license in async
    // and return ok result now
    // -----------------------------------
    // if not ok then check license and wait for return of result
    if (lastLicenseCheck) {
      log.debug("Async. license check:");
      asyncCheck(result);
      return true;
    } else {
      log.debug("Sync. license check:");
      // in sync
      checkLicense(result);

    }
    // After a synchronous check this is the fresh result; an exception leaves the previous value,
    // which was false here.
    return lastLicenseCheck;
  }


  /**
   * Synchronized so an asynchronous and a synchronous check cannot interleave updates of the
   * cached result and callbacks.
   */
  private synchronized void checkLicense(ALicenseCheckResult result) {
    try {
      lastLicenseCheck = JRebelIntegration.getInstance().getLicensing().getLicensingStatus().isValid();
      log.log("License check result " + lastLicenseCheck);
      if (lastLicenseCheck) {
        result.onValid();
      } else {
        result.onInvalid();
      }
    } catch (Exception e) {
      // Any failure reports invalid to the callback.
      log.error(e);
      // error means not ok
      result.onInvalid();
    }
  }

  private void asyncCheck(final ALicenseCheckResult result) {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        checkLicense(result);
      }
    });
  }

  public static LicenseCheck getInstance() {
    return ApplicationManager.getApplication().getComponent(LicenseCheck.class);
  }

  public void initComponent() {
    // A first check at startup runs synchronously, because the cached result starts false.
    isProbablyValid(); // trigger also license check.. to have it warm
  }

  public void disposeComponent() {
  }

  @NotNull public String getComponentName() {
    String simpleName = getClass().getSimpleName();
    return simpleName;
  }

  /**
   * Clearing the flag makes the next check synchronous.
   */
  public void forget() {
    lastLicenseCheck = false;
  }

  /** null object which does nothing on either result */
  private static class NoResultHandling implements ALicenseCheckResult {
    @Override
    public void onValid() {

    }

    @Override
    public void onInvalid() {

    }
  }
}
