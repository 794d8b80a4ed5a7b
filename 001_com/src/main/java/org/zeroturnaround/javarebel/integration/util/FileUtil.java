package org.zeroturnaround.javarebel.integration.util;

import com.talnolio.jrebel.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

public class FileUtil {

  /**
   * Deletes a file, or a directory with all it holds; fails when something could not be deleted.
   */
  public static void forceDelete(File file) throws IOException {
    FileUtils.forceDelete(file);
  }

  public static void copyFile(File from, File to) throws IOException {
    FileUtils.copyFile(from, to);
  }

}
