package org.zeroturnaround.jrebel.toolbar;

import java.io.File;
import java.io.IOException;

import org.zeroturnaround.zip.ZipUtil;

public class FileUtil extends org.zeroturnaround.javarebel.integration.util.FileUtil {

  public static File getTempDir() throws IOException {
    // createTempFile only reserves a unique name; the file is removed so the same path can be
    // recreated as a directory.
    File file = File.createTempFile("zt-bug-report-", "-temp");
    //we have to delete the actual file so that we could create the file with the same name
    forceDelete(file);
    file.mkdir();
    return file;
  }

  public static File pack(File root) throws IOException {
    File file = File.createTempFile("zt-ticket-attachment", "-temp.zip");
    //we have to delete the actual file so that we could create the file with the same name
    forceDelete(file);
    ZipUtil.pack(root, file);
    return file;
  }
}
