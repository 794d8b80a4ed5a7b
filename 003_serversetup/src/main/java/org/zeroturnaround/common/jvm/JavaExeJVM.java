package org.zeroturnaround.common.jvm;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

/**
 * A JVM given by its java executable. Its version is read once from "java -version".
 */
public class JavaExeJVM implements JavaVM {

  private static final Pattern VERSION = Pattern.compile("version \"([^\"]+)\"");

  private final String javaExe;
  protected final File tmpDir;
  private String versionOutput;

  public JavaExeJVM(String javaExe, File tmpDir) {
    this.javaExe = javaExe;
    this.tmpDir = tmpDir;
  }

  public String pathToJavaExe() {
    return javaExe;
  }

  public boolean isIBM() {
    return getDetailedVersion().contains("IBM");
  }

  public boolean needsRebelBootstrap() {
    // A JVM that can't be run has no version, so it counts as older than Java 5 and needs the
    // bootstrap.
    return isIBM() || !isJava5OrLater();
  }

  public long lastModified() {
    return new File(javaExe).lastModified();
  }

  /**
   * For example "1.8.0_292" or "17.0.2"; null when the JVM can't be run.
   */
  public String getJavaVersion() {
    Matcher m = VERSION.matcher(getDetailedVersion());
    return m.find() ? m.group(1) : null;
  }

  public boolean isJava5OrLater() {
    String ver = getJavaVersion();
    // Only 1.0 to 1.4 count as older: "1.4.2_19" fails, while "1.5.0_22" and "17.0.2" pass.
    return ver != null && !ver.matches("1\\.[0-4]($|\\D.*)");
  }

  public boolean isJava6OrLater() {
    String ver = getJavaVersion();
    return ver != null && !ver.matches("1\\.[0-5]($|\\D.*)");
  }

  /**
   * The output of "java -version"; empty when the JVM can't be run.
   */
  public synchronized String getDetailedVersion() {
    if (versionOutput == null) {
      // An empty result is not null, so a failed probe is not retried.
      versionOutput = probe();
    }
    return versionOutput;
  }

  private String probe() {
    try {
      // java -version prints to stderr, so stderr is merged into the stream that is read.
      Process p = new ProcessBuilder(javaExe, "-version").redirectErrorStream(true).start();
      InputStream in = p.getInputStream();
      try {
        // Reads to the end before waitFor, so a full pipe can't stall the child.
        String out = IOUtils.toString(in, "UTF-8");
        p.waitFor();
        return out.trim();
      } finally {
        IOUtils.closeQuietly(in);
      }
    } catch (IOException e) {
      return "";
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return "";
    }
  }

  @Override
  public String toString() {
    return javaExe;
  }
}
