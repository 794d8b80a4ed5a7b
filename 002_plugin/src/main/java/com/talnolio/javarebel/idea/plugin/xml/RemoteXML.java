/*
 * Manages a module's rebel-remote.xml, with one shared instance per module kept in an identity map
 * under the class lock and removed when the module is disposed. generate needs a folder for the
 * XML and the module's facet. When the facet configuration is secure, it first verifies the key
 * pair and passes the public key to the editor. It then sets the module name as the id, writes the
 * XML inside a write action, and notifies listeners of a created file. enableRemoting simply calls
 * generate.
 */
package com.talnolio.javarebel.idea.plugin.xml;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.talnolio.javarebel.idea.plugin.facet.JRebelFacet;
import com.talnolio.javarebel.idea.plugin.facet.JRebelFacetConfiguration;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;
import com.talnolio.javarebel.idea.plugin.notifications.PopupManager;
import com.talnolio.javarebel.idea.plugin.remoting.RemotingUtils;
import com.talnolio.jrebel.remoting.util.RebelRemoteEditor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.IdentityHashMap;

import org.jetbrains.annotations.NotNull;

public class RemoteXML extends XMLEntity {

  private static Log log = LoggerManager.getInstance().getLogger("rebel.xml");

  private static IdentityHashMap<Module, RemoteXML> map = new IdentityHashMap<Module, RemoteXML>();

  private Module module;

  public static synchronized RemoteXML getInstance(final Module module) {
    RemoteXML instance = map.get(module);
    if (instance == null) {
      instance = new RemoteXML(module);
      map.put(module, instance);
      Disposer.register(module, new Disposable() {
        public void dispose() {
          synchronized (RemoteXML.class) {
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

  private RemoteXML(@NotNull Module module) {
    super(module, "rebel-remote.xml");
    this.module = module;
  }

  public void enableRemoting() {
    generate();
  }

  @Override
  public void generate(){
    // A module with no folder for the XML is skipped silently, without a popup.
    if (getXMLFolder(module) == null) {
      return;
    }
    JRebelFacet facet = JRebelFacet.getInstance(module);
    if (facet == null) {
      PopupManager.getInstance().create(module.getProject()).setText("Must set up remoting first from JRebel facet.").setShowAlways().execute();
      return;
    }
    final RebelRemoteEditor editor = new RebelRemoteEditor();
    JRebelFacetConfiguration conf = facet.getConfigurationProxy();
    if (conf.isSecure()) {
      try {
        // A failed verification and any exception raised while reading or checking the keys are
        // handled the same way: a popup is shown and no file is written.
        if (!RemotingUtils.verify(facet.getPrivateKey(), facet.getPublicKey())) {
          throw new IllegalArgumentException("Invalid keys");
        }
        editor.setPublicKey(facet.getPublicKey());
      } catch (Exception e) {
        PopupManager.getInstance().create(module.getProject()).setText("Invalid keys, can not create rebel-remote.xml.").setShowAlways().execute();
        return;
      }
    }
    final File remotingFile = getFile();
    editor.setId(module.getName());
    // The false argument suppresses the success popup; write still shows its error popup on
    // failure.
    write(editor, remotingFile, module, false);
    notifyListeners(new XmlEventImpl(remotingFile, true));
  }

  /**
   * Writes the editor's XML to the given file inside an application write action, then refreshes
   * the file in the local VFS so the IDE sees it. Any exception, including one from the existence
   * check below, becomes an error popup with its message and a log entry.
   */
  public void write(final RebelRemoteEditor editor,
                    final File remotingFile,
                    final Module module,
                    final boolean showPopup) {
    // The isFile check only proves that the file exists.
    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      public void run() {
        try {
          // The inner finally closes the stream even when generateXml throws, and the outer catch
          // then reports that exception.
          BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(remotingFile));
          try {
            editor.generateXml(out, true);
          } finally {
            out.close();
          }
          if (!remotingFile.isFile()) {
            throw new IOException("Generating rebel-remote.xml failed.");
          }
          if (showPopup) {
            PopupManager.getInstance().create(module.getProject()).setText("Generated rebel-remote.xml successfully.<br/> You need to deploy it to remote server to be able to use<br/> <a href=\"http://help.example/remoting/\">JRebel remoting</a>").execute();
          }
          LocalFileSystem.getInstance().refreshAndFindFileByIoFile(remotingFile);
        } catch (Exception e) {
          PopupManager.getInstance().create(module.getProject()).setText(e.getMessage()).setError().execute();
          log.error(e);
        }
      }
    });
  }
}
