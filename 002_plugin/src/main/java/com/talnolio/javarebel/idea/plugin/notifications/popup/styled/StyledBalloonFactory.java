/*
 * Picks a JRebelPopupHandler for each popup request and returns the Balloon it builds. Handlers
 * live in a map keyed by the StyledHandlerId codes and are filled once in initComponent, which
 * then registers this factory with PopupManager and makes it the default. make sends standard
 * types to the message handler, looks other types up by their type code, and retries as INFO_TYPE
 * when no handler matches. A handler may return null (the rebel.xml handler does when suppressed),
 * so make can return null.
 */
package com.talnolio.javarebel.idea.plugin.notifications.popup.styled;

import com.intellij.openapi.ui.popup.Balloon;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;
import com.talnolio.javarebel.idea.plugin.notifications.PopupData;
import com.talnolio.javarebel.idea.plugin.notifications.PopupManager;
import com.talnolio.javarebel.idea.plugin.notifications.popup.BalloonFactory;
import com.talnolio.javarebel.idea.plugin.notifications.popup.JRebelPopupHandler;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class StyledBalloonFactory implements BalloonFactory {

  Log log = LoggerManager.getInstance().getLogger("Notifications");

  /**
   * Holds one handler instance per type code, so the same handler object serves every popup of
   * that type.
   */
  private Map<Integer, JRebelPopupHandler> handlers = new HashMap<Integer, JRebelPopupHandler>();

  @Override
  public Balloon make(PopupData data) {
    if (data.isStandardType()) {
      // All standard popup types share the single MESSAGE_NOTIFICATION handler regardless of their
      // own type code.
      JRebelPopupHandler handler = handlers.get(StyledHandlerId.MESSAGE_NOTIFICATION);
      log.debug(loggingStatement(data, handler));
      return handler.handle(data);
    } else {
      JRebelPopupHandler handler = handlers.get(data.getType());
      if (handler != null) {
        log.debug(loggingStatement(data, handler));
        return handler.handle(data);
      } else {
        // unknown type: fall back to the standard message handler
        data.setType(PopupData.INFO_TYPE);
        return make(data);
      }
    }
  }

  private String loggingStatement(PopupData data, JRebelPopupHandler handler) {
    return "Showing styled popup with handler " + handler.getClass() + " title: '" + data.getTitle() +
        "' type: " + data.getType();
  }

  /**
   * Handlers are in place before this factory is made default.
   */
  public void initComponent() {
    initHandlers();
    PopupManager.registerFactory(this);
    PopupManager.setDefaultBalloonFactory(getClass());
  }

  /**
   * The keys must match the type codes callers put in PopupData; a code with no entry here falls
   * back to the message handler in make.
   */
  private void initHandlers() {
    handlers.put(StyledHandlerId.MESSAGE_NOTIFICATION, new MessageHandler());
    handlers.put(StyledHandlerId.ACTIVATE_JREBEL_NOTIFICATION, new ActivateJRebelNotificationHandler());
    handlers.put(StyledHandlerId.LICENSE_ABOUT_TO_EXPIRE_NOTIFICATION, new LicenseAboutToExpireHandler());
    handlers.put(StyledHandlerId.LICENSE_EXPIRED_NOTIFICATION, new LicenseExpiredHandler());
    handlers.put(StyledHandlerId.REBEL_XML_MISSING_NOTIFICATION, new RebelXmlMissingHandler());
    handlers.put(StyledHandlerId.PROMOTIONAL_NOTIFICATION, new PromotionalHandler());
  }

  public void disposeComponent() {
  }

  @NotNull
  public String getComponentName() {
    return this.getClass().getSimpleName();
  }
}
