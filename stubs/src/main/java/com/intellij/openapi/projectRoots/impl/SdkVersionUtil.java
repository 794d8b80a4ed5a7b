// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.projectRoots.impl;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class SdkVersionUtil {

  /**
   * Runs the command in the folder and returns the first line of its output (stdout and stderr)
   * that contains the marker; null when none does or the command can't run.
   */
  public static String readVersionFromProcessOutput(String homePath, String[] command, String versionLineMarker) {
    try {
      Process process = new ProcessBuilder(command).directory(new File(homePath)).redirectErrorStream(true).start();
      BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
      String found = null;
      for (String line; (line = in.readLine()) != null;) {
        if (found == null && line.contains(versionLineMarker)) {
          found = line;
        }
      }
      process.waitFor();
      return found;
    } catch (IOException e) {
      return null;
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return null;
    }
  }
}
