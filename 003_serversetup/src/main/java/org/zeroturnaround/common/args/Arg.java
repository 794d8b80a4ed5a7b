package org.zeroturnaround.common.args;

/**
 * An argument made of a fixed prefix and a value. It matches any raw argument that starts with the
 * prefix and ends with the suffix, so -Dname=value matches every value of that property.
 */
public class Arg implements IArgument {

  private final String prefix;
  private final String value;
  private final String suffix;

  public Arg(String prefix, String value, String suffix) {
    this.prefix = prefix;
    this.value = value;
    this.suffix = suffix;
  }

  /**
   * -Dname=value
   */
  public static Arg property(String name, String value) {
    // The prefix includes "=", so -Dfoo=... matches but -Dfoobar=... does not.
    return new Arg("-D" + name + "=", value, "");
  }

  /**
   * An argument without a value, e.g. -Xshareclasses:none.
   */
  public static Arg flag(String text) {
    // Matches any raw argument starting with the text, e.g. "-Xshareclasses:none,x" as well.
    return new Arg(text, "", "");
  }

  public String asString(ArgFormatter formatter) {
    return formatter.format(prefix + value);
  }

  public boolean matches(String rawArgument) {
    String raw = unquote(rawArgument);
    // The length test keeps the prefix and suffix from sharing characters. E.g. prefix "-Da=" and
    // suffix "=" pass startsWith and endsWith on "-Da=", but 4 < 5.
    return raw.startsWith(prefix) && raw.endsWith(suffix) && raw.length() >= prefix.length() + suffix.length();
  }

  public IArgument fromString(String rawArgument) {
    String raw = unquote(rawArgument);
    // The value is everything after the prefix. Only call this for raw arguments that matches
    // accepts.
    return new Arg(prefix, raw.substring(prefix.length()), suffix);
  }

  private static String unquote(String raw) {
    String s = raw.trim();
    // Quotes are stripped only when both ends have one. A lone quote stays, and surrounding spaces
    // are trimmed first.
    if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
      return s.substring(1, s.length() - 1);
    }
    return s;
  }

  @Override
  public String toString() {
    return prefix + value;
  }
}
