/*
 * Stand-in: a small replacement, on java.util.zip, for the zip library that the parts import
 * (no registry serves it). Only the two calls the parts make.
 */
package org.zeroturnaround.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

  /**
   * Packs the files under rootDir into a new zip file, with paths relative to rootDir.
   */
  public static void pack(File rootDir, File zip) {
    try {
      ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
      try {
        pack(rootDir, "", out);
      }
      finally {
        out.close();
      }
    }
    catch (IOException e) {
      throw new RuntimeException("Could not pack " + rootDir + " into " + zip, e);
    }
  }

  private static void pack(File dir, String prefix, ZipOutputStream out) throws IOException {
    File[] files = dir.listFiles();
    if (files == null) {
      throw new IOException("Not a directory: " + dir);
    }
    byte[] buf = new byte[8192];
    for (File file : files) {
      String name = prefix + file.getName();
      if (file.isDirectory()) {
        out.putNextEntry(new ZipEntry(name + "/"));
        out.closeEntry();
        pack(file, name + "/", out);
        continue;
      }
      out.putNextEntry(new ZipEntry(name));
      InputStream in = new FileInputStream(file);
      try {
        for (int n; (n = in.read(buf)) != -1;) {
          out.write(buf, 0, n);
        }
      }
      finally {
        in.close();
      }
      out.closeEntry();
    }
  }

  /**
   * Tells whether the zip file holds at least one of the named entries.
   */
  public static boolean containsAnyEntry(File zip, String[] names) {
    try {
      ZipFile zf = new ZipFile(zip);
      try {
        for (String name : names) {
          if (zf.getEntry(name) != null) {
            return true;
          }
        }
        return false;
      }
      finally {
        zf.close();
      }
    }
    catch (IOException e) {
      throw new RuntimeException("Could not read " + zip, e);
    }
  }

}
