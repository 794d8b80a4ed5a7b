// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;

import java.util.List;

public interface PathChooserDialog {

  void choose(VirtualFile toSelect, Consumer<List<VirtualFile>> callback);
}
