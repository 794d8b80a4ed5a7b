package com.talnolio.serversetup.investigator.dsl.impl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

/**
 * Hand-made server installations for the tests.
 */
public final class ServerFolders {

  private ServerFolders() {
  }

  public static File write(File root, String path, String text) throws IOException {
    File f = new File(root, path);
    // writeStringToFile creates missing parent folders.
    FileUtils.writeStringToFile(f, text, StandardCharsets.UTF_8);
    return f;
  }

  /** A jar (zip) holding one text entry. */
  public static File jar(File root, String path, String entry, String text) throws IOException {
    File f = new File(root, path);
    // FileOutputStream does not create parent folders, so they are made here.
    f.getParentFile().mkdirs();
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
      // Every jar gets a META-INF/ folder entry first. Passing "META-INF/" as the entry would
      // duplicate it and throw a ZipException.
      zip.putNextEntry(new ZipEntry("META-INF/"));
      zip.putNextEntry(new ZipEntry(entry));
      zip.write(text.getBytes(StandardCharsets.UTF_8));
    }
    return f;
  }

  public static File tomcat(File root, String version) throws IOException {
    write(root, "bin/catalina.sh", "#!/bin/sh\n");
    jar(root, "lib/catalina.jar", "org/apache/catalina/util/ServerInfo.properties", "# info\nserver.info=Apache Tomcat/" + version + "\nserver.number=" + version + ".0\n");
    return root;
  }

  public static File glassfish(File root, String major, String minor) throws IOException {
    write(root, "glassfish/config/branding/glassfish-version.properties", "product_name=GlassFish Server Open Source Edition\nmajor_version=" + major + "\nminor_version=" + minor + "\n");
    write(root, "glassfish/domains/domain1/config/domain.xml", "<domain><configs>"
        + "<config name=\"server-config\"><java-config debug-enabled=\"false\"><jvm-options>-Xmx512m</jvm-options></java-config></config>"
        + "<config name=\"default-config\"><java-config><jvm-options>-Xmx256m</jvm-options></java-config></config>"
        + "</configs></domain>");
    // Returns the inner glassfish folder, which the solver should report as root, not the folder
    // passed in.
    return new File(root, "glassfish");
  }
}
