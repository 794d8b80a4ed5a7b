/*
 * Provides a temp directory under the application data directory, emptied or created once at class
 * initialization, and picks unused file names inside it.
 */
package com.talnolio.javarebel.util;

import com.talnolio.jrebel.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Random;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

public class TempUtil {

  private static final Logger log = LoggerFactory.getLogger("Util");

  public static final File TEMP_DIR = getTempDir();

  private static File getTempDir() {

    File result = new File(AppDataUtil.getDir(), "temp");

    if (result.exists()) {

      log.log("Cleaning up '" + result + "'");

      try {

        FileUtils.cleanDirectory(result);

      } catch (IOException e) {

        log.log("Failed to clean up '" + result + "'");
        log.error(e);

      }

    } else {

      if (!result.mkdirs()) {

        // Failure here aborts class initialization, so TempUtil cannot be used at all.
        throw new RuntimeException("could not create directory '" + result + "'");

      }

    }

    return result;

  }

  private static final Random RANDOM = new Random();

  /**
   * Only picks a name and creates nothing; if 'foo' exists, candidates like 'foo_4821' are tried
   * until one is free.
   */
  public static File next(String prefix) {

    prefix = com.talnolio.javarebel.util.FilenameUtil.sanitize(prefix);

    File result = new File(TEMP_DIR, prefix);

    if (result.exists()) {

      prefix += "_";

      do {

        // Masking keeps the low 16 bits, giving 0 to 65535 even for negative ints.
        int index = RANDOM.nextInt() & 0xFFFF;

        result = new File(TEMP_DIR, prefix + index);

      } while (result.exists());

    }

    return result;

  }

}
