package com.talnolio.serversetup.updater.modifiers;

import java.io.File;

/**
 * A planned change of one file. With no original the destination is a new file; with the original
 * equal to the destination it is a modification; with no text the destination is removed.
 */
public class ChangedFile {

  private final File originalFile;
  private final File destinationFile;
  private final String text;
  private final boolean executable;

  public ChangedFile(File originalFile, File destinationFile, String text, boolean executable) {
    this.originalFile = originalFile;
    this.destinationFile = destinationFile;
    this.text = text;
    this.executable = executable;
  }

  /**
   * The original equals the destination and there is no text.
   */
  public static ChangedFile removal(File file, boolean executable) {
    return new ChangedFile(file, file, null, executable);
  }

  /**
   * A new file, or a modification when the file exists already.
   */
  public static ChangedFile newOrModification(File file, String text, boolean executable) {
    // Whether the file exists is decided now, when the change is made, not when it is applied.
    return new ChangedFile(file.exists() ? file : null, file, text, executable);
  }

  public File getOriginalFile() {
    return originalFile;
  }

  public File getDestinationFile() {
    return destinationFile;
  }

  public String getText() {
    return text;
  }

  public boolean isExecutable() {
    return executable;
  }

  /**
   * Only null means removal. An empty text writes an empty file.
   */
  public boolean isRemoval() {
    return text == null;
  }

  @Override
  public String toString() {
    // Removal is checked first, because a removal also has an original file.
    return (isRemoval() ? "remove " : originalFile == null ? "create " : "change ") + destinationFile;
  }
}
