/*
 * Base for report messages: subclasses supply an id, an event name and their properties.
 * Properties are built on the first getProperties call through fillValues and addValue, then
 * cached.
 */
package com.talnolio.javarebel.reporting.messaging.model;

import java.util.HashMap;
import java.util.Map;

public abstract class ReportMessage {

  private Map<String, Object> values;

  public abstract String getId();

  public abstract String getName();

  protected abstract void fillValues();

  public final Map<String, Object> getProperties() {
   if(values == null) {
      values = new HashMap<String, Object>();
      fillValues();
    }
    return values;
  }

  /**
   * values stays null until getProperties creates it, so this may only be called from fillValues.
   */
  protected void addValue(String key, Object value) {
    values.put(key, value);
  }
}
