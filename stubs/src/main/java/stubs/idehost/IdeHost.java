// Host example: stands in for the IDE (IntelliJ IDEA) starting a plug-in. It does the host's part
// and no more: reads META-INF/plugin.xml from the class path, registers its actions and facet
// types, creates and starts the application, project and module components it lists, opens a
// project folder in a window (its modules in a project view) and then performs an action (on the
// selected module), shows a settings page, shows a tool window or runs a main class with an
// executor, as the command line asks.
package stubs.idehost;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.facet.FacetType;
import com.intellij.facet.FacetTypeRegistry;
import com.intellij.debugger.impl.GenericDebuggerRunner;
import com.intellij.execution.Executor;
import com.intellij.execution.ExecutorRegistry;
import com.intellij.execution.RunManager;
import com.intellij.execution.application.ApplicationConfiguration;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.impl.DefaultJavaProgramRunner;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.JavaProgramPatcher;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.runners.RunnerRegistry;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.components.BaseComponent;
import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleComponent;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.impl.ModuleImpl;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.openapi.wm.impl.IdeFrameImpl;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.content.ContentManagerEvent;
import com.intellij.ui.content.ContentManagerListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class IdeHost {

  private final ApplicationImpl application = new ApplicationImpl();
  private final List<Object> started = new ArrayList<Object>();
  private final List<ModuleComponent> moduleComponents = new ArrayList<ModuleComponent>();
  private final StringBuilder report = new StringBuilder();
  private ProjectImpl project;
  private IdeFrameImpl frame;
  private JList<Module> projectView;

  public static void main(String[] args) throws Exception {
    boolean run = args.length > 1 && "run".equals(args[1]);
    if (args.length < 1 || (args.length > 1 && args.length < 3) || (args.length > 3 && !(args.length == 4 && "action".equals(args[1])) && !run)
        || (run && (args.length < 4 || args.length > 5))) {
      System.err.println("usage: IdeHost <project folder> [action <id> [<module>] | settings <display name> | toolwindow <id> | run <executor id> <main class> [<module>]]");
      System.exit(2);
    }
    final IdeHost host = new IdeHost();
    host.start(new File(args[0]).getAbsoluteFile());
    final String what = args.length > 1 ? args[1] : null;
    final String name = args.length > 2 ? args[2] : null;
    final String module = args.length > (run ? 4 : 3) ? args[run ? 4 : 3] : null;
    final String mainClass = run ? args[3] : null;
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        host.showFrame();
        if (module != null) {
          host.selectModule(module);
        }
        if (mainClass != null) {
          host.run(name, mainClass);
        } else if (what != null) {
          host.perform(what, name);
        }
      }
    });
  }

  void start(File folder) throws Exception {
    ApplicationManager.setApplication(application);
    IdeaPluginDescriptor[] plugins = PluginManager.getPlugins();
    if (plugins.length == 0) {
      throw new IllegalStateException("No META-INF/plugin.xml on the class path");
    }
    for (IdeaPluginDescriptor plugin : plugins) {
      line("Plug-in " + plugin.getPluginId().getIdString() + " " + plugin.getVersion() + " (" + plugin.getName() + ")");
      for (String cls : plugin.getApplicationComponents()) {
        Class<?> type = load(cls);
        if (type == null) {
          continue;
        }
        // Application components are made only by their no-argument constructor; the IDE fills
        // constructor arguments from its component container instead.
        Object component = type.newInstance();
        application.registerComponent(component.getClass(), component);
        init(component, "application");
      }
      for (Map.Entry<String, String> action : plugin.getActions().entrySet()) {
        Class<?> type = load(action.getValue());
        if (type == null) {
          continue;
        }
        AnAction instance = (AnAction) type.newInstance();
        String text = plugin.getActionTexts().get(action.getKey());
        if (text != null && text.length() > 0) {
          instance.getTemplatePresentation().setText(text);
        }
        ActionManager.getInstance().registerAction(action.getKey(), instance);
      }
      for (String cls : plugin.getFacetTypes()) {
        Class<?> type = load(cls);
        if (type == null) {
          continue;
        }
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        FacetTypeRegistry.getInstance().registerFacetType((FacetType) constructor.newInstance());
        line("  facet type: " + cls);
      }
      for (String cls : plugin.getExtensions("executor")) {
        Class<?> type = load(cls);
        if (type != null) {
          ExecutorRegistry.getInstance().registerExecutor((Executor) type.newInstance());
          line("  executor: " + cls);
        }
      }
      for (String cls : plugin.getExtensions("programRunner")) {
        Class<?> type = load(cls);
        if (type != null) {
          RunnerRegistry.getInstance().registerRunner((ProgramRunner<?>) type.newInstance());
          line("  program runner: " + cls);
        }
      }
      for (String cls : plugin.getExtensions("java.programPatcher")) {
        Class<?> type = load(cls);
        if (type != null) {
          JavaProgramPatcher.register((JavaProgramPatcher) type.newInstance());
          line("  java program patcher: " + cls);
        }
      }
    }
    ExecutorRegistry.getInstance().registerExecutor(new DefaultRunExecutor());
    ExecutorRegistry.getInstance().registerExecutor(new DefaultDebugExecutor());
    RunnerRegistry.getInstance().registerRunner(new DefaultJavaProgramRunner());
    RunnerRegistry.getInstance().registerRunner(new GenericDebuggerRunner());
    project = new ProjectImpl(folder);
    ProjectManager.getInstance().projectOpened(project);
    line("Project " + project.getName() + " (" + folder + ")");
    List<ProjectComponent> opened = new ArrayList<ProjectComponent>();
    for (IdeaPluginDescriptor plugin : plugins) {
      for (String cls : plugin.getProjectComponents()) {
        Class<?> type = load(cls);
        if (type == null) {
          continue;
        }
        Object component;
        try {
          // Only a constructor taking the Project is tried before the no-argument one, whereas the
          // IDE injects any registered component a constructor asks for.
          component = type.getConstructor(Project.class).newInstance(project);
        } catch (NoSuchMethodException e) {
          component = type.newInstance();
        }
        project.registerComponent(type, component);
        init(component, "project");
        if (component instanceof ProjectComponent) {
          opened.add((ProjectComponent) component);
        }
      }
    }
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      line("Module " + module.getName());
      for (IdeaPluginDescriptor plugin : plugins) {
        for (String cls : plugin.getModuleComponents()) {
          Class<?> type = load(cls);
          if (type == null) {
            continue;
          }
          Object component;
          try {
            // As with project components, a Module is the only constructor argument supplied here.
            component = type.getConstructor(Module.class).newInstance(module);
          } catch (NoSuchMethodException e) {
            component = type.newInstance();
          }
          ((ModuleImpl) module).registerComponent(type, component);
          init(component, "module");
          if (component instanceof ModuleComponent) {
            ((ModuleComponent) component).moduleAdded();
            moduleComponents.add((ModuleComponent) component);
          }
        }
      }
    }
    for (ProjectComponent component : opened) {
      component.projectOpened();
      line("  projectOpened: " + component.getClass().getName());
    }
    for (ModuleComponent component : moduleComponents) {
      component.projectOpened();
      line("  projectOpened: " + component.getClass().getName());
    }
  }

  /** The plug-in's class; null, with a line in the report, when it or a class it needs is missing. */
  private Class<?> load(String cls) {
    try {
      return Class.forName(cls);
    } catch (ClassNotFoundException e) {
      line("  not loaded, no class " + cls);
    } catch (LinkageError e) {
      line("  not loaded, " + cls + " needs " + e.getMessage());
    }
    return null;
  }

  private void init(Object component, String kind) {
    if (component instanceof BaseComponent) {
      ((BaseComponent) component).initComponent();
    }
    started.add(component);
    line("  " + kind + " component started: " + component.getClass().getName());
  }

  private void line(String text) {
    System.out.println(text);
    report.append(text).append('\n');
  }

  void showFrame() {
    frame = new IdeFrameImpl(project.getName() + " - IDE host");
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosed(WindowEvent e) {
        stop();
      }
    });
    JMenuBar menuBar = new JMenuBar();
    JMenu actions = new JMenu("Plug-in actions");
    for (IdeaPluginDescriptor plugin : PluginManager.getPlugins()) {
      for (final Map.Entry<String, String> text : plugin.getActionTexts().entrySet()) {
        JMenuItem item = new JMenuItem(text.getValue().length() > 0 ? text.getValue() : text.getKey());
        item.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            perform("action", text.getKey());
          }
        });
        actions.add(item);
      }
    }
    menuBar.add(actions);
    frame.setJMenuBar(menuBar);
    JTextArea text = new JTextArea(report.toString());
    text.setEditable(false);
    frame.add(new JScrollPane(text), BorderLayout.CENTER);
    projectView = new JList<Module>(ModuleManager.getInstance(project).getModules());
    projectView.setCellRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
        return super.getListCellRendererComponent(list, ((Module) value).getName(), index, selected, focus);
      }
    });
    JScrollPane view = new JScrollPane(projectView);
    view.setBorder(BorderFactory.createTitledBorder("Project"));
    frame.add(view, BorderLayout.WEST);
    frame.setSize(900, 600);
    frame.setLocationRelativeTo(null);
    WindowManager.getInstance().setFrame(project, frame);
    frame.setVisible(true);
  }

  /** Selects the module in the project view, as the user's click does. */
  void selectModule(String name) {
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      if (module.getName().equals(name)) {
        projectView.setSelectedValue(module, true);
        return;
      }
    }
    throw new IllegalArgumentException("No module named " + name);
  }

  void perform(String what, String name) {
    try {
      if ("action".equals(what)) {
        AnAction action = ActionManager.getInstance().getAction(name);
        if (action == null) {
          throw new IllegalArgumentException("No action with id " + name);
        }
        final Module module = projectView.getSelectedValue();
        AnActionEvent event = new AnActionEvent(new DataContext() {
          public Object getData(String dataId) {
            if (DataKeys.PROJECT.getName().equals(dataId)) {
              return project;
            }
            return DataKeys.MODULE.getName().equals(dataId) ? module : null;
          }
        }, action.getTemplatePresentation().clone());
        action.update(event);
        if (!event.getPresentation().isVisible() || !event.getPresentation().isEnabled()) {
          System.out.println("Action " + name + " is not available here" + (module == null ? " (no module selected)" : ""));
          return;
        }
        System.out.println("Performing action " + name + (module != null ? " on module " + module.getName() : ""));
        action.actionPerformed(event);
      } else if ("settings".equals(what)) {
        showSettings(findConfigurable(name));
      } else if ("toolwindow".equals(what)) {
        showToolWindow(name);
      } else {
        throw new IllegalArgumentException("Unknown request " + what);
      }
    } catch (Exception e) {
      e.printStackTrace();
      JOptionPane.showMessageDialog(frame, e.toString(), "IDE host", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Runs the main class of the selected module (else the first) as an Application run
   * configuration with the executor, through the first runner that can run it.
   */
  void run(String executorId, String mainClass) {
    try {
      Executor executor = ExecutorRegistry.getInstance().getExecutorById(executorId);
      if (executor == null) {
        throw new IllegalArgumentException("No executor with id " + executorId);
      }
      Module module = projectView.getSelectedValue() != null ? projectView.getSelectedValue() : ModuleManager.getInstance(project).getModules()[0];
      ApplicationConfiguration configuration = new ApplicationConfiguration(module, mainClass);
      RunManager.getInstance(project).addConfiguration(configuration);
      ProgramRunner<?> runner = RunnerRegistry.getInstance().getRunner(executorId, configuration);
      if (runner == null) {
        System.out.println("No runner can run " + mainClass + " with executor " + executorId);
        return;
      }
      System.out.println(executor.getActionName() + " " + mainClass + " of module " + module.getName() + ", runner " + runner.getRunnerId());
      final boolean[] started = new boolean[1];
      runner.execute(new ExecutionEnvironment(executor, configuration, project), new ProgramRunner.Callback() {
        public void processStarted(RunContentDescriptor descriptor) {
          started[0] = true;
          System.out.println("Started " + descriptor.getDisplayName());
        }
      });
      if (!started[0]) {
        System.out.println("Not started: " + mainClass);
      }
    } catch (Exception e) {
      e.printStackTrace();
      JOptionPane.showMessageDialog(frame, e.toString(), "IDE host", JOptionPane.ERROR_MESSAGE);
    }
  }

  private Configurable findConfigurable(String name) throws Exception {
    for (IdeaPluginDescriptor plugin : PluginManager.getPlugins()) {
      String cls = plugin.getConfigurables().get(name);
      if (cls != null) {
        Class<?> type = Class.forName(cls);
        Object registered = application.getComponent(type);
        return (Configurable) (registered != null ? registered : type.newInstance());
      }
    }
    for (Object component : started) {
      if (component instanceof Configurable && name.equals(((Configurable) component).getDisplayName())) {
        return (Configurable) component;
      }
    }
    throw new IllegalArgumentException("No settings page named " + name);
  }

  private void showSettings(final Configurable configurable) {
    // This dialog is not modal, unlike the IDE's settings dialog, so the frame stays usable while
    // it is open.
    final JDialog dialog = new JDialog(frame, "Settings: " + configurable.getDisplayName(), false);
    dialog.add(configurable.createComponent(), BorderLayout.CENTER);
    configurable.reset();
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JButton ok = new JButton("OK");
    JButton apply = new JButton("Apply");
    JButton cancel = new JButton("Cancel");
    ok.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (apply(configurable)) {
          configurable.disposeUIResources();
          dialog.dispose();
        }
      }
    });
    apply.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        apply(configurable);
      }
    });
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        configurable.disposeUIResources();
        dialog.dispose();
      }
    });
    buttons.add(ok);
    buttons.add(apply);
    buttons.add(cancel);
    dialog.add(buttons, BorderLayout.SOUTH);
    dialog.pack();
    dialog.setLocationRelativeTo(frame);
    dialog.setVisible(true);
  }

  private boolean apply(Configurable configurable) {
    try {
      if (configurable.isModified()) {
        configurable.apply();
      }
      return true;
    } catch (ConfigurationException e) {
      JOptionPane.showMessageDialog(frame, e.getMessage(), "Settings", JOptionPane.ERROR_MESSAGE);
      return false;
    }
  }

  private void showToolWindow(String id) throws Exception {
    String cls = null;
    for (IdeaPluginDescriptor plugin : PluginManager.getPlugins()) {
      cls = cls != null ? cls : plugin.getToolWindows().get(id);
    }
    if (cls == null) {
      throw new IllegalArgumentException("No tool window with id " + id);
    }
    final JTabbedPane tabs = new JTabbedPane();
    tabs.setBorder(BorderFactory.createTitledBorder(id));
    final List<ContentManagerListener> listeners = new ArrayList<ContentManagerListener>();
    final List<Content> added = new ArrayList<Content>();
    // The first tab added is selected, and so is the tab the user switches to: the listeners hear
    // of it as an IDE tells them, an "add" selection event for the newly selected content.
    tabs.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        ContentManagerEvent event = new ContentManagerEvent(added.get(tabs.getSelectedIndex()), ContentManagerEvent.ContentOperation.add);
        for (ContentManagerListener listener : listeners) {
          listener.selectionChanged(event);
        }
      }
    });
    final ContentManager contents = new ContentManager() {
      public void addContent(Content content) {
        added.add(content);
        tabs.addTab(content.getDisplayName(), content.getComponent());
      }

      public void addContentManagerListener(ContentManagerListener listener) {
        listeners.add(listener);
      }
    };
    ((ToolWindowFactory) Class.forName(cls).newInstance()).createToolWindowContent(project, new ToolWindow() {
      public ContentManager getContentManager() {
        return contents;
      }

      // Auto-hide is ignored here; in the IDE it hides the tool window when it loses focus.
      public void setAutoHide(boolean autoHide) {
      }
    });
    // The tool window always docks at the bottom of the frame, whatever anchor the plug-in
    // declares for it.
    frame.add(tabs, BorderLayout.SOUTH);
    frame.validate();
  }

  void stop() {
    for (Object component : started) {
      if (component instanceof ProjectComponent) {
        ((ProjectComponent) component).projectClosed();
      } else if (component instanceof ModuleComponent) {
        ((ModuleComponent) component).projectClosed();
      }
    }
    for (Object component : started) {
      if (component instanceof BaseComponent) {
        ((BaseComponent) component).disposeComponent();
      }
    }
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      Disposer.dispose(module);
    }
    Disposer.dispose(project);
    System.exit(0);
  }
}
