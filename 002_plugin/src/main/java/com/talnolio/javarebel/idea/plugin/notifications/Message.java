/*
 * Holds popup content plus optional share links and renders it as HTML in toString(): the content,
 * two line breaks and, when share is set, two icon links carrying the URL-encoded shared URL and
 * text, separated by three non-breaking spaces.
 */
package com.talnolio.javarebel.idea.plugin.notifications;

import com.talnolio.javarebel.idea.plugin.notifications.popup.HtmlUtils;

import java.net.URLEncoder;

public class Message {
  protected String content;
  protected String sharedText;
  protected String sharedUrl;
  protected boolean share;

  public String toString() {
    String shareContent = "";
    if (share) {
      // Any failure here, such as a null URL or text or a missing icon resource, drops only that
      // one link.
      try {

        String theUrl = "http://twitter.com/share?url=" + URLEncoder.encode(sharedUrl, "ISO-8859-1") + "&text=" + URLEncoder.encode(sharedText, "ISO-8859-1");
        shareContent += "<a href=\"" + theUrl + "\"><img border=\"0\" src=\"" + StatsNotificationPopup.class.getResource("/icons/tweet.png").toString() + "\"/></a>";
      } catch (Exception ignored) {
      }
      shareContent += nbsp() + nbsp() + nbsp();
      try {
        String theUrl = "http://www.facebook.com/sharer.php?u=" + URLEncoder.encode(sharedUrl, "ISO-8859-1") + "&t=" + URLEncoder.encode(sharedText, "ISO-8859-1");
        shareContent += "<a href=\"" + theUrl + "\"><img border=\"0\" src=\"" + StatsNotificationPopup.class.getResource("/icons/facebook.png").toString() + "\"/></a>";
      } catch (Exception ignored) {
      }
    }
    // When share is false, shareContent stays empty and the result is just the content followed by
    // two breaks.
    return HtmlUtils.html(content + nl() + nl() + shareContent);
  }

  private String nbsp() {
    return "&nbsp;";
  }

  private String nl() {
    return "<br/>";
  }
}
