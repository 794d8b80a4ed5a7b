package com.talnolio.javarebel;

import com.talnolio.javarebel.util.ActivationUtil;

import org.zeroturnaround.javarebel.Licensing;

/**
 * The agent jar's command line: java -jar jrebel.jar activate &lt;file|token|url&gt;.
 */
public class ActivationMain {

  /**
   * An ActivationException is passed to handleActivationException; any other exception leaves main
   * and ends the command.
   */
  public static void main(String[] args) throws Exception {
    try {
      ActivationUtil.activateFromCommandLine(args);
    }
    catch (Licensing.ActivationException e) {
      ActivationUtil.handleActivationException(e);
    }
  }

}
