// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Opens a file read-only in a window of its own.
 */
public class FileEditorManager {

  /**
   * A new one each call; IntelliJ keeps one per project.
   */
  public static FileEditorManager getInstance(Project project) {
    return new FileEditorManager();
  }

  public void openFile(VirtualFile file, boolean focusEditor) {
    String text;
    try {
      text = new String(Files.readAllBytes(file.getIoFile().toPath()), StandardCharsets.UTF_8);
    } catch (IOException e) {
      text = e.toString();
    }
    JTextArea area = new JTextArea(text, 30, 100);
    area.setEditable(false);
    JFrame editor = new JFrame(file.getName());
    editor.add(new JScrollPane(area));
    editor.pack();
    editor.setVisible(true);
    if (focusEditor) {
      editor.toFront();
    }
  }
}
