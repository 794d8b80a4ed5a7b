/*
 * Form that lets the user pick which domains of a detected server to set up and which JRE they run
 * with. State lives in the shared WizardData: its data listener rebuilds the domain checkboxes and
 * resets the JRE field when domains change, and it updates the headings when the server changes.
 * Every edit to the JRE field, a domain box, the shared-JRE box or the domain combo ends in
 * notifyListeners, which tells registered listeners and refreshes the JRE error icon. isReady
 * reports whether the current choices are complete.
 */
package com.talnolio.javarebel.idea.plugin.external;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.talnolio.javarebel.idea.plugin.JRebelFileChooser;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;
import com.talnolio.serversetup.ide.Domain;
import com.talnolio.serversetup.investigator.dsl.ContainerInfo;
import com.talnolio.serversetup.investigator.dsl.exceptions.ServerSetupDSLException;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.event.DocumentEvent;

import org.zeroturnaround.common.jvm.JavaExeJVM;
import org.zeroturnaround.common.jvm.JavaHomeJVM;
import org.zeroturnaround.common.jvm.JavaVM;

public class ChooseDomainForm {

  /**
   * Shown beside the JRE label when the field's path does not resolve to a usable JVM.
   */
  private static final Icon ERROR_ICON = IconLoader.findIcon("/general/balloonError.png");

  private static Log log = LoggerManager.getInstance().getLogger("Intellij UI");
  /**
   * Empty border in pixels, applied to all four sides of the root panel.
   */
  private static final int BORDER_DIST = 10;
  private final Project project;
  private final WizardData data;

  private JPanel domainPanel;
  private JPanel rootComponent;
  private JLabel serverName;
  private JLabel selectDomainsLabel;

  private JCheckBox sharedJRECheckBox;
  private JComboBox domainCombo;
  private JScrollPane domainScrollPane;
  private JLabel jreLabel;
  private TextFieldWithBrowseButton javaField;
  /**
   * Each is called with a null event on every change, in the order it was added.
   */
  private LinkedList<ActionListener> listeners = new LinkedList<ActionListener>();

  public ChooseDomainForm(Project project, final WizardData data) {
    // Must run first: it creates every Swing field that the following lines configure.
    $$$setupUI$$$();
    this.rootComponent.setBorder(BorderFactory.createEmptyBorder(BORDER_DIST,BORDER_DIST,BORDER_DIST,BORDER_DIST));
    // Hidden until domains arrive and the shared-JRE box is cleared.
    this.domainCombo.setVisible(false);
    this.domainCombo.setRenderer(getDomainComboRenderer());
    this.domainCombo.addActionListener(getDomainComboListener());
    // Shared mode is the starting state, so isReady checks the text field rather than per-domain
    // JREs.
    this.sharedJRECheckBox.setSelected(true);
    // Replaces the designer layout so each domain checkbox takes a full row.
    this.domainPanel.setLayout(new GridLayout(0,1));

    this.data = data;
    this.project = project;
    this.javaField.addActionListener(createBrowseButtonAction());

    data.getDomains();

    // Typing and programmatic setText both fire this, so filling the field from the combo or a
    // domain change also triggers notification.
    this.javaField.getTextField().getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(DocumentEvent e) {
        notifyListeners();
      }
    });
    data.addDataListener(getDataListener());

    sharedJRECheckBox.addActionListener(getSharedJreListener());
  }

  /**
   * A path that does not exist or cannot become a JVM, or a home directory that JavaHomeJVM
   * reports invalid, gets the error icon; an existing executable file is accepted as it is.
   */
  private void applyIcon() {
    JavaVM java = textToJava();
    if (java == null) { jreLabel.setIcon(ERROR_ICON); }
    else if (java instanceof JavaHomeJVM) {
      final JavaHomeJVM jvm = (JavaHomeJVM) java;
      if (!jvm.isValid()) {
        jreLabel.setIcon(ERROR_ICON);
      }
      else {
        jreLabel.setIcon(null);
      }
    } else
    jreLabel.setIcon(null);
    }


  private DataListener getDataListener() {
   return new DataListener() {
      @Override
      public void onDomainChange(List<Domain> domains) {
        // The JRE field is seeded from the first domain's JVM, or from the system JVM when the
        // list is empty; this runs before non-real domains are filtered out.
        if (domains.size() > 0) {
          JavaVM domainJava = data.getJava(domains.get(0));
          javaField.setText(WizUtil.getPathBasedOnImpl(domainJava));
        }
        else {
          javaField.setText(WizUtil.getPathBasedOnImpl(WizUtil.getSystemJava()));
        }
        domainPanel.removeAll();
        // Removes entries in place from the list passed in, so the checks below see only real
        // domains.
        clearServers(domains);
        if (domains.size() > 0) {
          domainCombo.setVisible(!sharedJRECheckBox.isSelected());
          domainCombo.setModel(new DefaultComboBoxModel(domains.toArray(new Domain[domains.size()])));
          // With a single domain there is nothing to share, so the box is hidden and the combo
          // stays hidden too.
          sharedJRECheckBox.setVisible(domains.size() > 1);
          domainCombo.setVisible(!sharedJRECheckBox.isSelected() && domains.size() > 1);

          for (final Domain domain : domains) {
            try {
              boolean isJRebelEnabled = WizUtil.isJRebelEnabled(domain);
              // Domains that already have JRebel are deselected in the data and shown as a
              // disabled "(JRebel)" box, so they cannot be chosen again.
              if (isJRebelEnabled) {
                data.setSelected(domain, false);
              }
              final JCheckBox box = new JCheckBox(domain.location.getName() + " " + (isJRebelEnabled ? "(JRebel)" : ""));
              domainPanel.add(box);
              box.setEnabled(!isJRebelEnabled);
              box.setSelected(data.isDomainSelected(domain));
              box.addActionListener(getDomainEnabledListener(box, domain));
            } catch (ServerSetupDSLException e) {
              JCheckBox box = new JCheckBox(domain.location.getName() + " (Invalid domain)");
              box.setSelected(false);
              box.setEnabled(false);
              data.setSelected(domain, false);
              domainPanel.add(box);
            }
          }

        } else {
          // For an empty list the page falls back to shared mode with both controls hidden,
          // showing a message that names the server type.
          JLabel label = new JLabel("No domains detected for this " + data.getInfo().getType().displayName() +" instance");
          domainPanel.add(label);
          domainCombo.setVisible(false);
          sharedJRECheckBox.setVisible(false);
          sharedJRECheckBox.setSelected(true);
        }
        // Rows were added after the last layout pass; without this the new checkboxes may not
        // appear.
        domainPanel.revalidate();
      }

      private void clearServers(List<Domain> domains) {
        for (Iterator<Domain> it = domains.iterator(); it.hasNext();) {
          Domain d = it.next();
          if (!d.isRealDomain()) {
            it.remove();
          }
        }
      }

      @Override
      public void onServerChange(ContainerInfo info) {
        // A null server shows placeholder text and a generic "server" in the heading.
        if (info != null) {
          serverName.setText(info.getType().displayName() + " " + info.getVersion().versionAsString());
          selectDomainsLabel.setText(compose(info.getType().displayName()));
        }
        else {
          serverName.setText("No server selected");
          selectDomainsLabel.setText(compose("server"));
        }
      }

      private String compose(String server) {
        return "Select domains and let JRebel know which JRE the " + server + " runs with";
      }

      public ActionListener getDomainEnabledListener(final JCheckBox box, final Domain domain) {
        return new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            // Stores the box state in the data before notifying, so isReady sees the new
            // selection.
            data.setSelected(domain, box.isSelected());
            notifyListeners();
          }
        };
      }

    };
  }

  public void addListener(ActionListener onchange) {
    listeners.add(onchange);
  }

  public void notifyListeners() {
    for (ActionListener listener : listeners) {
      // Listeners get a null event, so they must not read it.
      listener.actionPerformed(null);
    }
    applyIcon();
  }


  private void createUIComponents() {
    this.domainScrollPane = new JBScrollPane();
    this.domainScrollPane.setBorder(BorderFactory.createEmptyBorder());
    }

  public JCheckBox getSharedJRECheckBox() {
    return sharedJRECheckBox;
  }

  public JComboBox getDomainCombo() {
    return domainCombo;
  }

  public JTextField getJreField() {
    return this.javaField.getTextField();
  }

  /**
   * Opens the chooser at the current JVM, or at the system JVM when the text is not a usable path:
   * a home directory through its URI, an executable through a file URL of its path. The descriptor
   * allows choosing one file or folder; the choice is written into the text field and onUpdate
   * notifies listeners. Any failure, including a malformed URL, is only logged.
   */
  private ActionListener createBrowseButtonAction() {
    return new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        JavaVM file = ChooseDomainForm.this.textToJava();
        if (file == null) {
          file = WizUtil.getSystemJava();
        }
        VirtualFile f = null;
        try {
          URL url;
          if (file instanceof JavaHomeJVM) {
            url = ((JavaHomeJVM) file).getJavaHome().toURI().toURL();
          } else {
            url = new URL("file://" + file.pathToJavaExe());
          }
          ActionListener onUpdate = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) { notifyListeners(); }
          };
          JRebelFileChooser.chooseFile(
                  new FileChooserDescriptor(true, true, false, false, false, false),
                  javaField.getTextField(),
                  onUpdate,
                  project,
                  VfsUtil.findFileByURL(url));
        }
        catch (Exception ex) { log.error(ex); }
      }
    };
  }

  /**
   * A directory becomes a JavaHomeJVM and a regular file a JavaExeJVM, both given the system temp
   * directory; an existing JDK folder yields a JavaHomeJVM and its bin/java file a JavaExeJVM. A
   * path that does not exist, or any exception while building the JVM, gives null.
   */
  public JavaVM textToJava()  {
    try {
      File file = new File(javaField.getText());
      if (!file.exists()) {
        return null;
      } else {
        JavaVM javaVM;
        if (file.isDirectory()) {
          javaVM = new JavaHomeJVM(file,new File(System.getProperty("java.io.tmpdir")));
        } else {
          javaVM = new JavaExeJVM(javaField.getText(),new File(System.getProperty("java.io.tmpdir")));
        }
        return javaVM;
      }

    } catch (Exception e) {
      return null;
    }
  }

  public JComponent getRootComponent() {
    return rootComponent;
  }

  /**
   * Fails when a domain-based server has no enabled domain or the JRE text is empty. In per-domain
   * mode each enabled domain's stored JVM must be valid if it is a JavaHomeJVM, while other kinds
   * and null pass. In shared mode the text must resolve to a JVM, and a home directory must also
   * be valid.
   */
  public boolean isReady() {
    if ((data.getInfo().getType().isDomainBased() && data.getEnabledDomains().isEmpty())) {
      return false;
    }
    if ((javaField.getText().isEmpty())) {
      return false;
    }
    if (!getSharedJRECheckBox().isSelected()) {
      for (Domain domain : data.getEnabledDomains()) {
        JavaVM vm = data.getJava(domain);
        if (vm instanceof JavaHomeJVM) {
          if (!((JavaHomeJVM) vm).isValid()) {
            return false;
          }
        }
      }
    } else {
      JavaVM vm = textToJava();
      if (vm == null) {
        return false;
      }
      if (vm instanceof JavaHomeJVM) {
        if (!((JavaHomeJVM) vm).isValid()) {
          return false;
        }
      }
    }
    return true;
  }

  public ActionListener getSharedJreListener() {
    return new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Clearing the shared box shows the combo and switches the data to one JRE per domain;
        // checking it hides the combo again.
        domainCombo.setVisible(!sharedJRECheckBox.isSelected());
        data.setJrePerDomain(!sharedJRECheckBox.isSelected());
        notifyListeners();
      }
    };
  }

  public ListCellRenderer getDomainComboRenderer() {
    return new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The combo model is filled with Domain objects in onDomainChange; each is shown by its
        // location's file name.
        Domain domain = (Domain) value;
        value = domain.location.getName();
        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      }
    };
  }

  public ActionListener getDomainComboListener() {
    return new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Copies the chosen domain's JRE into the text field: a home directory's canonical path,
        // or its absolute path if that lookup fails, or else the executable path. A domain with no
        // JRE leaves the text unchanged, but listeners are still notified.
        if (domainCombo.getSelectedItem() instanceof Domain) {
          JavaVM jre = data.getJava((Domain) domainCombo.getSelectedItem());
          if (jre != null) {
            if (jre instanceof JavaHomeJVM) {
              try {
                javaField.setText(((JavaHomeJVM) jre).getJavaHome().getCanonicalPath());
              }
              catch (IOException e1) {
                log.error(e1);
                javaField.setText(((JavaHomeJVM) jre).getJavaHome().getAbsolutePath());
              }
            }
            else {
              javaField.setText(jre.pathToJavaExe());
            }
          }
          notifyListeners();
        }
      }
    };
  }

  /**
   * Builds the form's component tree.
   */
  private void $$$setupUI$$$() {
    // Creates the bordered scroll pane before it is placed in the grid below.
    createUIComponents();
    final JPanel rootPanel = new JPanel();
    this.rootComponent = rootPanel;
    // Six-by-six grid: server name in row 0, heading in row 1, domain list in row 2, shared box
    // and combo in row 3, JRE label and field in row 4, and a growing spacer in row 5 that keeps
    // the rest at the top.
    rootPanel.setLayout(new GridLayoutManager(6, 6, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final Spacer spacer = new Spacer();
    rootPanel.add(spacer, new GridConstraints(5, 2, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    final JLabel selectLabel = new JLabel();
    this.selectDomainsLabel = selectLabel;
    Font selectFont = selectLabel.getFont();
    // Style 1 is Font.BOLD.
    Font selectBoldFont = new Font(selectFont.getName(), 1, selectFont.getSize());
    selectLabel.setFont(selectBoldFont);
    selectLabel.setText("Select domains and let JRebel know which JRE the server runs with");
    rootPanel.add(selectLabel, new GridConstraints(1, 0, 1, 4, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel serverLabel = new JLabel();
    this.serverName = serverLabel;
    Font serverFont = serverLabel.getFont();
    Font serverBoldFont = new Font(serverFont.getName(), 1, serverFont.getSize());
    serverLabel.setFont(serverBoldFont);
    serverLabel.setText("Label");
    rootPanel.add(serverLabel, new GridConstraints(0, 0, 1, 5, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JCheckBox sharedBox = new JCheckBox();
    this.sharedJRECheckBox = sharedBox;
    sharedBox.setText("Domains share JRE");
    rootPanel.add(sharedBox, new GridConstraints(3, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JComboBox comboBox = new JComboBox();
    this.domainCombo = comboBox;
    rootPanel.add(comboBox, new GridConstraints(3, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JScrollPane scrollPane = this.domainScrollPane;
    // Horizontal policy 7 lets the list shrink, grow and claim extra width, vertical policy 3 lets
    // it shrink and grow, and the maximum size caps its height at 100 pixels with no width limit.
    rootPanel.add(scrollPane, new GridConstraints(2, 0, 1, 6, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 7, 3, null, null, new Dimension(-1, 100)));
    // Replaces the empty border set in createUIComponents with an untitled etched frame.
    scrollPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), null, 0, 0, null, null));
    final JPanel listPanel = new JPanel();
    this.domainPanel = listPanel;
    // This one-cell layout is replaced by a single-column GridLayout in the constructor.
    listPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    scrollPane.setViewportView(listPanel);
    final JLabel jreTextLabel = new JLabel();
    this.jreLabel = jreTextLabel;
    jreTextLabel.setText("JRE:");
    rootPanel.add(jreTextLabel, new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final TextFieldWithBrowseButton browseField = new TextFieldWithBrowseButton();
    this.javaField = browseField;
    rootPanel.add(browseField, new GridConstraints(4, 2, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 3, 3, null, null, null));
  }

  /**
   * Returns the same panel as getRootComponent.
   */
  public JComponent $$$getRootComponent$$$() {
    return rootComponent;
  }
}
