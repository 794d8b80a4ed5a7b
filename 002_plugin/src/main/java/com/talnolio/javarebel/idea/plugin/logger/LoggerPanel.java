/*
 * A Swing settings panel that switches each registered log between Off, On and Debug. It also
 * shows links that open each file handler's log file in the editor. The static block registers the
 * plugin's area loggers so they get rows before any other code asks for them. Each row has four
 * cells: the name and three radio buttons. Picking a button writes both switches through Log,
 * which persists them.
 */
package com.talnolio.javarebel.idea.plugin.logger;

import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.talnolio.javarebel.idea.plugin.settings.misc.JHyperLabel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collection;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class LoggerPanel extends JPanel implements LoggerKeys {

    private final Project project;
    public JPanel controlPanel = new JPanel();
    /**
     * Four columns hold one row per log: a name label and three buttons. Passing 0 rows lets the
     * grid grow with the number of logs.
     */
    public JPanel grid = new JPanel(new GridLayout(0, 4));

    static {
        // Runs once, when the class loads and before any constructor reads getLogs, so these names
        // always get rows. Row order follows HashMap iteration, not this order.
        LoggerManager.getInstance().getLogger(REMOTING);
        LoggerManager.getInstance().getLogger(REMOTING_EVENTS);
        LoggerManager.getInstance().getLogger(QUICKTOUR);
        LoggerManager.getInstance().getLogger(INTELLIJ_UI);
        LoggerManager.getInstance().getLogger(NOTIFICATIONS);
        LoggerManager.getInstance().getLogger(STATS);
        LoggerManager.getInstance().getLogger(EXECUTION);
        LoggerManager.getInstance().getLogger(SETTINGS);
        LoggerManager.getInstance().getLogger(REBELXML);
        LoggerManager.getInstance().getLogger(DEBUGGER);
        LoggerManager.getInstance().getLogger(LICENSE);
        LoggerManager.getInstance().getLogger(FACET);
        LoggerManager.getInstance().getLogger(TOOLWINDOW);
    }

    public LoggerPanel(Project project) {
        this.project = project;
        fillGrid(LoggerManager.getInstance().getLogs());
        createControlPanel();
        setLayout(new BorderLayout());
        add(controlPanel, BorderLayout.NORTH);
        add(grid, BorderLayout.CENTER);
    }

    private void createControlPanel() {
        // Only FileHandler instances get an open link, because getFile is defined only on that
        // handler type.
        for (LoggingHandler h : LoggerManager.getInstance().getHandlers()) {
            if (h instanceof FileHandler) {
                addOpenFileControl((FileHandler) h);
            }
        }
    }

    private void addOpenFileControl(final FileHandler h) {
        controlPanel.add(new JHyperLabel("Open " + h.getFile().getName(), new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                File file = h.getFile();
                // refreshAndFindFileByIoFile makes the IDE's virtual file system pick up a file
                // that was written outside the IDE, so it can be opened in the editor.
                VirtualFile vfile = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(file);
                FileEditorManager.getInstance(project).openFile(vfile, true);
            }
        }));
    }

    private void fillGrid(Collection<Log> logs) {
        for (Log l : logs) {
            ButtonGroup group = new ButtonGroup();
            JRadioButton off = new JRadioButton("Off");
            JRadioButton on = new JRadioButton("On");
            JRadioButton debug = new JRadioButton("Debug");
            group.add(off);
            group.add(on);
            group.add(debug);
            // Debug is checked first, so a log with the debug switch on shows Debug whatever its
            // normal switch says.
            if (l.isDebugEnabled()) {
                debug.setSelected(true);
            }
            else if (l.isEnabled()) {
                on.setSelected(true);
            }
            else {
                off.setSelected(true);
            }
            // Listeners are attached after the initial selection; setSelected fires no
            // ActionEvent, so building the panel does not rewrite the settings.
            assignActions(off, on, debug, l);
            grid.add(wrap(l.getName()));
            grid.add(wrap(off));
            grid.add(wrap(on));
            grid.add(wrap(debug));
        }
    }

    private void assignActions(AbstractButton off, AbstractButton on, AbstractButton debug, Log log) {
        // The buttons map as Off = (false, false), On = (true, false) and Debug = (true, true).
        off.addActionListener(actionListener(log, false, false));
        on.addActionListener(actionListener(log, true, false));
        debug.addActionListener(actionListener(log, true, true));
    }

    private ActionListener actionListener(final Log log, final boolean on, final boolean debug) {
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Both switches are written on every click, so each button sets a complete state
                // rather than toggling one flag.
                log.setEnabled(on);
                log.setDebugEnabled(debug);
            }
        };
    }

    private Component wrap(String str) {
        return wrap(new JLabel(str));
    }

    private Component wrap(JComponent component) {
        // A FlowLayout wrapper keeps the component at its preferred size instead of stretching it
        // to fill the grid cell.
        JPanel panel = new JPanel(new FlowLayout());
        panel.add(component);
        return panel;
    }

}
