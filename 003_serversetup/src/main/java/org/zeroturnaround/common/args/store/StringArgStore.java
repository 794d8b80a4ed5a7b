package org.zeroturnaround.common.args.store;

import java.util.ArrayList;
import java.util.List;

import org.zeroturnaround.common.args.ArgChanges;
import org.zeroturnaround.common.args.ArgFormatter;
import org.zeroturnaround.common.args.IArgument;

/**
 * Arguments kept in one space-separated string; double quotes group an argument that holds
 * spaces.
 */
public class StringArgStore {

  private final String args;
  private final ArgFormatter formatter;
  private final boolean addFirst;

  public StringArgStore(String args, ArgFormatter formatter, boolean addFirst) {
    this.args = args;
    this.formatter = formatter;
    this.addFirst = addFirst;
  }

  /**
   * The argument string the changes would give; the store itself stays as it is.
   */
  public String preview(ArgChanges changes) {
    // The arguments are split and joined again, so runs of whitespace between them come out as one
    // space: "a   b" gives "a b".
    return join(changes.applyTo(split(args), formatter, addFirst));
  }

  /**
   * Each raw argument the target matches is parsed back into an argument, in the order of the
   * list.
   */
  static List<IArgument> findAll(List<String> rawArgs, IArgument target) {
    List<IArgument> found = new ArrayList<IArgument>();
    for (String raw : rawArgs) {
      if (target.matches(raw)) {
        found.add(target.fromString(raw));
      }
    }
    return found;
  }

  /**
   * Splits at whitespace outside double quotes; the quotes stay part of the argument.
   */
  public static List<String> split(String text) {
    List<String> result = new ArrayList<String>();
    if (text == null) {
      return result;
    }
    StringBuilder current = new StringBuilder();
    boolean quoted = false;
    // Example: -Da="x y"  -Xmx1g gives [-Da="x y", -Xmx1g]. An unclosed quote runs to the end of
    // the text.
    for (char c : text.toCharArray()) {
      // The quote flips the state before the whitespace test and is still appended, so it stays in
      // the argument.
      if (c == '"') {
        quoted = !quoted;
      }
      if (Character.isWhitespace(c) && !quoted) {
        if (current.length() > 0) {
          result.add(current.toString());
          current.setLength(0);
        }
      } else {
        current.append(c);
      }
    }
    if (current.length() > 0) {
      result.add(current.toString());
    }
    return result;
  }

  public static String join(List<String> args) {
    StringBuilder builder = new StringBuilder();
    for (String arg : args) {
      if (builder.length() > 0) {
        builder.append(' ');
      }
      builder.append(arg);
    }
    return builder.toString();
  }
}
