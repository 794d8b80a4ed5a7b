package com.talnolio.javarebel.idea.plugin.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.intellij.openapi.project.impl.ProjectImpl;
import com.talnolio.javarebel.idea.plugin.PluginHost;

import java.io.File;

import org.junit.Test;
import org.zeroturnaround.javarebel.Notifier;
import org.zeroturnaround.javarebel.NotifierFactory;

/**
 * The agent to IDE channel: the project's NotificationServer listens on a loopback port, the
 * agent's Notifier posts to the address the run gives it (rebel.notification.url), and the message
 * becomes a popup.
 */
public class NotificationServerTest {

  @Test
  public void messageFromTheAgentBecomesAPopup() throws Exception {
    File home = PluginHost.start();
    NotificationServer server = new NotificationServer(new ProjectImpl(home));
    server.initComponent();
    server.projectOpened();
    try {
      // getPort stays 0 until the server listens. This polls up to 100 times at 50 ms (5 s).
      for (int i = 0; i < 100 && server.getPort() == 0; i++) {
        Thread.sleep(50);
      }
      assertTrue(server.getPort() > 0);
      // as the run passes it to the agent's JVM
      System.setProperty("rebel.notification.url", "http://127.0.0.1:" + server.getPort());
      // The balloon text is the title and the message joined by ": ".
      NotifierFactory.getInstance().notify("License server", "Lease could not be renewed",
          Notifier.IDENotificationLevel.WARN, Notifier.IDENotificationType.LICENSE_SERVER2);
      assertEquals("License server: Lease could not be renewed", PluginHost.nextBalloon(10));
    } finally {
      // Closing the project stops the server, so the port is released even when an assertion
      // fails.
      server.projectClosed();
    }
  }
}
