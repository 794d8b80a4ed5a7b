// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.fileChooser.ex;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.PathChooserDialog;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;

/**
 * A Swing file chooser; the callback gets the chosen files, or an empty list on cancel.
 */
public class FileChooserDialogImpl implements PathChooserDialog {

  private final FileChooserDescriptor descriptor;
  private final Component parent;

  public FileChooserDialogImpl(FileChooserDescriptor descriptor, Project project) {
    this(descriptor, null, project);
  }

  public FileChooserDialogImpl(FileChooserDescriptor descriptor, Component parent, Project project) {
    this.descriptor = descriptor;
    this.parent = parent;
  }

  public void choose(VirtualFile toSelect, Consumer<List<VirtualFile>> callback) {
    JFileChooser chooser = new JFileChooser();
    if (descriptor.isChooseFolders()) {
      chooser.setFileSelectionMode(descriptor.isChooseFiles() ? JFileChooser.FILES_AND_DIRECTORIES : JFileChooser.DIRECTORIES_ONLY);
    }
    chooser.setMultiSelectionEnabled(descriptor.getChooseMultiple());
    if (toSelect != null) {
      chooser.setSelectedFile(toSelect.getIoFile());
    }
    List<VirtualFile> chosen = new ArrayList<VirtualFile>();
    if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
      File[] files = descriptor.getChooseMultiple() ? chooser.getSelectedFiles() : new File[] {chooser.getSelectedFile()};
      for (File f : files) {
        chosen.add(new VirtualFile(f));
      }
    }
    // Called on cancel too, with an empty list; IntelliJ calls it only when files were chosen.
    callback.consume(chosen);
  }
}
