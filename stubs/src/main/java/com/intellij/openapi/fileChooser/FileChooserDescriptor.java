// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.fileChooser;

public class FileChooserDescriptor {

  private final boolean chooseFiles;
  private final boolean chooseFolders;
  private final boolean chooseMultiple;

  public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders, boolean chooseJars,
                               boolean chooseJarsAsFiles, boolean chooseJarContents, boolean chooseMultiple) {
    // Jar contents ignored; IntelliJ can browse inside jars.
    this.chooseFiles = chooseFiles || chooseJars || chooseJarsAsFiles;
    this.chooseFolders = chooseFolders;
    this.chooseMultiple = chooseMultiple;
  }

  public boolean isChooseFiles() {
    return chooseFiles;
  }

  public boolean isChooseFolders() {
    return chooseFolders;
  }

  public boolean getChooseMultiple() {
    return chooseMultiple;
  }
}
