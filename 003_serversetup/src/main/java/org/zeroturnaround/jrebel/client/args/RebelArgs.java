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
   * -Drebel.notification.url=URL: where the agent posts its notifications for the IDE.
   */
  public static IArgument notificationUrl(String url) {
    return Arg.property("rebel.notification.url", url);
  }

  /**
   * -Drebel.env.ide=NAME: the IDE that started the JVM.
   */
  public static IArgument rebelEnvIde(String ide) {
    return Arg.property("rebel.env.ide", ide);
  }

  /**
   * -javaagent:JAR, matching any agent argument for a jar of the same file name.
   */
  public static IArgument javaAgent(java.io.File jar) {
    // The absolute path keeps the argument valid whatever folder the JVM starts in.
    return new Arg("-javaagent:", jar.getAbsolutePath(), jar.getName());
  }
}
