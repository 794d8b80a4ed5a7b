package org.zeroturnaround.jrebel.client.args;

import org.zeroturnaround.common.args.Arg;
import org.zeroturnaround.common.args.IArgument;

/**
 * JVM arguments the agent's installation uses.
 */
public final class RebelArgs {

  /**
   * Turns off the IBM JVM's class sharing, which keeps classes from being instrumented.
   */
  public static final IArgument SHARECLASSES_NONE = Arg.flag("-Xshareclasses:none");

  private RebelArgs() {
  }

  /**
   * -javaagent:JAR, matching any agent argument for a jar of the same file name.
   */
  public static IArgument javaAgent(java.io.File jar) {
    return new Arg("-javaagent:", jar.getAbsolutePath(), jar.getName());
  }
}
