package org.zeroturnaround.common.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.zeroturnaround.common.Maybe;
import org.zeroturnaround.jrebel.client.common.EnvironmentUtil;

/**
 * Runs a server's own environment scripts in a probe script written to a temp folder, and reads
 * the variables they set (e.g. JAVA_HOME). Scripts that don't exist are skipped.
 */
public final class EnvScript {

  /**
   * Prefixes the echoed values so they stand out from anything the scripts print.
   */
  private static final String MARKER = "#VAR#";

  private final Map<String, String> presets = new LinkedHashMap<String, String>();

  /**
   * Presets are exported before the scripts run, so the scripts can use them, and they override
   * same-named entries of env.
   */
  public EnvScript set(String name, String value) {
    presets.put(name, value);
    return this;
  }

  /**
   * The first of the variables that is set and not empty after the scripts ran; none when the
   * probe fails.
   */
  public Maybe<String> read(File tmpDir, Map<String, String> env, List<File> scripts, String... vars) {
    boolean windows = EnvironmentUtil.isWindows();
    File probe = null;
    try {
      tmpDir.mkdirs();
      probe = File.createTempFile("envprobe", windows ? ".bat" : ".sh", tmpDir);
      FileUtils.writeStringToFile(probe, windows ? batch(scripts, vars) : shell(scripts, vars), "UTF-8");
      ProcessBuilder pb = windows ? new ProcessBuilder("cmd", "/c", probe.getAbsolutePath()) : new ProcessBuilder("/bin/sh", probe.getAbsolutePath());
      // Added to the environment inherited from this process, not replacing it.
      pb.environment().putAll(env);
      pb.redirectErrorStream(true);
      Process p = pb.start();
      // No input is given, so a script that reads stdin gets end of file instead of waiting.
      p.getOutputStream().close();
      InputStream in = p.getInputStream();
      List<String> lines;
      try {
        lines = IOUtils.readLines(in, "UTF-8");
      } finally {
        IOUtils.closeQuietly(in);
      }
      p.waitFor(30, TimeUnit.SECONDS);
      for (String line : lines) {
        // An empty variable prints only the marker and is skipped, so the next one in vars is
        // tried.
        if (line.startsWith(MARKER) && line.trim().length() > MARKER.length()) {
          return Maybe.some(line.substring(MARKER.length()).trim());
        }
      }
      return Maybe.none();
    } catch (IOException e) {
      return Maybe.none();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return Maybe.none();
    } finally {
      if (probe != null) {
        // The probe script is removed even when running it failed.
        probe.delete();
      }
    }
  }

  private String shell(List<File> scripts, String[] vars) {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, String> e : presets.entrySet()) {
      sb.append(e.getKey()).append("='").append(e.getValue().replace("'", "'\\''")).append("'; export ").append(e.getKey()).append('\n');
    }
    for (File script : scripts) {
      String path = script.getAbsolutePath().replace("'", "'\\''");
      // Single quotes in paths are escaped as '\''. The script is sourced so its variables stay,
      // with its output and input cut off.
      sb.append("if [ -r '").append(path).append("' ]; then . '").append(path).append("' >/dev/null 2>&1 </dev/null; fi\n");
    }
    for (String var : vars) {
      sb.append("echo \"").append(MARKER).append('$').append(var).append("\"\n");
    }
    return sb.toString();
  }

  private String batch(List<File> scripts, String[] vars) {
    StringBuilder sb = new StringBuilder("@echo off\r\n");
    for (Map.Entry<String, String> e : presets.entrySet()) {
      sb.append("set \"").append(e.getKey()).append('=').append(e.getValue()).append("\"\r\n");
    }
    for (File script : scripts) {
      // call returns to the probe after the script ends.
      sb.append("if exist \"").append(script.getAbsolutePath()).append("\" call \"").append(script.getAbsolutePath()).append("\" >nul 2>&1\r\n");
    }
    for (String var : vars) {
      sb.append("echo ").append(MARKER).append('%').append(var).append("%\r\n");
    }
    return sb.toString();
  }
}
