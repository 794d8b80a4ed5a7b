package com.talnolio.javarebel.idea.plugin.external;

import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBList;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;
import com.talnolio.serversetup.ide.Domain;
import com.talnolio.serversetup.ide.SimpleUpdater;
import com.talnolio.serversetup.investigator.dsl.ContainerInfo;
import com.talnolio.serversetup.investigator.dsl.exceptions.ServerSetupDSLException;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DisableJRebelForm {
  private final WizardData data;
  private static Log log = LoggerManager.getInstance().getLogger("Intellij UI");
  private JPanel rootComponent;
  private JLabel serverLabel;
  private JList list1;
  private JButton disableButton;
  private JLabel selectServersLabel;
  private JLabel descriptionLabel;
  private JScrollPane scrollPane;
  private JButton disableServerButton;
  private Project project;

  public DisableJRebelForm(WizardData data, Project project) {
    this.project = project;
    this.data = data;
    $$$setupUI$$$();
    data.addDataListener(new DataListener() {

      public void onDomainChange(List<Domain> domains) {
        domains = getJRebelDomains(domains);
        list1.setListData(domains.toArray(new Domain[domains.size()]));
      }

      public void onServerChange(ContainerInfo info) {
        scrollPane.setVisible(info.getType().isDomainBased());
        disableServerButton.setVisible(!info.getType().isDomainBased());
        disableButton.setVisible(info.getType().isDomainBased());
        if (!info.getType().isDomainBased()) {
          descriptionLabel.setText("JRebel is already enabled on this " + info.getType().displayName() + ". Would you like to disable it?");
          disableButton.setEnabled(true);
          try {
            selectServersLabel.setText(info.getRoot().getCanonicalPath());
          } catch (IOException e) {
            log.error(e);
          }
        } else {
          int size = getJRebelDomains(data.getDomains()).size();
          descriptionLabel.setText("JRebel is enabled on this " + info.getType().displayName() + " for " + size + " domain" + (size > 1 ? "s" : "") + ". Would you like to disable any?");
          disableButton.setEnabled(false);
          selectServersLabel.setText("Select domains to disable.");
        }
        serverLabel.setText(info.getType().displayName() + " " + info.getVersion().versionAsString());
      }
    });
    disableButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        SimpleUpdater updater = new SimpleUpdater();
        for (Domain domain : getSelectedDomains()) {
          updater.undoChanges(WizUtil.getBackups(domain, project));
        }
        // The page and the wizard's buttons follow what is left enabled.
        DisableJRebelForm.this.data.notifyDomainListeners();
      }
    });
    disableServerButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        SimpleUpdater updater = new SimpleUpdater();
        updater.undoChanges(WizUtil.getBackups(DisableJRebelForm.this.data.getDomains().get(0), project));
        DisableJRebelForm.this.data.notifyDomainListeners();
      }
    });
    disableButton.setEnabled(false);
    disableServerButton.setEnabled(true);
  }

  public JPanel getRootComponent() {
    return rootComponent;
  }

  private void createUIComponents() {
    list1 = new JBList(data.getDomains());
    list1.setCellRenderer(getCellRenderer());
    list1.addListSelectionListener(getListListener());

  }

  public ListCellRenderer getCellRenderer() {
    return new DefaultListCellRenderer() {
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        if (value instanceof Domain) {
          Domain domain = (Domain) value;
          if (domain.isRealDomain()) {
            value = domain.getLocation().getName();
          } else {
            value = domain.getInfo().getRoot();
          }
        }
        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      }
    };
  }

  public List<Domain> getJRebelDomains(List<Domain> list) {
    LinkedList<Domain> domains = new LinkedList<Domain>();
    for (Domain domain : list) {
      try {
        if (WizUtil.isJRebelEnabled(domain) && containsBackups(domain)) {
          domains.add(domain);
        }
      } catch (ServerSetupDSLException e) {
        log.debug(e);
      }
    }
    return domains;
  }

  private boolean containsBackups(Domain domain) {
    return WizUtil.getBackups(domain, project).size() > 0;
  }

  public ListSelectionListener getListListener() {
    return new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        disableButton.setEnabled(getSelectedDomains().size() > 0);
      }
    };
  }

  public LinkedList<Domain> getSelectedDomains() {
    LinkedList<Domain> domains = new LinkedList<Domain>();
    for (Object domain : list1.getSelectedValues()) {
      domains.add((Domain) domain);
    }
    return domains;
  }

  /**
   * Method generated by IntelliJ IDEA GUI Designer
   * >>> IMPORTANT!! <<<
   * DO NOT edit this method OR call it in your code!
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    createUIComponents();
    final JPanel panel1 = new JPanel();
    rootComponent = panel1;
    panel1.setLayout(new GridLayoutManager(7, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final JLabel label1 = new JLabel();
    serverLabel = label1;
    label1.setText("Label");
    panel1.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer1 = new Spacer();
    panel1.add(spacer1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    final Spacer spacer2 = new Spacer();
    panel1.add(spacer2, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    final JSeparator separator1 = new JSeparator();
    panel1.add(separator1, new GridConstraints(2, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JScrollPane scrollPane1 = new JScrollPane();
    scrollPane = scrollPane1;
    panel1.add(scrollPane1, new GridConstraints(4, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    scrollPane1.setViewportView(list1);
    final JLabel label2 = new JLabel();
    descriptionLabel = label2;
    label2.setText("JRebel is already enabled for this server on one or more domains.");
    panel1.add(label2, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JButton button1 = new JButton();
    disableButton = button1;
    button1.setText("Disable selected");
    panel1.add(button1, new GridConstraints(5, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel label3 = new JLabel();
    selectServersLabel = label3;
    label3.setText("Select servers to disable");
    panel1.add(label3, new GridConstraints(3, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JButton button2 = new JButton();
    disableServerButton = button2;
    button2.setText("Disable");
    panel1.add(button2, new GridConstraints(3, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return rootComponent;
  }
}
