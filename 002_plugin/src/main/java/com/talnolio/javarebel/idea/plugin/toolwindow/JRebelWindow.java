/*
 * Builds the JRebel tool window. The Modules tab is always shown. The Structure and Logging tabs
 * appear only when the default JRebel configuration sets the matching custom property to true, in
 * any letter case. The module and structure windows are stored in a map keyed by tab display name.
 * A content-manager listener uses that map to call setContext on a window when a selection event
 * with an add operation names its tab. The listener is registered before any content is added, so
 * events from the first additions already reach it.
 */
package com.talnolio.javarebel.idea.plugin.toolwindow;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManagerAdapter;
import com.intellij.ui.content.ContentManagerEvent;
import com.intellij.ui.content.impl.ContentImpl;
import com.talnolio.javarebel.idea.plugin.logger.LoggerPanel;
import com.talnolio.javarebel.idea.plugin.toolwindow.modulewindow.JRebelModuleWindow;
import com.talnolio.javarebel.idea.plugin.toolwindow.tree.JRebelStructWindow;
import com.talnolio.javarebel.idea.plugin.toolwindow.tree.ToolwindowContext;

import java.util.HashMap;
import java.util.Map;

import org.zeroturnaround.jrebel.client.config.JRebelConfiguration;

public class JRebelWindow implements ToolWindowFactory {

  /**
   * Keyed by tab display name, so two tabs with the same name would overwrite each other. Logging
   * has no entry, so it never gets a setContext call.
   */
  private Map<String, ToolwindowContext> map = new HashMap<String, ToolwindowContext>();

  public void createToolWindowContent(Project project, ToolWindow toolWindow) {
    JRebelModuleWindow moduleWindow = new JRebelModuleWindow(project);
    JRebelStructWindow structWindow = new JRebelStructWindow(project);
    
    Content modules = new ContentImpl(moduleWindow.getPanel(), "Modules", true);
    Content struct = new ContentImpl(structWindow.getPanel(), "Structure", true);

    LoggerPanel panel = new LoggerPanel(project);
    JBScrollPane pane = new JBScrollPane(panel);
    pane.setVerticalScrollBarPolicy(JBScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    pane.setHorizontalScrollBarPolicy(JBScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    // The logger panel scrolls vertically only. This tab passes false as the third ContentImpl
    // flag, where the Modules and Structure tabs pass true.
    Content logging = new ContentImpl(pane, "Logging", false);

    map.put(modules.getDisplayName(), moduleWindow);
    map.put(struct.getDisplayName(), structWindow);

    toolWindow.getContentManager().addContentManagerListener(new ContentManagerAdapter() {
      public void selectionChanged(ContentManagerEvent event) {
        // Only events whose operation is add are acted on; remove events are ignored.
        if (event.getOperation().equals(ContentManagerEvent.ContentOperation.add)) {
          ToolwindowContext context = map.get(event.getContent().getDisplayName());
          if (context != null) {
            context.setContext();
          }
        }
      }
    });

    toolWindow.setAutoHide(false);
    toolWindow.getContentManager().addContent(modules);

    // Comparing from the "true" constant side means a null property value simply reads as false
    // and leaves the tab out.
    String structBool = JRebelConfiguration.getDefault().getCustomProperty("rebel.intellij.structwindow");
    if ("true".equalsIgnoreCase(structBool)) {
      toolWindow.getContentManager().addContent(struct);
    }

    String log = JRebelConfiguration.getDefault().getCustomProperty("rebel.intellij.log");
    if ("true".equalsIgnoreCase(log)) {
      toolWindow.getContentManager().addContent(logging);
    }
  }

}
