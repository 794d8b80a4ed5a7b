/*
 * Builds rebel.xml text for a module, writes it, and finds where such a file should be stored.
 * generateRebelXmlContents produces the text: the module's compiler output path as the classpath
 * dir, plus the web roots of the first web facet when Java EE support is reported present. The
 * Module-only and File overloads of generate each resolve a VirtualFile and pass it to the third
 * overload. That overload saves the text as UTF-8 and reinitialises the module's
 * RemotingComponent. getAppropriateXMLRoot picks a folder by trying the Maven resource root, then
 * the first source root, then the first content root.
 */
package com.talnolio.javarebel.idea.plugin.xml;

import com.intellij.javaee.web.WebRoot;
import com.intellij.javaee.web.facet.WebFacet;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.compiler.CompilerPaths;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.impl.ModuleRootManagerImpl;
import com.intellij.openapi.roots.ui.configuration.ModulesConfigurator;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.talnolio.javarebel.idea.plugin.javaee.JavaeeUtils;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;
import com.talnolio.javarebel.idea.plugin.notifications.PopupManager;
import com.talnolio.javarebel.idea.plugin.remoting.RemotingComponent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.idea.maven.project.MavenProjectsManager;

public class RebelXmlUtils {
  private static Log log = LoggerManager.getInstance().getLogger("rebel.xml");

  /**
   * Writes rebel.xml into the module's production output directory, creating the file if needed.
   * It returns without doing anything when that directory cannot be found.
   */
  public static void generate(final Object requestor, final Module m) {
    final VirtualFile out = CompilerPaths.getModuleOutputDirectory(m, false);
    if (out == null) {
      return;
    }
    // Creating and saving virtual files has to run inside a write command; the output path is used
    // as the command name.
    new WriteCommandAction.Simple(m.getProject(), out.getPath()) {
      public void run() {
        log.log("Auto-generating rebel.xml to module " + (m.getModuleFile() != null ? m.getModuleFile().getName() : "unknown"));
        try {
          VirtualFile rebelFile = out.findOrCreateChildData(requestor, "rebel.xml");
          generate(requestor, m, rebelFile);
        } catch (IOException e) {
          PopupManager.getInstance().create(m.getProject())
              .setText("rebel.xml generation failed for module " + m.getName())
              .setError()
              .execute();
        }
      }
    }.execute();
  }

  /**
   * Creates the parent directory and then the file through the VFS if either is missing, and
   * refreshes the file asynchronously before writing. Any exception, including the
   * missing-web-root RuntimeException, is shown in a popup with its message and logged instead of
   * being thrown.
   */
  public static void generate(Object requestor, Module m, File rebelFile) {
    try {
      VirtualFile outDir = VfsUtil.createDirectoryIfMissing(rebelFile.getParent());
      VirtualFile f = outDir.findOrCreateChildData(requestor, rebelFile.getName());
      f.refresh(true, false);
      generate(requestor, m, f);
    } catch (Exception e) {
      PopupManager.getInstance().create(m.getProject()).setText(e.getMessage()).setShowAlways().execute();
      log.error(e);
    }
  }

  public static void generate(Object requestor, Module m, VirtualFile rebelFile) throws IOException {
    if (log.isDebugEnabled()) {
      log.debug("generate rebel.xml " + requestor + " : " + m.getName() + " : " + rebelFile.getCanonicalPath());
    }

    String contents = generateRebelXmlContents(m);
    // The charset is set before saveText so the text is encoded as UTF-8. This matches the
    // encoding declared in the XML header and the decoding used by getRebelXmlContents.
    rebelFile.setCharset(Charset.forName("UTF-8"));
    VfsUtil.saveText(rebelFile, contents);
    RemotingComponent c = m.getComponent(RemotingComponent.class);
    c.reinit();
  }

  /**
   * Builds the text in memory without touching disk. Paths are escaped for XML attributes. When
   * no output path is known, a comment replaces the dir element, leaving the classpath empty.
   */
  public static String generateRebelXmlContents(Module m) {
    StringBuilder sb = new StringBuilder();
    sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    sb.append("<application xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns=\"http://www.talnolio.com\" xsi:schemaLocation=\"http://www.talnolio.com http://www.talnolio.com/alderaan/rebel-2_0.xsd\">\n");
    sb.append("\n");
    sb.append("\t<classpath>\n");
    // The false argument asks for the production output path, not the test one.
    String path = CompilerPaths.getModuleOutputPath(m, false);
    if (path != null) {
      sb.append("\t\t<dir name=\"").append(escape(path)).append("\">\n");
      sb.append("\t\t</dir>\n");
    } else {
      sb.append("\t\t\t<!-- Could not detect module output path, please build or configure the project and try again -->\n");
    }
    sb.append("\t</classpath>\n\n");

    // The web section is added only when JavaeeUtils reports Java EE support present, because
    // generateWeb relies on the WebFacet API.
    if (JavaeeUtils.isJavaeePresent()) {
      generateWeb(sb, m);
    }

    sb.append("</application>\n");
    return sb.toString();
  }

  /**
   * The ampersand is replaced first so the entities added by the later replacements are not
   * escaped again. For example, a"&b becomes a&quot;&amp;b, whereas replacing & last would turn
   * &quot; into &amp;quot;.
   */
  private static String escape(String value) {
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  /**
   * Only the first web facet is used. Each web root becomes a link mapping its URI to its
   * directory; for example, URI / with directory /p/web gives link target="/" around dir
   * name="/p/web". If a root's directory cannot be resolved, a popup is shown and an exception is
   * thrown, so no text is returned.
   */
  private static void generateWeb(StringBuilder sb, Module m) {
    Collection<WebFacet> webFacets = WebFacet.getInstances(m);
    if (!webFacets.isEmpty()) {
      sb.append("\t<web>\n");
      final WebFacet w = webFacets.iterator().next();
      List<WebRoot> roots = w.getWebRoots(false);
      for (WebRoot root: roots) {
        VirtualFile file = root.getFile();
        if (file != null) {
          sb.append("\t\t<link target=\"").append(escape(root.getURI())).append("\">\n");
          sb.append("\t\t\t<dir name=\"").append(escape(file.getPath())).append("\">\n");
          sb.append("\t\t\t</dir>\n");
          sb.append("\t\t</link>\n");
        } else {
          // The balloon listener opens that facet's settings dialog just before the popup is
          // shown, so the missing root can be corrected there.
          PopupManager.getInstance().create(m.getProject()).setBalloonListener(new JBPopupListener() {
            public void beforeShown(LightweightWindowEvent lightweightWindowEvent) {
              ModulesConfigurator.showFacetSettingsDialog(w, null);
            }
            public void onClosed(LightweightWindowEvent lightweightWindowEvent) {}
          }).setText("webroot <a href=\"\">" + root.getDirectoryUrl() + "</a> is missing!").execute();
          throw new RuntimeException("webroot " + root.getDirectoryUrl() + " for module " + m.getName() + " is missing!");
        }
      }
      sb.append("\t</web>\n");
      sb.append("\n");
    }
  }

  /**
   * Returns null when the file is missing or a read fails. Line endings are normalised to "\n",
   * and a final newline is always added. Read as UTF-8, the charset the file is written in.
   */
  public static String getRebelXmlContents(RebelXML rebelXml) {
    final File file = rebelXml.getFile();
    final String lnbreak = "\n";
    if (!file.exists()) {
      return null;
    }
    StringBuilder strb = new StringBuilder();

    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
      String line;
      while ((line = reader.readLine()) != null) {
        // readLine drops \r\n, \n or \r, and \n is appended after every line. For example, a file
        // holding "a\r\nb" yields "a\nb\n".
        strb.append(line).append(lnbreak);
      }
    } catch (IOException e) {
      log.error(e);
      return null;
    } finally {
      // A failure while closing is only logged; the text already read is still returned.
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          log.error(e);
        }
      }
    }
    return strb.toString();

  }

  /**
   * Returns the first content root of the IDEA module.
   *
   * @param module IDEA module
   * @return first content root, or null if the module has none
   */
  public static VirtualFile getModulePath(Module module) {
    ModuleRootManagerImpl man = (ModuleRootManagerImpl) ModuleRootManager.getInstance(module);
    VirtualFile[] files = man.getContentRoots();
    if (files.length > 0) {
      return files[0];
    }
    return null;
  }
  /**
   * Returns the appropriate root folder where to store rebel.xml for given Module.
   * For a mavenized module this is the maven resource root; otherwise the first source root,
   * falling back to the module content root.
   *
   * @param module IDEA module
   * @return root folder, or null if none could be detected
   */
  @Nullable
  public static File getAppropriateXMLRoot(Module module) {
    File sourceRoot = null;

    boolean isMaven = isMavenModule(module);
    if (isMaven) {
      sourceRoot = getMavenResourceRoot(module);
    }
    // Non-Maven modules go straight to the first source root. Maven modules fall back to it only
    // when no resource root was found.
    if (!isMaven || sourceRoot == null) {
      sourceRoot = getDefaultSourceRoot(module);
    }

    if (sourceRoot == null) {
      VirtualFile mfile = getModulePath(module);
      if (mfile != null) {
       sourceRoot = VfsUtil.virtualToIoFile(mfile);
      }
    }

    // The null result is logged but still returned, as @Nullable allows.
    if (sourceRoot == null) {
      log.error("Couldn't detect root paths of module " + module.getName());
    }
    return sourceRoot;
  }

  public static File getDefaultSourceRoot(Module module) {
    ModuleRootManager moduleManager = ModuleRootManager.getInstance(module);
    VirtualFile[] sources = moduleManager.getSourceRoots();
    if (sources.length > 0) {
      return VfsUtil.virtualToIoFile(sources[0]);
    }
    VirtualFile file = getModulePath(module);
    return VfsUtil.virtualToIoFile(file);
  }

  /**
   * The resources folder is taken as a sibling of the first source root without checking that it
   * exists. For example, source root /p/src/main/java gives /p/src/main/resources.
   */
  public static File getMavenResourceRoot(Module module) {
    ModuleRootManager moduleManager = ModuleRootManager.getInstance(module);
    VirtualFile[] sources = moduleManager.getSourceRoots();
    if (sources.length > 0) {
      return new File(sources[0].getParent().getPath(), "resources");
    }
    //If no source roots have been found, but module is a mavenized module, just presume the location
    VirtualFile file = getModulePath(module);
    // Without any source root, the standard Maven layout under the content root is used: content
    // root /p gives /p/src/main/resources.
    String fs = System.getProperty("file.separator");
    File resources = new File(VfsUtil.virtualToIoFile(file), "src" + fs + "main" + fs + "resources");
    return resources;

  }

  /**
   * The checks run in order: the Maven projects manager's own record, then a pom.xml file in the
   * first content root, then an existing src/main/resources folder there. The first match returns
   * true.
   */
  public static boolean isMavenModule(Module module) {
    MavenProjectsManager manager = MavenProjectsManager.getInstance(module.getProject());
    if (manager.isMavenizedModule(module)) {
      return true;
    }


    //presume that if module has pom.xml
    //presume that if module contains src/main/resources
    //then its mavenized all the same
    VirtualFile file = getModulePath(module);
    // Without a content root neither file check can run, so the module counts as non-Maven.
    if (file == null) {
      return false;
    }
    try {
      File pom = new File(file.getPath(), "pom.xml");
      if (pom.exists() && pom.isFile()) {
        return true;
      }
    } catch (Exception ex) {
      return false;
    }

    String fs = System.getProperty("file.separator");
    File resources = new File(VfsUtil.virtualToIoFile(file), "src" + fs + "main" + fs + "resources");
    return resources.exists();
  }

  private static VirtualFile getModuleFile(Module module) {
    File moduleFile = new File(module.getModuleFilePath());
    return LocalFileSystem.getInstance().refreshAndFindFileByIoFile(moduleFile);
  }

}
