package com.talnolio.javarebel.idea.plugin.facet;

import com.intellij.facet.ui.FacetEditorContext;
import com.intellij.facet.ui.FacetEditorTab;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.talnolio.javarebel.idea.plugin.Util;
import com.talnolio.javarebel.idea.plugin.actions.GenerateRebelAction;
import com.talnolio.javarebel.idea.plugin.actions.JRebelFacetAction;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;
import com.talnolio.javarebel.idea.plugin.notifications.PopupManager;
import com.talnolio.javarebel.idea.plugin.notifications.popup.HtmlUtils;
import com.talnolio.javarebel.idea.plugin.remoting.RemotingUtils;
import com.talnolio.javarebel.idea.plugin.settings.misc.ItemComboBox;
import com.talnolio.javarebel.idea.plugin.settings.misc.JHyperLabel;
import com.talnolio.javarebel.idea.plugin.settings.misc.TriggerAction;
import com.talnolio.javarebel.idea.plugin.settings.misc.TriggerBuffer;
import com.talnolio.javarebel.idea.plugin.toolwindow.ShowNotification;
import com.talnolio.javarebel.idea.plugin.xml.RebelXML;
import com.talnolio.javarebel.idea.plugin.xml.RemoteXML;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import org.zeroturnaround.jrebel.client.stats.TimeAmount;

public class JRebelFacetTab extends FacetEditorTab {

    Log log = LoggerManager.getInstance().getLogger("Facet");

    private JPanel rootPane;
    private JCheckBox enableRebelCheckBox;
    private JTextField urlField;
    private JCheckBox autoSyncCheckBox;
    private JCheckBox securityCheckBox;
    private JLabel link;
    private JRadioButton offRadioButton;
    private JRadioButton useSettingsOfModuleRadioButton;
    private JRadioButton useSpecificSettingsRadioButton;
    private ItemComboBox<Module> moduleComboBox;
    private JCheckBox deleteFilesCheckBox;
    private JRebelFacetConfiguration configuration;
    private Module module;
    private RemoteXML remoteXML;
    private RebelXML rebelXML;
    private boolean hasShownError;
    private TriggerBuffer<Object> afterSetupTrigger;
    private final LinkedList<Runnable> runnables = new LinkedList<Runnable>();

    public JRebelFacetTab(FacetEditorContext editorContext, JRebelFacetConfiguration configuration) {
        $$$setupUI$$$();

        JRebelFacet facet = (JRebelFacet) editorContext.getFacet();
        JRebelFacetAction.saveFacet(facet);

        module = editorContext.getModule();
        remoteXML = RemoteXML.getInstance(module);
        rebelXML = RebelXML.getInstance(module);

        this.configuration = configuration;

        // Add the action listeners
        ActionListener visualUpdateAction = createRefreshVisualsAction();
        enableRebelCheckBox.addActionListener(visualUpdateAction);
        offRadioButton.addActionListener(visualUpdateAction);
        useSettingsOfModuleRadioButton.addActionListener(visualUpdateAction);
        useSpecificSettingsRadioButton.addActionListener(visualUpdateAction);

        init();
        refreshVisuals();

        // Runs the queued runnables when the trigger fires
        afterSetupTrigger = new TriggerBuffer<Object>(new TriggerAction<Object>() {

            public void onTrigger(Collection<Object> data) {
                executeRunnables();

            }

            private void executeRunnables() {
                synchronized (runnables) {
                    for (Iterator<Runnable> it = runnables.iterator(); it.hasNext();) {
                        Runnable runnable = it.next();
                        runnable.run();
                        it.remove();
                    }
                }
            }
        }, TimeAmount.seconds(1L));

    }

    private void init() {

        Module[] modules = ModuleManager.getInstance(module.getProject()).getModules();
        String master = configuration.getMasterModuleName();

        if (!configuration.isRemotingEnabled()) {
            offRadioButton.setSelected(true);
        } else if (master != null) {
            useSettingsOfModuleRadioButton.setSelected(true);
        } else {
            useSpecificSettingsRadioButton.setSelected(true);
        }

        urlField.setText(configuration.getUrl());
        autoSyncCheckBox.setSelected(configuration.isAutosync());
        securityCheckBox.setSelected(configuration.isSecure());
        deleteFilesCheckBox.setSelected(configuration.isDeleteUnindexed());

        moduleComboBox.populate(removeInvalidModules(modules));
        if (master != null) {
            Module m = Util.getModuleByName(modules, master);
            if (m != null && moduleComboBox.getLength() > 0) {
                moduleComboBox.setSelectedItem(m.getName());
            }
        }

        enableRebelCheckBox.setSelected(rebelXML.getFile().exists());
    }

    private Module[] removeInvalidModules(Module[] modules) {

        LinkedList<Module> list = new LinkedList<Module>();

        for (Module m : modules) {
            if (isValidModuleForCombobox(m)) {
                list.add(m);
            }
        }

        return list.toArray(new Module[list.size()]);
    }

    private boolean isValidModuleForCombobox(final Module module) {
        // A module can't use the settings of itself.
        if (module.equals(this.module))
            return false;

        return true;
    }

    /**
     * Enables or disables the controls according to the current selection.
     */
    private void refreshVisuals() {
        boolean rebelEnabled = enableRebelCheckBox.isSelected();
        boolean remotingEnabled = !offRadioButton.isSelected();
        boolean specificEnabled = useSpecificSettingsRadioButton.isSelected();
        boolean chooseModuleEnabled = useSettingsOfModuleRadioButton.isSelected();

        offRadioButton.setEnabled(rebelEnabled);
        useSettingsOfModuleRadioButton.setEnabled(rebelEnabled);
        useSpecificSettingsRadioButton.setEnabled(rebelEnabled);

        autoSyncCheckBox.setEnabled(rebelEnabled && remotingEnabled && specificEnabled);
        securityCheckBox.setEnabled(rebelEnabled && remotingEnabled && specificEnabled);
        urlField.setEnabled(rebelEnabled && remotingEnabled && specificEnabled);
        deleteFilesCheckBox.setEnabled(rebelEnabled && remotingEnabled && specificEnabled);

        moduleComboBox.setEnabled(moduleComboBox.getLength() > 0 && rebelEnabled && remotingEnabled && chooseModuleEnabled);
    }

    /**
     * Everytime something changes in the remote server tab, this action (that is wired to the master switch and the
     * remote switch) will enable or disable the visuals accordingly.
     * 
     * @return The refresh action
     */
    private ActionListener createRefreshVisualsAction() {
        return new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                refreshVisuals();
            }
        };
    }

    public String getDisplayName() {
        return "JRebel";
    }

    public JComponent createComponent() {
        return rootPane;
    }

    public boolean isModified() {
        if (!hasShownError
            && enableRebelCheckBox.isSelected()
            && useSpecificSettingsRadioButton.isSelected()
            && urlField.getText().isEmpty()) {
            new ShowNotification("URL missing", urlField);
            hasShownError = true;
        } else if (!hasShownError && enableRebelCheckBox.isSelected() && useSettingsOfModuleRadioButton.isSelected()) {
            JRebelFacet facet = JRebelFacet.getInstance(module);
            if (facet != null && facet.getConfigurationProxy().getUrl() == null) {
                new ShowNotification("URL missing", moduleComboBox);
                hasShownError = true;
            }
        }

        if (rebelXML.getFile().exists() != enableRebelCheckBox.isSelected()) {
            return true;
        }

        String master = configuration.getMasterModuleName();

        if (master == null == useSettingsOfModuleRadioButton.isSelected()) {
            return true;
        }

        if (offRadioButton.isSelected() && configuration.isRemotingEnabled()) {
            return true;
        }

        if (master != null && moduleComboBox.getLength() > 0
            && !master.equals(moduleComboBox.getSelectedInstance().getName())) {
            return true;
        }

        if (useSpecificSettingsRadioButton.isSelected()) {
            if (!configuration.isRemotingEnabled())
                return true;

            if (configuration.getMasterModuleName() != null)
                return true;

            if (configuration.isDeleteUnindexed() != deleteFilesCheckBox.isSelected())
                return true;

            if ((configuration.getUrl() != null || !urlField.getText().isEmpty())
                && !urlField.getText().equals(configuration.getUrl()))
                return true;

            if (autoSyncCheckBox.isSelected() != configuration.isAutosync())
                return true;

            if (securityCheckBox.isSelected() != configuration.isSecure())
                return true;
        }
        return false;
    }

    public void apply() throws ConfigurationException {
        normalizeUrlField();

        boolean wasRemoting = configuration.isRemotingEnabled();
        boolean wasRebel = rebelXML.getFile().exists();

        if (!wasRebel && enableRebelCheckBox.isSelected()) {
            GenerateRebelAction.conditionalGenerate(module);
        }

        if (offRadioButton.isSelected()) {
            applyRemotingSettings(false);
            if (wasRemoting) {
                RemotingUtils.getInstance(module).disableRemoting();
            }
        } else {
            applyRemotingSettings(true);
            RemotingUtils.getInstance(module).initRemoting(false);
        }

        if (wasRebel && !enableRebelCheckBox.isSelected()) {
            ApplicationManager.getApplication().runWriteAction(new Runnable() {
                public void run() {
                    try {
                        LocalFileSystem.getInstance().refreshAndFindFileByIoFile(rebelXML.getFile()).delete(this);
                    } catch (Exception e) {
                        log.warn(e);
                        rebelXML.delete();
                    } finally {
                        rebelXML.notifyDeleteListeners();
                    }

                    try {
                        LocalFileSystem.getInstance().refreshAndFindFileByIoFile(remoteXML.getFile()).delete(this);
                    } catch (Exception e) {
                        log.warn(e);
                        remoteXML.delete();
                    } finally {
                        remoteXML.notifyDeleteListeners();
                    }
                }
            });
        }
    }

    public void applyRemotingSettings(boolean remotingEnabled) {
        configuration.setMasterModuleName(useSettingsOfModuleRadioButton.isSelected() && moduleComboBox.getSelectedInstance() != null ? moduleComboBox.getSelectedInstance().getName() : null);
        configuration.setDeleteUnindexed(deleteFilesCheckBox.isSelected());
        configuration.setAutosync(autoSyncCheckBox.isSelected());
        configuration.setRemotingEnabled(remotingEnabled);
        configuration.setSecure(securityCheckBox.isSelected());
        configuration.setUrl(urlField.getText());
        warnOnCircularDependency();
    }

    private void warnOnCircularDependency() {
        final Module[] modules = ModuleManager.getInstance(module.getProject()).getModules();
        JRebelFacet facet = JRebelFacet.getInstance(module);
        if (facet == null) {
            return;
        }
        JRebelFacetConfiguration conf = facet.getConfiguration();
        final String mastername = conf.getMasterModuleName();
        if (mastername == null) {
            return;
        }
        Module master = Util.getModuleByName(modules, mastername);
        if (master == null) {
            return;
        }

        JRebelFacet masterFacet = JRebelFacet.getInstance(master);
        if (masterFacet == null) {
            warnBadDependency();
            return;
        }
        if (!RemotingUtils.getInstance(master).isRemotingEnabled()) {
            warnBadDependency();
            return;
        }

        JRebelFacetConfiguration masterConf = masterFacet.getConfiguration();

        if (masterConf.getMasterModuleName() != null) {
            warnBadDependency();
            return;
        }

    }

    private void warnBadDependency() {
        synchronized (runnables) {
            runnables.add(PopupManager.getInstance().create(module.getProject()) //
                    .setWarning() //
                    .setDuration(TimeAmount.seconds(25L).toMilliseconds()) //
                    .setTitle(HtmlUtils.fullJRebelHtml("", " remoting module has bad dependency")) //
                    .setText(HtmlUtils.fat(module.getName())
                        + " is set up to depend on a configuration of another module,<br/>"
                        + " that does not have remoting set up correctly or is itself dependent on another<br/>"
                        + " module") //
                    .toRunnable());
            afterSetupTrigger.scheduleTrigger();
        }

    }

    public void disposeUIResources() {

    }

    /** Inspects the URL and makes sure it starts with an "http" and ends with a "/" */
    private void normalizeUrlField() {
        String url = urlField.getText().trim();
        if (!url.isEmpty() && !url.startsWith("http")) {
            url = "http://" + url;
            urlField.setText(url);
        }
        if (!url.isEmpty() && !url.endsWith("/")) {
            urlField.setText(url + "/");
        }
    }

    public void reset() {
        enableRebelCheckBox.setSelected(rebelXML.getFile().exists());

        urlField.setText(configuration.getUrl());

        autoSyncCheckBox.setSelected(configuration.isAutosync());

        securityCheckBox.setSelected(configuration.isSecure());

        final Module[] modules = ModuleManager.getInstance(module.getProject()).getModules();

        if (configuration.getMasterModuleName() != null) {
            moduleComboBox.setSelectedItem(configuration.getMasterModuleName());
            useSettingsOfModuleRadioButton.setSelected(true);
        } else {
            if (configuration.isRemotingEnabled()) {
                useSpecificSettingsRadioButton.setSelected(true);
            } else {
                offRadioButton.setSelected(true);
            }

            if (moduleComboBox.getLength() > 0) {
                moduleComboBox.setSelectedIndex(0);
            }

        }
    }

    private void createUIComponents() {
        link = new JHyperLabel("What is it?", "http://docs.example/remoting/");

        moduleComboBox = new ItemComboBox<Module>() {
            public String getDisplayName(Module element) {
                return element.getName();
            }
        };
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer Do not edit as complete control over creation and binding of components is given to GUI Designer at compile time.
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        JPanel mainPanel;
        mainPanel = new JPanel();
        rootPane = mainPanel;
        mainPanel.setLayout(new GridLayoutManager(4, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(new Spacer(), new GridConstraints(2, 0, 1, 1, 0, 2, 1, 6, null, null, null));
        final JPanel configPanel;
        configPanel = new JPanel();
        configPanel.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(configPanel, new GridConstraints(0, 0, 1, 3, 0, 3, 3, 3, null, null, null));
        configPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), null, 0, 0, null, SystemColor.activeCaptionBorder));
        final JCheckBox enableBox;
        enableRebelCheckBox = enableBox = new JCheckBox();
        $$$loadButtonText$$$(enableBox, ResourceBundle.getBundle("com/talnolio/javarebel/idea/plugin/JRebelBundle").getString("javarebel.facet.generate.xml"));
        configPanel.add(enableBox, new GridConstraints(1, 0, 1, 1, 8, 0, 3, 0, null, null, null));
        configPanel.add(new Spacer(), new GridConstraints(1, 1, 1, 1, 0, 1, 6, 1, null, null, null));
        configPanel.add(new JSeparator(), new GridConstraints(0, 1, 1, 1, 0, 1, 6, 0, null, null, null));
        final JLabel configLabel;
        configLabel = new JLabel();
        configLabel.setText("JRebel configuration");
        configPanel.add(configLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        final JPanel remotingContainer;
        remotingContainer = new JPanel();
        remotingContainer.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(remotingContainer, new GridConstraints(1, 0, 1, 3, 0, 3, 3, 3, null, null, null));
        final JPanel remotingPanel;
        remotingPanel = new JPanel();
        remotingPanel.setLayout(new GridLayoutManager(5, 5, new Insets(0, 0, 0, 0), -1, -1, false, false));
        remotingContainer.add(remotingPanel, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        remotingPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), null, 0, 0, null, SystemColor.activeCaptionBorder));
        final JPanel specificPanel;
        specificPanel = new JPanel();
        specificPanel.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        remotingPanel.add(specificPanel, new GridConstraints(4, 0, 1, 5, 0, 3, 3, 3, null, null, null));
        specificPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), null, 0, 0, null, null));
        final JLabel urlLabel;
        urlLabel = new JLabel();
        urlLabel.setText("Application URL:");
        specificPanel.add(urlLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        final JPanel optionsContainer;
        optionsContainer = new JPanel();
        optionsContainer.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        specificPanel.add(optionsContainer, new GridConstraints(2, 0, 1, 2, 0, 3, 3, 3, null, null, null));
        final JPanel optionsPanel;
        optionsPanel = new JPanel();
        optionsPanel.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        optionsContainer.add(optionsPanel, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        optionsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), null, 0, 0, null, null));
        optionsPanel.add(new Spacer(), new GridConstraints(2, 1, 1, 1, 0, 2, 1, 6, null, null, null));
        final JCheckBox securityBox;
        securityCheckBox = securityBox = new JCheckBox();
        securityBox.setText("Use encrypted connection (recommended)");
        optionsPanel.add(securityBox, new GridConstraints(1, 0, 1, 2, 8, 0, 3, 0, null, null, null));
        final JCheckBox autoSyncBox;
        autoSyncCheckBox = autoSyncBox = new JCheckBox();
        autoSyncBox.setText("Synchronize on build");
        optionsPanel.add(autoSyncBox, new GridConstraints(0, 0, 1, 2, 8, 0, 3, 0, null, null, null));
        final JCheckBox deleteBox;
        deleteFilesCheckBox = deleteBox = new JCheckBox();
        deleteBox.setText("Delete unindexed files from project on synchronization (default)");
        optionsPanel.add(deleteBox, new GridConstraints(2, 0, 1, 1, 8, 0, 3, 0, null, null, null));
        final JTextField urlTextField;
        urlField = urlTextField = new JTextField();
        specificPanel.add(urlTextField, new GridConstraints(1, 0, 1, 2, 8, 1, 6, 0, null, new Dimension(150, -1), null));
        final JRadioButton offButton;
        offRadioButton = offButton = new JRadioButton();
        offButton.setText("Off");
        remotingPanel.add(offButton, new GridConstraints(1, 0, 1, 4, 8, 0, 3, 0, null, null, null));
        final JRadioButton moduleButton;
        useSettingsOfModuleRadioButton = moduleButton = new JRadioButton();
        moduleButton.setText("Use settings of Module:");
        remotingPanel.add(moduleButton, new GridConstraints(2, 0, 1, 2, 8, 0, 3, 0, null, null, null));
        final JRadioButton specificButton;
        useSpecificSettingsRadioButton = specificButton = new JRadioButton();
        specificButton.setText("Use specific settings:");
        remotingPanel.add(specificButton, new GridConstraints(3, 0, 1, 4, 8, 0, 3, 0, null, null, null));
        final JLabel linkLabel = link;
        linkLabel.setText("What is it?");
        linkLabel.setToolTipText("http://docs.example/remoting/");
        remotingPanel.add(linkLabel, new GridConstraints(1, 4, 1, 1, 8, 0, 0, 0, null, null, null));
        remotingPanel.add(moduleComboBox, new GridConstraints(2, 2, 1, 1, 8, 1, 2, 0, null, null, null));
        remotingPanel.add(new Spacer(), new GridConstraints(2, 3, 1, 1, 0, 1, 6, 1, null, null, null));
        remotingPanel.add(new JSeparator(), new GridConstraints(0, 1, 1, 4, 0, 1, 6, 0, null, null, null));
        final JLabel remotingLabel;
        remotingLabel = new JLabel();
        remotingLabel.setText("Remote Host / Cloud");
        remotingPanel.add(remotingLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        ButtonGroup group;
        group = new ButtonGroup();
        group.add(offButton);
        group.add(moduleButton);
        group.add(specificButton);
    }

    public JComponent $$$getRootComponent$$$() {
        return rootPane;
    }

    /** Sets the button text, using the first single '&' to mark the mnemonic character. */
    private void $$$loadButtonText$$$(AbstractButton button, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) {
                    break;
                }
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        button.setText(result.toString());
        if (haveMnemonic) {
            button.setMnemonic(mnemonic);
            button.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

}
