// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.openapi.options.newEditor;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurableGroup;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.WindowManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The settings dialog: the pages of the groups listed on the left, the selected page on the
 * right, OK, Apply and Cancel below.
 */
public class OptionsEditorDialog implements OptionsEditor {

  private final JDialog dialog;
  private final List<Configurable> configurables = new ArrayList<Configurable>();
  private final JList list;
  private final JPanel page = new JPanel(new BorderLayout());
  private Configurable selected;

  public OptionsEditorDialog(Project project, ConfigurableGroup[] groups, String preselectedDisplayName) {
    // Not modal, unlike IntelliJ's settings dialog; show() returns at once.
    dialog = new JDialog(project != null ? WindowManager.getInstance().getFrame(project) : null, "Settings", false);
    List<String> names = new ArrayList<String>();
    for (ConfigurableGroup group : groups) {
      for (Configurable configurable : group.getConfigurables()) {
        configurables.add(configurable);
        names.add(configurable.getDisplayName());
      }
    }
    list = new JList(names.toArray());
    list.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting() && list.getSelectedIndex() >= 0) {
          show(configurables.get(list.getSelectedIndex()));
        }
      }
    });
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(button("OK", true));
    buttons.add(button("Apply", false));
    JButton cancel = new JButton("Cancel");
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        close();
      }
    });
    buttons.add(cancel);
    // room for pages whose wrapped text asks for little before it is laid out
    dialog.setMinimumSize(new Dimension(720, 480));
    dialog.add(new JScrollPane(list), BorderLayout.WEST);
    dialog.add(page, BorderLayout.CENTER);
    dialog.add(buttons, BorderLayout.SOUTH);
    if (preselectedDisplayName != null && names.contains(preselectedDisplayName)) {
      list.setSelectedIndex(names.indexOf(preselectedDisplayName));
    }
  }

  private JButton button(String text, final boolean close) {
    JButton button = new JButton(text);
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          // Only the shown page is applied; IntelliJ applies every modified page.
          if (selected != null && selected.isModified()) {
            selected.apply();
          }
          if (close) {
            close();
          }
        } catch (ConfigurationException ex) {
          JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Settings", JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    return button;
  }

  private void show(Configurable configurable) {
    if (configurable == selected) {
      return;
    }
    // Unapplied edits of the page left are dropped; IntelliJ keeps them until OK or Cancel.
    if (selected != null) {
      selected.disposeUIResources();
    }
    selected = configurable;
    page.removeAll();
    page.add(configurable.createComponent(), BorderLayout.CENTER);
    configurable.reset();
    page.revalidate();
    page.repaint();
    dialog.pack();
  }

  private void close() {
    if (selected != null) {
      selected.disposeUIResources();
    }
    dialog.dispose();
  }

  public void select(Configurable configurable) {
    int index = configurables.indexOf(configurable);
    if (index >= 0) {
      list.setSelectedIndex(index);
    }
  }

  public Container getContentPane() {
    return dialog.getContentPane();
  }

  public Object getData(String dataId) {
    return KEY.getName().equals(dataId) ? this : null;
  }

  public void show() {
    dialog.pack();
    dialog.setLocationRelativeTo(dialog.getOwner());
    dialog.setVisible(true);
  }
}
