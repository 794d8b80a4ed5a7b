/*
 * Watches a directory tree through JNotify and forwards each create, delete, modify and rename
 * event as an ActionPair to the registered FileHandlers. create keeps one listener per path string
 * in a static map, so callers that share a path share its handlers; remove drops both the map
 * entry and the native watch. A rename becomes a delete of the old name followed by an add of the
 * new one. Modifications to a file named rebel.xml are also buffered for one second and then
 * matched against the registered modules' rebel.xml files. Each matching module's
 * RemotingComponent is reinitialised unless the custom property
 * rebel.intellij.remoting_reinit_listener is true.
 */
package com.talnolio.javarebel.idea.plugin.remoting;

import com.intellij.openapi.module.Module;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;
import com.talnolio.javarebel.idea.plugin.settings.misc.TriggerAction;
import com.talnolio.javarebel.idea.plugin.settings.misc.TriggerBuffer;
import com.talnolio.javarebel.idea.plugin.xml.RebelXML;
import com.talnolio.jrebel.remoting.net.OpType;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import net.contentobjects.jnotify.JNotify;
import net.contentobjects.jnotify.JNotifyException;
import net.contentobjects.jnotify.JNotifyListener;

import org.zeroturnaround.jrebel.client.config.JRebelConfiguration;

public class JNotifyFileListener {

  private static Log log = LoggerManager.getInstance().getLogger("Remoting");
  // watch mask for created, deleted, modified and renamed events
  private static final int MASK = 15;
  /**
   * Registry from path to listener, guarded by its own lock. Keys are the exact strings passed to
   * create, so two spellings of the same directory get separate watches.
   */
  private static final Map<String,JNotifyFileListener> access = new HashMap<String, JNotifyFileListener>();
  private static final String fs = System.getProperty("file.separator");

  private final Collection<Module> modules = new LinkedList<Module>();
  private TriggerBuffer<File> rebelXmlBuffer;

  private final static int REBEL_XML_REFRESH_WAIT_TIME = 1000;

  private final LinkedList<FileHandler> handlers = new LinkedList<FileHandler>();
  
  /**
   * Watch descriptor returned by JNotify.addWatch; remove uses it to cancel the watch.
   */
  private int id;
  private String path;

  /**
   * A handler already present, judged by equals, is not added again; the attempt is only logged.
   */
  public void addHandler(FileHandler handler) {
    if(!handlers.contains(handler)) {
      synchronized (handlers) {
        handlers.add(handler);
      }
    } else {
      log.debug("Can't add second handler for path " + path + " (this handler is already added for this listener)");
    }
  }

  public boolean removeHandler(FileHandler handler) {
    synchronized (handlers) {
      return handlers.remove(handler);
    }
  }

  /**
   * Returns the existing listener for this path, or starts a new subtree watch. If addWatch throws
   * a JNotifyException, it propagates and nothing is stored in the map.
   */
  public static JNotifyFileListener create(String path) throws JNotifyException {
    synchronized (access) {
      JNotifyFileListener listener = access.get(path);

      if(listener == null) {
        listener = new JNotifyFileListener(path, true);
        access.put(path, listener);
      }

      return listener;
    }
  }

  /**
   * The map entry is removed before the native watch. A failure to remove the watch is only
   * logged, so the listener is out of the map either way.
   */
  public static void remove(JNotifyFileListener listener) {
    synchronized (access) {
      access.remove(listener.path);
    }

    try {

      JNotify.removeWatch(listener.getId());
    } catch (JNotifyException e) {
      log.error(e);
    }
  }

  /**
   * Only modules registered here are checked when a rebel.xml change fires; registering the same
   * module twice has no effect.
   */
  public void registerModuleForXmlChanges(Module module) {
    synchronized (modules) {
      if(!modules.contains(module))
        modules.add(module);
    }
  }

  private JNotifyFileListener(String path, boolean watchSubtree) throws JNotifyException {
    // The buffer is created before addWatch, so the event callback never sees a null buffer.
    rebelXmlBuffer = new TriggerBuffer<File>(refreshRebelXmlTriggerAction(), REBEL_XML_REFRESH_WAIT_TIME);

    this.path = path;

    log.debug("Creating file system listener for "+path + " " + (watchSubtree?" Watch subtree ":""));

    this.id = JNotify.addWatch(path, MASK, watchSubtree, new JNotifyListener() {
      public void fileRenamed(int wd, String rootPath, String oldName, String newName) {
        addEvent(rootPath, oldName, OpType.fileDeleted);
        addEvent(rootPath, newName, OpType.fileAdded);
      }

      public void fileModified(int wd, String rootPath, String name) {
        addEvent(rootPath, name, OpType.fileModified);
      }

      public void fileDeleted(int wd, String rootPath, String name) {
        addEvent(rootPath, name, OpType.fileDeleted);
      }

      public void fileCreated(int wd, String rootPath, String name) {
        addEvent(rootPath, name, OpType.fileAdded);
      }

      public void addEvent(String rootPath, String name, OpType type) {
        try {
          // Files ending in ___jb_bak___ or ___jb_old___ are dropped here and never reach the
          // handlers.
          if(name.endsWith("___jb_bak___") || name.endsWith("___jb_old___")) {
            return;
          }
          
          File file = new File(new File(rootPath), name);

          // name is relative to rootPath, so a rebel.xml at the root or in any subdirectory
          // matches. Only modifications schedule a reload; creating or deleting the file does not.
          if(type.equals(OpType.fileModified) && (name.endsWith(fs+"rebel.xml") || name.equals("rebel.xml"))) {
            rebelXmlBuffer.scheduleTrigger(file);
          }

          // Each handler gets its own one-element collection. The handlers lock also holds off
          // addHandler and removeHandler while events are being delivered.
          synchronized (handlers) {
            for(FileHandler handler : handlers) {
              handler.provide(Collections.singleton(new ActionPair(file, type)));
            }
          }

          log.debug(type + " " + file.getCanonicalPath());
        } catch (Exception e) {
          log.error(e);
        }
      }
    });

  }

  private TriggerAction<File> refreshRebelXmlTriggerAction() {
    return new TriggerAction<File>() {
      @Override public void onTrigger(Collection<File> data) {

        if(modules.isEmpty())
          return;

        // Only the value "true", in any case, turns reinitialisation off; any other value, or no
        // value at all, leaves it on.
        String disabled = JRebelConfiguration.getDefault().getCustomProperty("rebel.intellij.remoting_reinit_listener");
        if("true".equalsIgnoreCase(disabled)) {
          log.warn("rebel.xml change detected, but remoting reinit disabled .rebel.intellij.remoting_reinit_listener=true");
          return;
        }

        // Each buffered file is compared with each module's rebel.xml using File.equals, which
        // compares abstract paths. A module is reinitialised once per matching entry in data, and
        // modules without a RemotingComponent are skipped.
        synchronized (modules) {
          for (Module module : modules) {
            for(File file : data) {
              if(RebelXML.getInstance(module).getFile().equals(file)){
                RemotingComponent component = module.getComponent(RemotingComponent.class);
                if(component != null) {
                  log.debug("Remoting reinitialization "+module.getName()+" - file changed: "+file.getPath());
                  component.reinit();
                }
              }
            }
          }
        }
      }
    };
  }

  public int getId() {
    return id;
  }
}
