/*
 * Contract for a message transport: it turns a message into a string, checks stored strings and
 * delivers them.
 */
package com.talnolio.javarebel.reporting.messaging.backend;

import com.talnolio.javarebel.reporting.messaging.model.ReportMessage;

public interface MessageBackend {

  public void sendMessage(String message) throws Exception;

  public String marshal(ReportMessage message);

  public boolean isValid(String messageString);
}
