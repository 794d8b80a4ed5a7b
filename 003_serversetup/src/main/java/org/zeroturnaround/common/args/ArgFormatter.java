package org.zeroturnaround.common.args;

/**
 * Renders an argument for a command line: ID as it is, QUOTED in double quotes when it holds a
 * space (Windows batch files).
 */
public enum ArgFormatter {
  ID {
    @Override
    public String format(String argument) {
      return argument;
    }
  },
  QUOTED {
    @Override
    public String format(String argument) {
      // Only a space triggers quoting. E.g. -Dp=a b becomes "-Dp=a b". Arg strips such quotes
      // again when matching.
      return argument.indexOf(' ') >= 0 ? '"' + argument + '"' : argument;
    }
  };

  public abstract String format(String argument);
}
