package com.talnolio.jrebel.remoting;

import java.net.URL;

import com.talnolio.jrebel.remoting.configuration.Configuration;
import com.talnolio.jrebel.remoting.io.FileSystemBasedNavigator;

/**
 * A module that synchronises with a remote application. Callers synchronise on the project
 * while a transaction runs.
 */
public interface Project {

  String getName();

  Configuration getConf();

  URL getRemoteUrl();

  /**
   * Reads the content of the files a transaction uploads.
   */
  FileSystemBasedNavigator getNavigator();

  /**
   * The PKCS#8-encoded RSA private key; null when encryption is off.
   */
  byte[] getPrivateKey();

  /**
   * Null turns encryption off: Transaction then makes no handshake and uploads contents
   * unencrypted.
   */
  void setPrivateKey(byte[] key);

  /**
   * Whether deleted files are deleted in the remote application too.
   */
  boolean isDeleteFilesOnSync();

  void setDeleteFilesOnSync(boolean delete);

}
