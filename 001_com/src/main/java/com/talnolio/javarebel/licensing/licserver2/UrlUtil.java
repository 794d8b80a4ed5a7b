package com.talnolio.javarebel.licensing.licserver2;

import com.talnolio.jrebel.apache.commons.lang.StringUtils;

public class UrlUtil {

  /** Everything before the last forward slash, ignoring trailing slashes. Basically the server part. */
  public static String extractServerPart(String url) {
    url = removeTrailingSlash(url);
    return StringUtils.substringBeforeLast(url, "/");
  }

  /** Everything after last forward slash */
  public static String extractTokenPart(String url) {
    // Without stripping, a URL ending in "/" would give an empty token.
    url = removeTrailingSlash(url);
    return StringUtils.substringAfterLast(url, "/");
  }

  public static String removeTrailingSlash(String s) {
    return StringUtils.stripEnd(s, "/");
  }

}
