// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.impl.IdeFrameImpl;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

public class WindowManager {

  private static final WindowManager INSTANCE = new WindowManager();

  private final Map<Project, IdeFrameImpl> frames = new HashMap<Project, IdeFrameImpl>();

  public static WindowManager getInstance() {
    return INSTANCE;
  }

  /** Called by the host when it shows a project's frame. */
  public synchronized void setFrame(Project project, IdeFrameImpl frame) {
    frames.put(project, frame);
  }

  public synchronized JFrame getFrame(Project project) {
    return frames.get(project);
  }

  public synchronized IdeFrame getIdeFrame(Project project) {
    return frames.get(project);
  }

  /** The first frame on screen, or null when there is none. */
  public synchronized JFrame findVisibleFrame() {
    for (IdeFrameImpl frame : frames.values()) {
      if (frame.isVisible()) {
        return frame;
      }
    }
    return null;
  }
}
