package org.zeroturnaround.javarebel;

import com.talnolio.javarebel.conf.RebelConfiguration;

import org.zeroturnaround.http.Http;
import org.zeroturnaround.http.Request;

/**
 * Gives the notifier that posts a form (title, message, level, type) to the IDE's notification
 * address, rebel.notification.url. Without that setting nothing is sent.
 */
public class NotifierFactory {

  private static final Logger log = LoggerFactory.getLogger("Notifier");

  private static final Notifier INSTANCE = new Notifier() {
    public void notify(String title, String message, IDENotificationLevel level, IDENotificationType type) {
      String url = RebelConfiguration.getIDENotificationsUrl();
      if (url == null) {
        return;
      }
      Request req = new Request(url).param("title", title).param("message", message)
          .param("level", level.name()).param("type", type.name().toLowerCase());
      try {
        Http.withNoProxyStrategy().post(req);
      }
      catch (Exception e) {
        log.warn("Could not notify the IDE at " + url, e);
      }
    }
  };

  public static Notifier getInstance() {
    return INSTANCE;
  }

}
