package com.talnolio.javarebel.idea.plugin.runner;

import static org.junit.Assert.assertEquals;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.talnolio.javarebel.idea.plugin.notifications.PersistentSettingsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * checkRebelXml lists the archives under out/artifacts that lack rebel.xml, each by name without
 * extension.
 */
public class RebelXmlCheckTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void archivesWithoutRebelXmlAreReported() throws Exception {
    ApplicationImpl app = new ApplicationImpl();
    ApplicationManager.setApplication(app);
    app.registerComponent(PersistentSettingsManager.class, new PersistentSettingsManager());
    File artifacts = tmp.newFolder("shop", "out", "artifacts");
    // rebel.xml counts under WEB-INF/classes in a war and at the root of a jar.
    zip(new File(artifacts, "shop.war"), "WEB-INF/classes/rebel.xml");
    zip(new File(artifacts, "api.jar"), "rebel.xml");
    zip(new File(artifacts, "core.jar"), "shop/core/Price.class");
    // Not reported even though it lacks rebel.xml, so "core" is the only name expected.
    zip(new File(artifacts, "docs.zip"), "index.html");
    assertEquals(Arrays.asList("core"), RebelXmlCheck.checkRebelXml(new ProjectImpl(new File(tmp.getRoot(), "shop"))));
  }

  /**
   * Writes an archive with one entry. Only the entry's path matters to the check, so the content
   * is the same every time.
   */
  static void zip(File file, String entry) throws Exception {
    ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
    out.putNextEntry(new ZipEntry(entry));
    out.write("<application/>".getBytes("UTF-8"));
    out.close();
  }
}
