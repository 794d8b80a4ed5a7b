package com.talnolio.javarebel.idea.plugin.settings;

import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ui.UIUtil;
import com.talnolio.javarebel.idea.plugin.Util;
import com.talnolio.javarebel.idea.plugin.activation.JRebelIntegration;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;
import com.talnolio.javarebel.idea.plugin.notifications.ActivationPopup;
import com.talnolio.javarebel.idea.plugin.settings.listeners.BrowseLicenseFileAction;
import com.talnolio.javarebel.idea.plugin.settings.listeners.LicenseCodeListener;
import com.talnolio.javarebel.idea.plugin.settings.listeners.RequestLicenseAction;
import com.talnolio.javarebel.idea.plugin.settings.misc.JHyperLabel;
import com.talnolio.javarebel.idea.plugin.settings.misc.TriggerAction;
import com.talnolio.javarebel.idea.plugin.settings.misc.TriggerBuffer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.zeroturnaround.common.Either;
import org.zeroturnaround.common.options.IOption;
import org.zeroturnaround.common.options.IValueChangedListener;
import org.zeroturnaround.javarebel.Licensing;
import org.zeroturnaround.jrebel.client.config.JRebelConfiguration;
import org.zeroturnaround.jrebel.client.stats.TimeAmount;

public class ActivationEditor {

  private static Log log = LoggerManager.getInstance().getLogger("Settings");

  public static final String LICENSE_LINK = "http://licensing.example/offline-registration/?source=intellij-config";

  // license activation
  private static final Font font = new Font("sansserif", Font.BOLD, 15);

  private static final int PREF_MYJREBEL = 2;
  private static final int PREF_FILE = 0;
  private static final int PREF_LICENSE_SERVER = 1;

  private static final int EDGE_PADDING = 15;

  public JPanel getRootComponent() {
    return rootComponent;
  }

  private JPanel rootComponent;

  private JTextPane licenseCodeText;
  private JTextField licenseUrl;
  private JLabel licenseServerExplanation;
  private JRadioButton pasteLicenseCodeFromRadioButton;
  private JRadioButton chooseLicenseFileFromRadioButton;
  private JRadioButton specifyLicenseServerAddressRadioButton;
  private JLabel applyForTheLicenseLink;
  private JButton okButton;
  private JButton applyButton;
  private JButton cancelButton;
  private JCheckBox useIDEProxySettingsCheckBox;
  private TextFieldWithBrowseButton fileField;
  private JScrollPane licenseTextScroll;
  private ButtonGroup group;

  private String lastLicenseCode;
  private LicenseCodeListener licenseCodeListener;
  private TriggerBuffer<Object> modifiedCallBuffer;
  private final IValueChangedListener<File> licenseFileListener = createLicenseFileListener();
  private final IValueChangedListener<String> licenseServerUrlListener = createLicenseServerUrlListener();
  private final IValueChangedListener<Boolean> proxyListener = getProxyListener();
  private ActionListener checkIfModifiedAction = new ActionListener() {
    @Override
    public void actionPerformed(final ActionEvent e) {
      modifiedCallBuffer.scheduleTrigger();
    }
  };
  private MouseListener checkIfModifiedOnClick = new MouseAdapter() {
    @Override
    public void mouseClicked(final MouseEvent e) {
      modifiedCallBuffer.scheduleTrigger();
    }
  };
  private DocumentListener checkModifiedOnEdit = new DocumentListener() {
    @Override
    public void insertUpdate(final DocumentEvent e) {
      modifiedCallBuffer.scheduleTrigger();
    }

    @Override
    public void removeUpdate(final DocumentEvent e) {
      modifiedCallBuffer.scheduleTrigger();
    }

    @Override
    public void changedUpdate(final DocumentEvent e) {
      modifiedCallBuffer.scheduleTrigger();
    }
  };

  public ActivationEditor(final ActionListener saveAction, final ActionListener applyAction, final ActionListener cancelAction) {
    $$$setupUI$$$();
    fileField.addActionListener(new BrowseLicenseFileAction(fileField.getTextField(), this));
    group.add(pasteLicenseCodeFromRadioButton);
    group.add(chooseLicenseFileFromRadioButton);
    group.add(specifyLicenseServerAddressRadioButton);
    pasteLicenseCodeFromRadioButton.setSelected(true);
    File licFile = JRebelConfiguration.getDefault().licenseFile().getValue();
    if (licFile != null && !licFile.equals(new File(""))) {
      initLicenseFileLocationFromProperties(true);
    }
    licenseUrl.setText(JRebelConfiguration.getDefault().licenseServerUrl().getValueOrDefault());
    licenseCodeListener = new LicenseCodeListener(licenseCodeText, getEvaluationHandler());
    new RequestLicenseAction();
    JRebelConfiguration conf = JRebelConfiguration.getDefault();
    conf.licenseFile().addValueChangedListener(licenseFileListener);
    conf.licenseServerUrl().addValueChangedListener(licenseServerUrlListener);
    okButton.addActionListener(saveAction);
    applyButton.addActionListener(applyAction);
    cancelButton.addActionListener(cancelAction);
    licenseCodeText.addMouseListener(getPasteAction());
    useIDEProxySettingsCheckBox.setSelected(conf.passProxySettings().getValueOrDefault());
    conf.passProxySettings().addValueChangedListener(proxyListener);
    GroupListener groupListener = new GroupListener();
    pasteLicenseCodeFromRadioButton.setActionCommand("code");
    chooseLicenseFileFromRadioButton.setActionCommand("file");
    specifyLicenseServerAddressRadioButton.setActionCommand("licenseserver");
    pasteLicenseCodeFromRadioButton.addActionListener(groupListener);
    chooseLicenseFileFromRadioButton.addActionListener(groupListener);
    specifyLicenseServerAddressRadioButton.addActionListener(groupListener);
    int pref = JRebelConfiguration.getDefault().preferredLicense().getValueOrDefault();
    groupListener.set(pref);
    setSelected(pref);
    modifiedCallBuffer = new TriggerBuffer<Object>(new TriggerAction<Object>() {
      @Override
      public void onTrigger(final Collection<Object> data) {
        checkModified();
      }
    }, TimeAmount.milliseconds(150));
    pasteLicenseCodeFromRadioButton.addActionListener(checkIfModifiedAction);
    chooseLicenseFileFromRadioButton.addActionListener(checkIfModifiedAction);
    specifyLicenseServerAddressRadioButton.addActionListener(checkIfModifiedAction);
    fileField.getTextField().addMouseListener(checkIfModifiedOnClick);
    licenseUrl.addMouseListener(checkIfModifiedOnClick);
    licenseCodeText.getDocument().addDocumentListener(checkModifiedOnEdit);
    licenseUrl.getDocument().addDocumentListener(checkModifiedOnEdit);
    fileField.getTextField().getDocument().addDocumentListener(checkModifiedOnEdit);
    licenseTextScroll.setBorder(UIUtil.getTextFieldBorder());
    modifiedCallBuffer.scheduleTrigger();
  }

  /**
   * Takes the editor's listeners off the shared configuration once its dialog is closed.
   */
  public void dispose() {
    JRebelConfiguration conf = JRebelConfiguration.getDefault();
    conf.licenseFile().removeValueChangedListener(licenseFileListener);
    conf.licenseServerUrl().removeValueChangedListener(licenseServerUrlListener);
    conf.passProxySettings().removeValueChangedListener(proxyListener);
  }

  private void checkModified() {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        applyButton.setEnabled(isModified());
      }
    });
  }

  public void setSelected(final int index) {
    switch (index) {
      case ActivationEditor.PREF_FILE:
        chooseLicenseFileFromRadioButton.setSelected(true);
        break;
      case ActivationEditor.PREF_LICENSE_SERVER:
        specifyLicenseServerAddressRadioButton.setSelected(true);
        break;
      case ActivationEditor.PREF_MYJREBEL:
        pasteLicenseCodeFromRadioButton.setSelected(true);
        break;
    }
  }

  public void saveIfModified() {
    if (isModified()) {
      save();
    }
  }

  public IValueChangedListener<Boolean> getProxyListener() {
    return new IValueChangedListener<Boolean>() {

      @Override
      public void valueChanged(final IOption<Boolean> option) {
        if (option.getValue()) {
          LicenseServerUtils.enableProxy();
        } else {
          LicenseServerUtils.disableProxy();
        }
      }

    };
  }

  public ActionListener getEvaluationHandler() {
    return new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        JRebelConfiguration.getDefault().preferredLicense().setValue(PREF_FILE);
        setSelected(PREF_FILE);
        if (e.getActionCommand() != null) {
          fileField.setText(e.getActionCommand());
          JRebelConfiguration.getDefault().licenseFile().setValue(new File(e.getActionCommand()));
        }
      }

    };
  }

  private class GroupListener implements ActionListener {

    @Override
    public void actionPerformed(final ActionEvent e) {
      if ("code".equals(e.getActionCommand())) {
        set(PREF_MYJREBEL);
      }
      if ("file".equals(e.getActionCommand())) {
        set(PREF_FILE);
      }
      if ("licenseserver".equals(e.getActionCommand())) {
        set(PREF_LICENSE_SERVER);
      }
    }

    public void set(final int index) {
      licenseCodeText.setEnabled(PREF_MYJREBEL == index);
      fileField.setEnabled(PREF_FILE == index);
      licenseUrl.setEnabled(PREF_LICENSE_SERVER == index);
      useIDEProxySettingsCheckBox.setEnabled(PREF_LICENSE_SERVER == index);
    }

  }

  private IValueChangedListener<String> createLicenseServerUrlListener() {
    return new IValueChangedListener<String>() {

      @Override
      public void valueChanged(final IOption<String> option) {
        Either<String, Licensing.SDKLicenseInfo> result = JRebelIntegration.getInstance().getLicensing().activateLicenseToken(option.getValue());
        new ActivationPopup(result).show();

        if (result.isRight() && !result.getRight().isValid()) {
          LicenseCheck.getInstance().forget();
        }
        refreshSettingPanel();

      }
    };
  }

  private void refreshSettingPanel() {
    ConfigurationAdapter adapter = ConfigurationAdapter.getInstance();
    if (adapter != null) {
      adapter.runInEDTAfterSave(new Runnable() {
        @Override
        public void run() {
          JRebelSettingsComponent.getInstance().refresh();
        }
      });
    }
  }

  private IValueChangedListener<File> createLicenseFileListener() {
    return new IValueChangedListener<File>() {

      @Override
      public void valueChanged(final IOption<File> option) {
        if (option.getValue() != null) {
          Either<String, Licensing.SDKLicenseInfo> result = JRebelIntegration.getInstance().getLicensing().activateLicenseFile(option.getValue());
          new ActivationPopup(result).show();

          if (result.isRight() && !result.getRight().isValid()) {
            LicenseCheck.getInstance().forget();
          }
        }
        refreshSettingPanel();
      }
    };
  }

  public boolean isModified() {
    JRebelConfiguration conf = JRebelConfiguration.getDefault();
    if (conf.preferredLicense().getValue() != getChosenPreferredLicense()) {
      return true;
    }
    if (!Util.equals(conf.licenseServerUrl().getValue(), getLicenseURL())) {
      return true;
    }
    if (!conf.passProxySettings().getValueOrDefault().equals(useIDEProxySettingsCheckBox.isSelected())) {
      return true;
    }
    if (((conf.licenseFile().getValue() == null) && fileField.getText().isEmpty()) || Util.equals(conf.licenseFile().getValue(), new File(fileField.getText()))) {
      if (licenseCodeText.getText().isEmpty() || licenseCodeText.getText().equals(lastLicenseCode)) {
        return false;
      }
    }
    return true;
  }

  private int getChosenPreferredLicense() {
    if (chooseLicenseFileFromRadioButton.isSelected()) {
      return PREF_FILE;
    } else if (specifyLicenseServerAddressRadioButton.isSelected()) {
      return PREF_LICENSE_SERVER;
    } else {
      return PREF_MYJREBEL;
    }
  }

  public void save() {
    JRebelConfiguration conf = JRebelConfiguration.getDefault();
    conf.preferredLicense().setValue(getChosenPreferredLicense());

    if (specifyLicenseServerAddressRadioButton.isSelected()) {
      if (!Util.equals(getLicenseURL(), conf.licenseServerUrl().getValue())) {
        conf.licenseServerUrl().setValue(getLicenseURL());
      }
    } else {
      conf.licenseServerUrl().setValue(null);
    }
    if (pasteLicenseCodeFromRadioButton.isSelected()) {
      if (!licenseCodeText.getText().isEmpty()) {
        lastLicenseCode = licenseCodeText.getText();
        licenseCodeListener.activate();
      }
    }
    if (!conf.passProxySettings().getValueOrDefault().equals(useIDEProxySettingsCheckBox.isSelected())) {
      conf.passProxySettings().setValue(useIDEProxySettingsCheckBox.isSelected());
    }

    if (chooseLicenseFileFromRadioButton.isSelected()) {
      if (!Util.equals(new File(fileField.getText()), conf.licenseFile().getValue())) {
        if (fileField.getText().trim().isEmpty()) {
          conf.licenseFile().setValue(null);
        } else {
          File file = new File(fileField.getText());
          conf.licenseFile().setValue(file);
        }
      }
    } else {
      conf.licenseFile().setValue(null);
    }
    modifiedCallBuffer.scheduleTrigger();
  }

  /**
   * Return null if textfield doesn't have any String in it
   */
  private String getLicenseURL() {
    if (licenseUrl.getText().trim().isEmpty()) {
      return null;
    } else {
      return licenseUrl.getText().trim();
    }
  }

  public void reset() {
    try {
      initLicenseFileLocationFromProperties(false);
    } catch (NullPointerException e) {
      fileField.setText("");
    }
    licenseUrl.setText(JRebelConfiguration.getDefault().licenseServerUrl().getValueOrDefault());
  }

  private void initLicenseFileLocationFromProperties(final boolean warnOnError) {
    File licFile = JRebelConfiguration.getDefault().licenseFile().getValue();
    if (licFile != null) {
      if (licFile.isDirectory() || (!licFile.getAbsolutePath().endsWith(".lic"))) {
        if (warnOnError) {
          log.warn("License file location invalid: " + licFile.getAbsolutePath());
          log.warn("License file ignored.");
        }
        fileField.setText("");
      } else {
        fileField.setText(licFile.getAbsolutePath());
      }
    } else {
      fileField.setText("");
    }
  }

  private MouseListener getPasteAction() {
    return new MouseAdapter() {
      @Override
      public void mouseClicked(final MouseEvent e) {
        if (!pasteLicenseCodeFromRadioButton.isSelected()) {
          return;
        }
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable contents = clipboard.getContents(null);
        boolean hasTransferableText = (contents != null) && contents.isDataFlavorSupported(DataFlavor.stringFlavor);
        if (hasTransferableText) {
          try {
            String result = (String) contents.getTransferData(DataFlavor.stringFlavor);
            licenseCodeText.setText(result);
          } catch (UnsupportedFlavorException ex) {
            log.error(ex);
          } catch (IOException ex) {
            log.error(ex);
          }
        }
      }
    };
  }

  private void createUIComponents() {
    // Components that the form layout expects to be created beforehand
    group = new ButtonGroup();
    licenseServerExplanation = new JHyperLabel("Read more about the License Server", "http://licensing.example/download/license-server/");
    applyForTheLicenseLink = new JHyperLabel("Apply for the license at JRebel website", LICENSE_LINK);

    rootComponent = new JPanel();
    rootComponent.setBorder(new EmptyBorder(EDGE_PADDING, EDGE_PADDING, EDGE_PADDING, EDGE_PADDING));
    licenseTextScroll = new JBScrollPane();
    licenseCodeText = new LicenseCodeTextArea(licenseTextScroll);
  }

  /**
   * Method generated by IntelliJ IDEA GUI Designer >>> IMPORTANT!! <<< DO NOT edit this method OR call it in your
   * code!
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    createUIComponents();
    final JPanel root;
    root = rootComponent;
    root.setLayout(new GridLayoutManager(6, 5, new Insets(0, 0, 0, 0), -1, -1, false, false));
    rootComponent.setPreferredSize(new Dimension(480, 450));
    final JPanel panel;
    panel = new JPanel();
    panel.setLayout(new GridLayoutManager(12, 7, new Insets(0, 0, 0, 0), -1, -1, false, false));
    Font panelFont = panel.getFont();
    panel.setFont(new Font(panelFont.getName(), panelFont.getStyle(), 20));
    root.add(panel, new GridConstraints(5, 0, 1, 5, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
        GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0
        | 2));
    Border panelBorder = BorderFactory.createEmptyBorder();
    Font titleBaseFont = panel.getFont();
    Color titleColor = SystemColor.activeCaptionBorder;
    panel.setBorder(BorderFactory.createTitledBorder(panelBorder, null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
        new Font(titleBaseFont.getName(), Font.BOLD, 11), titleColor));
    final JScrollPane scroll;
    scroll = licenseTextScroll;
    panel.add(scroll, new GridConstraints(1, 0, 1, 7, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
        GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(-1, 50), null, 0 | 2));
    Border scrollInnerBorder = BorderFactory.createEmptyBorder();
    Border scrollBorder = BorderFactory.createTitledBorder(scrollInnerBorder, null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null);
    scroll.setBorder(scrollBorder);
    final JTextPane codeText;
    codeText = licenseCodeText;
    Font codeFont = codeText.getFont();
    codeText.setFont(new Font("Monospaced", codeFont.getStyle(), 11));
    codeText.putClientProperty("html.disable", Boolean.TRUE);
    scroll.setViewportView(codeText);
    final JRadioButton pasteButton;
    pasteButton = new JRadioButton();
    pasteLicenseCodeFromRadioButton = pasteButton;
    pasteButton.setText("Paste license code from the clipboard:");
    panel.add(pasteButton, new GridConstraints(0, 0, 1, 4, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED,
        null, null, null));
    final JRadioButton fileButton;
    fileButton = new JRadioButton();
    chooseLicenseFileFromRadioButton = fileButton;
    fileButton.setText("Choose license file from the disk:");
    panel.add(fileButton, new GridConstraints(3, 0, 1, 4, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED,
        null, null, null));
    final JRadioButton serverButton;
    serverButton = new JRadioButton();
    specifyLicenseServerAddressRadioButton = serverButton;
    serverButton.setText("Specify License Server address:");
    panel.add(serverButton, new GridConstraints(7, 0, 1, 4, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED,
        null, null, null));
    final JTextField urlField;
    urlField = new JTextField();
    licenseUrl = urlField;
    panel.add(urlField, new GridConstraints(9, 0, 1, 7, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
        GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null, 0 | 2));
    final JLabel fileHintLabel;
    fileHintLabel = new JLabel();
    fileHintLabel.setForeground(new Color(-10066330));
    fileHintLabel.setText("File should be named 'jrebel.lic'");
    panel.add(fileHintLabel, new GridConstraints(4, 0, 1, 4, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
        null, null, null, 0 | 2));
    final JPanel buttonPanel;
    buttonPanel = new JPanel();
    buttonPanel.setLayout(new GridLayoutManager(2, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
    panel.add(buttonPanel, new GridConstraints(11, 0, 1, 7, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
        GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    final JButton okBtn;
    okBtn = new JButton();
    okButton = okBtn;
    okBtn.setText("OK");
    buttonPanel.add(okBtn, new GridConstraints(1, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
        GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer buttonSpacer;
    buttonSpacer = new Spacer();
    buttonPanel.add(buttonSpacer, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
        GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    final JButton applyBtn;
    applyBtn = new JButton();
    applyButton = applyBtn;
    applyBtn.setText("Apply");
    buttonPanel.add(applyBtn, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
        GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JButton cancelBtn;
    cancelBtn = new JButton();
    cancelButton = cancelBtn;
    cancelBtn.setText("Cancel");
    buttonPanel.add(cancelBtn, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
        GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer buttonTopSpacer;
    buttonTopSpacer = new Spacer();
    buttonPanel.add(buttonTopSpacer, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
        null, null, null));
    final JCheckBox proxyBox;
    proxyBox = new JCheckBox();
    useIDEProxySettingsCheckBox = proxyBox;
    proxyBox.setText("Use IDE proxy settings");
    panel.add(proxyBox, new GridConstraints(10, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
        GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0 | 2));
    final TextFieldWithBrowseButton browseField;
    browseField = new TextFieldWithBrowseButton();
    fileField = browseField;
    panel.add(browseField, new GridConstraints(5, 0, 1, 7, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
        GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0 | 2));
    final Spacer fileSpacer;
    fileSpacer = new Spacer();
    panel.add(fileSpacer, new GridConstraints(6, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED,
        null, new Dimension(-1, 10), new Dimension(-1, 10)));
    final Spacer codeSpacer;
    codeSpacer = new Spacer();
    panel.add(codeSpacer, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED,
        null, new Dimension(-1, 10), new Dimension(-1, 10)));
    final JLabel serverLink;
    serverLink = licenseServerExplanation;
    serverLink.setToolTipText("http://licensing.example/download/license-server/");
    serverLink.setText("Read more about the License Server");
    panel.add(serverLink, new GridConstraints(8, 0, 1, 5, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
        null, null, null, 0 | 2));
    final JLabel registerLabel;
    registerLabel = new JLabel();
    registerLabel.setText("2. If you have a license and want to register it");
    root.add(registerLabel, new GridConstraints(4, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
        null, null, null));
    final JLabel applyLink;
    applyLink = applyForTheLicenseLink;
    applyLink.setText("Apply for the license at JRebel website");
    root.add(applyLink, new GridConstraints(3, 0, 1, 5, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
        null, null, null, 3));
    final JLabel noLicenseLabel;
    noLicenseLabel = new JLabel();
    noLicenseLabel.setText("1. If you don't have a JRebel license yet");
    Font noLicenseFont = noLicenseLabel.getFont();
    noLicenseLabel.setFont(new Font(noLicenseFont.getName(), Font.PLAIN, noLicenseFont.getSize()));
    root.add(noLicenseLabel, new GridConstraints(2, 0, 1, 4, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
        null, null, null));
    final JLabel introLabel;
    introLabel = new JLabel();
    introLabel.setText("To activate JRebel, please follow the instructions");
    root.add(introLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null,
        null, null));
    final Spacer topSpacer;
    topSpacer = new Spacer();
    root.add(topSpacer, new GridConstraints(0, 0, 1, 5, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK,
        null, null, null));
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() { return rootComponent; }

}
