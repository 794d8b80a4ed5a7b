package com.talnolio.javarebel.idea.plugin.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.talnolio.javarebel.idea.plugin.actions.GenerateRebelAction;
import com.talnolio.javarebel.idea.plugin.actions.JRebelFacetAction;
import com.talnolio.javarebel.idea.plugin.facet.JRebelFacet;
import com.talnolio.javarebel.idea.plugin.remoting.RemotingUtils;
import com.talnolio.javarebel.idea.plugin.settings.JRebelProjectProperties;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class RebelXmlTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private File web;
  private Module module;

  @Before
  public void openProject() throws Exception {
    // "&", "<", ">" and a space in the folder name check that the paths written into the XML are
    // escaped. Otherwise the parse below fails or the paths differ.
    File folder = tmp.newFolder("R&D <shop>");
    web = new File(folder, "web");
    new File(web, "src/main/java").mkdirs();
    new File(web, "src/main/webapp").mkdirs();
    // With the empty pom.xml and these folders, the assertions expect target/classes as output and
    // rebel.xml under src/main/resources.
    new File(web, "pom.xml").createNewFile();
    module = Projects.module(Projects.open(folder), "web");
  }

  @Test
  public void rebelXmlListsOutputFolderAndWebRoot() throws Exception {
    GenerateRebelAction.generateIfChanged(module, false);
    Document xml = parse(new File(web, "src/main/resources/rebel.xml"));
    // Compared through File.getPath so the separators match the platform's.
    assertEquals(new File(web, "target/classes").getPath(), xpath(xml, "/application/classpath/dir/@name"));
    assertEquals("/", xpath(xml, "/application/web/link/@target"));
    assertEquals(new File(web, "src/main/webapp").getPath(), xpath(xml, "/application/web/link/dir/@name"));

    // The first delete removes the generated file. The second call, with no file left, must not
    // throw.
    RebelXML.getInstance(module).conditionalDelete();
    assertFalse(RebelXML.getInstance(module).getFile().exists());
    RebelXML.getInstance(module).conditionalDelete();
  }

  @Test
  public void rebelRemoteXmlCarriesModuleIdAndPublicKey() throws Exception {
    JRebelFacet facet = JRebelFacetAction.createFacet(module);
    // A new facet is secure, and initRemoting then writes rebel-remote.xml.
    assertTrue(facet.getConfiguration().isSecure());
    RemotingUtils.getInstance(module).initRemoting(false);
    Document xml = parse(new File(web, "src/main/resources/rebel-remote.xml"));
    assertEquals("web", xpath(xml, "/rebel-remote/id"));
    JRebelProjectProperties properties = module.getProject().getComponent(JRebelProjectProperties.class);
    // The key is compared ignoring case, so only the letter case of its encoding may differ.
    assertEquals(properties.getPublicKey().toLowerCase(), xpath(xml, "/rebel-remote/key").toLowerCase());
  }

  private static Document parse(File file) throws Exception {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
  }

  /**
   * Returns the string value of the match, which is "" when nothing matches.
   */
  private static String xpath(Document xml, String path) throws Exception {
    return XPathFactory.newInstance().newXPath().evaluate(path, xml);
  }
}
