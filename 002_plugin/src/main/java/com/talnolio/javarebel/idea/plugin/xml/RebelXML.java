/*
 * Manages a module's rebel.xml through the inherited getFile, delete and notifyListeners. The
 * shared per-module instance is created lazily inside the static synchronized getInstance.
 * conditionalDelete compares the file on disk with freshly generated contents and asks before
 * deleting a file that differs. generate writes the file and then reports it to listeners as
 * created.
 */
package com.talnolio.javarebel.idea.plugin.xml;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Disposer;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;

import java.io.File;
import java.util.IdentityHashMap;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.jetbrains.annotations.NotNull;

/**
 * Holds one instance per Module, keyed by identity rather than equals, until the module is
 * disposed.
 */
public class RebelXML extends XMLEntity {

  private static Log log = LoggerManager.getInstance().getLogger("rebel.xml");

  private static IdentityHashMap<Module, RebelXML> map = new IdentityHashMap<Module, RebelXML>();

  private Module module;

  public static synchronized RebelXML getInstance(final Module module) {
    RebelXML instance = map.get(module);
    if (instance == null) {
      instance = new RebelXML(module);
      map.put(module, instance);
      Disposer.register(module, new Disposable() {
        public void dispose() {
          // The removal takes the class lock that getInstance also holds, so a disposal cannot
          // interleave with a lookup or insertion.
          synchronized (RebelXML.class) {
            map.remove(module);
          }
        }
      });
    }
    return instance;
  }

  @Override
  public Log log() {
    return log;
  }

  private RebelXML(@NotNull Module module) {
    super(module, "rebel.xml");
    this.module = module;
  }

  public void conditionalDelete() {
    // Runs of whitespace are collapsed to one space on both sides, so texts that differ only in
    // indentation or line endings compare equal. For example, a tab and four spaces both become "
    // ".
    String gen = RebelXmlUtils.generateRebelXmlContents(module).replaceAll("\\s+", " ");
    // getRebelXmlContents returns null when the file is missing or unreadable: nothing to ask about.
    String real = RebelXmlUtils.getRebelXmlContents(this);
    if (real != null && !gen.equals(real.replaceAll("\\s+", " "))) {
      // Any answer other than Yes, including closing the dialog, keeps the file and skips delete.
      int ok = JOptionPane.showConfirmDialog(new JFrame(), "The rebel.xml configuration file may have been manually modified, are you sure you want to delete it?",
          "Delete rebel.xml?", JOptionPane.YES_NO_OPTION);
      if (ok != JOptionPane.YES_OPTION) {
        return;
      }
    }
    delete();
  }

  @Override
  public void generate() {
    final File file = getFile();
    RebelXmlUtils.generate(this, module, file);

    // The event always reports a creation, whether the file was new or was overwritten.
    notifyListeners(new XmlEvent() {
      @Override
      public File getFile() {
        return file;
      }

      @Override
      public boolean wasCreated() {
        return true;
      }

      @Override
      public boolean wasDeleted() {
        return false;
      }
    });
  }
}
