/*
 * Manages one named XML file inside a folder that is shared by every entity built for the same
 * Module; subclasses supply generate() and log(). The constructor looks up or creates the module's
 * XMLLocation in the static identity map and removes it when the module is disposed. It also
 * subscribes a change listener, so each folder change rebuilds this entity's file path through
 * ensureFile. The static resetFolder and setXMLFolder change a module's folder, which reaches
 * every entity of that module. Deletion goes through the virtual file system in a write action,
 * and XmlListeners hear about creations or deletions via notifyListeners.
 */
package com.talnolio.javarebel.idea.plugin.xml;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.talnolio.javarebel.idea.plugin.facet.JRebelFacet;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.settings.misc.ValueCache;

import java.io.File;
import java.util.IdentityHashMap;
import java.util.LinkedList;

import org.zeroturnaround.jrebel.client.stats.TimeAmount;

public abstract class XMLEntity {
  /**
   * Keyed by identity, not equals, so each Module instance gets its own location, until the module
   * is disposed.
   */
  private final static IdentityHashMap<Module, XMLLocation> map = new IdentityHashMap<Module, XMLLocation>();
  private XMLLocation location;
  private String filename;
  /**
   * Stays null until the location has a folder; for example, folder /a and filename rebel.xml give
   * /a/rebel.xml.
   */
  private File file;
  private Module module;

  private LinkedList<XmlListener> listeners = new LinkedList<XmlListener>();

  private ValueCache<Boolean> existsValueCache;
  /**
   * Makes existence checks wait for a delete that is in progress, including its cache refresh.
   */
  private final Object deleteLock = new Object();


  public abstract void generate();
  public abstract Log log();      

  public XMLEntity(final Module module, String filename) {
    // The whole constructor holds the map lock, so two entities for a new module cannot create two
    // locations.
    synchronized (map) {
      this.module = module;
      this.filename = filename;
      XMLLocation loc = map.get(module);
      if (loc == null) {
        loc = new XMLLocation(module);
        map.put(module, loc);
        // After disposal, the static lookups for this module return null or do nothing.
        Disposer.register(module, new Disposable() {
          public void dispose() {
            synchronized (map) {
              map.remove(module);
            }
          }
        });
      }
      this.location = loc;

      addListener();
      // The location computed its folder before this entity subscribed, so the path must be built
      // here directly.
      ensureFile();

      existsValueCache = new ValueCache<Boolean>(
        TimeAmount.seconds(1)
      ) {
        @Override
        public Boolean pullValue() {
          // Reads the field at pull time, so after a folder change a refreshed check looks at the
          // new path.
          File f = XMLEntity.this.file;
          return f != null && f.exists();
        }
      };
    }
  }

  public void addXmlListener(XmlListener listener) {
    listeners.add(listener);
  }

  public boolean removeXmlListener(XmlListener listener) {
    return listeners.remove(listener);
  }
  
  /**
   * With XmlEventImpl, exactly one callback fires per listener, because wasDeleted is the negation
   * of wasCreated.
   */
  public void notifyListeners(XmlEvent event) {
    for (XmlListener listener : listeners) {
      if (event.wasCreated()) {
        listener.afterGenerated(event);
      }
      if (event.wasDeleted()) {
        listener.afterDeleted(event);
      }
    }
  }  

  private void addListener() {
    location.listeners.add(new ChangeListener() {
      public void onChange() {
        ensureFile();
      }
    });
  }


  /**
   * The answer may be up to cacheTime old.
   */
  public boolean existsInCache(TimeAmount cacheTime) {
    synchronized(deleteLock) {
      return existsValueCache.get(cacheTime);
    }
  }

  public boolean existsInCacheRefresh() {
    synchronized(deleteLock) {
      existsValueCache.refresh();
      return existsValueCache.get();
    }
  }  

  public File getFile() {
    synchronized (location) {
      return file;
    }
  }

  public String getFileName() {
    return filename;
  }

  public void delete() {
    // Locks the location and then deleteLock. Listeners are not told here; callers use
    // notifyDeleteListeners separately.
    synchronized (location) {                                                                                      
      ApplicationManager.getApplication().runWriteAction(new Runnable() {
        public void run() {            
            synchronized (deleteLock) {              
              try {
                VirtualFile vfile = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(getFile());
                vfile.delete(XMLEntity.this);
              } catch (Exception e) {                
                // Fall back to deleting through java.io when the virtual file system fails
                if (file.exists()) {
                  file.delete();
                }
              }
              // Runs after either delete path, so the next existence check sees the removal.
              existsValueCache.refresh();
            }          
        }
      });
    }
  }

  public void notifyDeleteListeners() {
    // createAction false, so listeners receive afterDeleted.
    notifyListeners(new XmlEventImpl(getFile(), false));
  }

  /**
   * If the folder is null, the previous path is kept.
   */
  public synchronized void ensureFile() {
    if (location.getFolder() != null) {
      file = new File(location.getFolder(), filename);
    }
  }

  public void refresh() {
    synchronized (location) {
      // Recomputing the folder fires the change listeners, which rebuilds the path of every entity
      // for this module.
      location.ensureFolder();
    }
  }

  public void openFile() {
    try {
      ensureFile();
      VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(getFile());
      FileEditorManager.getInstance(module.getProject()).openFile(file, true);
    } catch (Exception e) {
      // Failures are logged through the subclass's log() rather than thrown.
      log().error(e);
    }
  }

  private interface ChangeListener {
    void onChange();
  }

  /**
   * One per module: holds the current folder and one change listener per entity.
   */
  private class XMLLocation {
    private LinkedList<ChangeListener> listeners = new LinkedList<ChangeListener>();
    private File folder;
    private Module module;

    private XMLLocation(Module module) {
      this.module = module;
      ensureFolder();
    }

    public Module getModule() {
      return module;
    }

    /**
     * Listeners are notified even when the folder did not change.
     */
    public synchronized void ensureFolder() {
      folder = RebelXmlUtils.getAppropriateXMLRoot(getModule());
      JRebelFacet facet = JRebelFacet.getInstance(getModule());
      // A manually configured XML directory overrides the default root
      if (facet != null) {
        if (facet.getConfiguration().isManualXML()) {
          String dir = facet.getConfiguration().getXmlDir();
          if (dir != null) {
            folder = new File(dir);
          }
        }
      }

      notifyListeners();
    }

    public synchronized File getFolder() {
      return folder;
    }

    private synchronized void notifyListeners() {
      for (ChangeListener listener : listeners) {
        listener.onChange();
      }
    }

    /**
     * Bypasses the facet settings until the next ensureFolder.
     */
    public synchronized void setFolder(File folder) {
      this.folder = folder;
      notifyListeners();
    }
  }


  /**
   * Does nothing for a module with no entity yet, or one already disposed.
   */
  public static void resetFolder(Module m) {
    synchronized (map) {
      XMLLocation loc = map.get(m);
      if (loc == null) return;

      loc.ensureFolder();
    }
  }

  public static void setXMLFolder(Module m, File folder) {
    XMLLocation loc;
    synchronized (map) {
      loc = map.get(m);
      if (loc == null) return;
    }
    loc.setFolder(folder);
  }

  /**
   * Returns null for an unknown module or a location without a folder.
   */
  public static File getXMLFolder(Module m) {
    synchronized (map) {
      XMLLocation loc = map.get(m);
      if (loc == null) return null;

      return loc.getFolder();
    }

  }

}
