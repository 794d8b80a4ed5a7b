package org.zeroturnaround.jrebel.client.cli;

import java.io.File;

import org.zeroturnaround.jrebel.client.JRebel;

/**
 * The agent as used from the command line, outside an IDE.
 */
public class StandaloneJRebel extends JRebel {

  public StandaloneJRebel(File jarFile) {
    // Throws IllegalArgumentException when the file is no agent jar.
    super(jarFile);
  }
}
