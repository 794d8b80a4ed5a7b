package com.talnolio.jrebel.remoting.io;

/**
 * A local file together with the path it has in the remote application
 * ("/WEB-INF/classes/a/A.class"). Its string form is the source's path.
 */
public class RebelFile {

  private final Source source;
  private final String remotePath;

  /**
   * remotePath starts with "/", as Configuration builds it.
   */
  public RebelFile(Source source, String remotePath) {
    this.source = source;
    this.remotePath = remotePath;
  }

  public Source getSource() {
    return source;
  }

  public String getRemotePath() {
    return remotePath;
  }

  @Override
  public String toString() {
    // Log messages show the local path, not the remote one.
    return source.getPath();
  }
}
