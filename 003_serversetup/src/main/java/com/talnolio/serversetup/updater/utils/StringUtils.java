package com.talnolio.serversetup.updater.utils;

import com.talnolio.serversetup.investigator.assertions.Assertion;

import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String utilities.
 */
public final class StringUtils {

  private StringUtils() {
    super();
  }

  /**
   * Shortens a string longer than the given maximum length by replacing
   * its middle part with "....".
   */
  public static String shortStr(int maxLen, String str) {
    if (str == null) {
      return null;
    }
    // Strings no longer than maxLen, and null, come back unchanged.
    if (str.length() > maxLen) {
      int middleOfStr = str.length() / 2;
      int diff = str.length() - maxLen;
      // Equals (maxLen - 4) / 2 per side. For maxLen 10 and a 20-character string: 3 + 4 + 3 = 10
      // characters. An odd maxLen yields one character fewer.
      int partslen = (str.length() - diff - 4) / 2;
      // With maxLen 5 or less no room remains for both ends, so the full string is returned even
      // though it exceeds maxLen.
      if (partslen <= 0) {
        return str;
      } else {
        return str.substring(0, partslen) + "...." + str.substring(str.length() - partslen);
      }
    } else {
      return str;
    }
  }

  /**
   * Searches for first string that matched given regular expression.
   * <p>
   * <b>Note:</b> In multiline regular expression case use
   * {@link Pattern#MULTILINE} flag at compile time of {@link Pattern}.
   * 
   * @param regularExpression Regular expression to be matched.
   * @param commandOutput List of strings to be searched for.
   * @return Index of first matched string, -1 if string was not found.
   */
  public static int indexOfString(Pattern regularExpression, List<String> commandOutput) {
    return indexOfString(regularExpression, commandOutput, 0);
  }

  public static int indexOfString(Pattern regularExpression, List<String> commandOutput, int fromIndex) {
    Assertion.notNulls(regularExpression, commandOutput);

    for (int searchIndex = fromIndex; searchIndex < commandOutput.size(); ++searchIndex) {
      Matcher matcher = regularExpression.matcher(commandOutput.get(searchIndex));
      // matches() needs the whole line to match, not just a substring.
      if (matcher.matches()) {
        return searchIndex;
      }
    }
    // no matching string was found
    return -1;
  }

  public static String prepareStringForCLI(String str) {
    // Only spaces trigger quoting; embedded quotes are left as they are and a null str throws.
    if (str.indexOf(' ') >= 0) {
      return '"' + str + '"';
    } else {
      return str;
    }
  }

  public static String propertiesInJavaCLIFormat(Properties properties) {
    if (properties == null || properties.size() == 0) {
      return "";
    }
    StringBuilder builder = new StringBuilder(properties.size() * 32);
    // propertyNames() also walks default properties, so inherited entries are emitted too.
    for (Object key : Collections.list(properties.propertyNames())) {
      if (builder.length() > 0) {
        builder.append(' ');
      }
      // Values are appended unquoted, e.g. -Da=1 -Db=x y for b set to "x y".
      builder.append("-D").append(key).append('=').append(properties.getProperty((String) key));
    }
    return builder.toString();
  }

}
