/*
 * Reacts to any JRebel facet setting change by sending it down one shared path,
 * validateConfiguration, which schedules a trigger on a TriggerBuffer instead of validating at
 * once. When the buffer fires, its action calls validateNow.
 */
package com.talnolio.javarebel.idea.plugin.toolwindow;

import com.talnolio.javarebel.idea.plugin.facet.JRebelFacetConfigurationListener;
import com.talnolio.javarebel.idea.plugin.settings.misc.TriggerAction;
import com.talnolio.javarebel.idea.plugin.settings.misc.TriggerBuffer;

import java.util.Collection;

public class ConfigurationListener implements JRebelFacetConfigurationListener {

  /**
   * The buffer's element type plays no part here: onTrigger ignores the collection it receives and
   * just calls validateNow.
   */
  private TriggerBuffer<?> validateBuffer = new TriggerBuffer<Object>(new TriggerAction<Object>() {
    @Override
    public void onTrigger(Collection<Object> v) {
      validateNow();
    }
  }, 200); // validate after a 200ms delay

  /**
   * Each change callback below ignores its argument, so a change to any setting leads to the same
   * scheduled validation.
   */
  public void privateKeyChanged(String value) {
    validateConfiguration();
  }

  public void publicKeyChanged(String value) {
    validateConfiguration();
  }

  public void urlChanged(String value) {
    validateConfiguration();
  }

  public void secureChanged(boolean value) {
    validateConfiguration();
  }

  public void autosyncChanged(boolean value) {
    validateConfiguration();
  }

  public void remotingEnabledChanged(boolean value) {
    validateConfiguration();
  }

  public void manualXmlChanged(boolean value) {
    validateConfiguration();
  }

  public void xmlDirChanged(String value) {
    validateConfiguration();
  }

  public void generateAutoXmlChanged(boolean value) {
    validateConfiguration();
  }

  public void deleteFilesChanged(boolean value) {
    validateConfiguration();
  }

  public void stateChanged() {
    validateConfiguration();
  }

  /**
   * Public, so code other than the change callbacks can also schedule validation through the same
   * buffer.
   */
  public void validateConfiguration() {
    validateBuffer.scheduleTrigger();
  }

  private void validateNow() {
  }

}
