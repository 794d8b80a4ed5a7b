package com.talnolio.jrebel.remoting.configuration;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.zeroturnaround.jrebel.remoting.endpoint.RemotingApp;

import com.talnolio.jrebel.remoting.io.RebelFile;
import com.talnolio.jrebel.remoting.io.Source;

/**
 * A module's remoting configuration: its rebel-remote.xml and where the folders of its rebel.xml
 * go in the remote application.
 */
public class Configuration {

  private final RemotingApp remotingApp;
  /** Local folder to the context-relative path it has in the remote application. */
  private final Map<File, String> folders = new LinkedHashMap<File, String>();

  public Configuration(RemotingApp remotingApp) {
    this.remotingApp = remotingApp;
  }

  public RemotingApp getRemotingApp() {
    return remotingApp;
  }

  /**
   * @param remotePath the folder's context-relative path ("/WEB-INF/classes", "/")
   */
  public void addFolder(File local, String remotePath) {
    // Keys are absolute to match the absolute paths getRebelFile compares. Remote paths always end
    // in "/": "/WEB-INF/classes" becomes "/WEB-INF/classes/". Adding the same folder again
    // replaces its remote path.
    folders.put(local.getAbsoluteFile(), remotePath.endsWith("/") ? remotePath : remotePath + "/");
  }

  /**
   * The remote form of a local file: the file under the innermost folder that holds it; null
   * when no folder holds it.
   */
  public RebelFile getRebelFile(Source source) {
    String path = source.getFile().getAbsolutePath();
    File found = null;
    for (File folder : folders.keySet()) {
      // The trailing separator keeps /m/classes2/A.class out of folder /m/classes.
      String prefix = folder.getPath() + File.separator;
      // The longest match wins, so a nested folder overrides its parent.
      if (path.startsWith(prefix) && (found == null || folder.getPath().length() > found.getPath().length())) {
        found = folder;
      }
    }
    if (found == null) {
      return null;
    }
    // E.g. folder /m/out mapped to "/WEB-INF/classes/" and file /m/out/a/A.class give
    // "/WEB-INF/classes/a/A.class".
    String relative = path.substring(found.getPath().length() + 1).replace(File.separatorChar, '/');
    return new RebelFile(source, folders.get(found) + relative);
  }
}
