/*
 * Stand-in: a small replacement, on java.util.zip, for the zip library that the parts import
 * (the maker's own, not fetched). Only the two calls the parts make.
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

  /** True when the archive holds at least one of the named entries. */
  public static boolean containsAnyEntry(File zip, String[] names) {
    try {
      ZipFile file = new ZipFile(zip);
      try {
        for (String name : names) {
          if (file.getEntry(name) != null) {
            return true;
          }
        }
        return false;
      } finally {
        file.close();
      }
    } catch (IOException e) {
      // Throws IllegalStateException here. zt-zip throws its own runtime ZipException.
      throw new IllegalStateException("Cannot read " + zip, e);
    }
  }

  /** Packs the files under the folder into the archive, with paths relative to the folder. */
  public static void pack(File rootDir, File zip) {
    try {
      ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
      try {
        pack(rootDir, "", out);
      } finally {
        out.close();
      }
    } catch (IOException e) {
      throw new IllegalStateException("Cannot pack " + rootDir + " into " + zip, e);
    }
  }

  private static void pack(File dir, String prefix, ZipOutputStream out) throws IOException {
    File[] files = dir.listFiles();
    if (files == null) {
      throw new IOException("Not a folder: " + dir);
    }
    for (File f : files) {
      String name = prefix + f.getName();
      if (f.isDirectory()) {
        out.putNextEntry(new ZipEntry(name + "/"));
        out.closeEntry();
        pack(f, name + "/", out);
      } else {
        out.putNextEntry(new ZipEntry(name));
        InputStream in = new FileInputStream(f);
        try {
          byte[] buf = new byte[8192];
          for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
          }
        } finally {
          in.close();
        }
        out.closeEntry();
      }
    }
  }
}
