package com.talnolio.serversetup.investigator.dsl.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.talnolio.serversetup.investigator.dsl.ServerDSLContext;
import com.talnolio.serversetup.investigator.dsl.exceptions.ConditionIsFalseException;
import com.talnolio.serversetup.investigator.dsl.exceptions.NotFoundException;
import com.talnolio.serversetup.investigator.dsl.exceptions.StringNotFoundException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ServerDSLContextImplTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void readsPropertiesTextXmlAndArchiveEntries() throws Exception {
    File root = tmp.getRoot();
    // The commented "version=0" line must be skipped, and only the first '=' splits, so the value
    // keeps its second one: "1.2=3".
    ServerFolders.write(root, "conf/app.properties", "# version=0\n\nname = demo\nversion=1.2=3\n");
    // A non-ASCII attribute value checks that the XML is read with its declared UTF-8 encoding.
    ServerFolders.write(root, "conf/server.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Server><Service name=\"Cätalina\"/></Server>");
    ServerFolders.jar(root, "lib/core-1.0.jar", "META-INF/MANIFEST.MF", "Manifest-Version: 1.0\nImplementation-Version: 4.2.1\n");
    ServerDSLContext ctx = new ServerDSLContextImpl(root);

    assertEquals("1.2=3", ctx.openTextFile("conf/app.properties").findProperty("version").getStringPartAfterChar('='));
    assertEquals("Cätalina", ctx.openTextFile("conf/server.xml").getTextForXPath("/Server/Service/@name"));
    // The part after ':' keeps the manifest's leading space, so the expected value is " 4.2.1".
    assertEquals(" 4.2.1", ctx.gotoFolder("lib").openArchiveEntry("core-*.jar!META-INF/MANIFEST.MF")
        .findManifestProperty("Implementation-Version").getStringPartAfterChar(':'));
    // After an archive entry is opened, the opened file is the jar the wildcard matched, not the
    // entry.
    assertEquals(new File(root, "lib/core-1.0.jar"), ctx.getOpenedFile());
  }

  @Test
  public void findsWildcardedSubfolders() throws Exception {
    File root = tmp.getRoot();
    for (String d : new String[] {"domains/d1/config", "domains/d2/config", "other/x"}) {
      new File(root, d).mkdirs();
    }
    ServerDSLContext ctx = new ServerDSLContextImpl(root);
    // The results are the subfolders of what the path matches: "dom*" matches domains and yields
    // d1 and d2, while other/x is left out. They are sorted because their order is not fixed.
    assertEquals(names(new File(root, "domains/d1"), new File(root, "domains/d2")), sorted(ctx.findWildcardedFoldersForPath("dom*")));
    // Each further pattern descends one level, so "domains", "d?" yields the config folder of each
    // d? folder.
    assertEquals(names(new File(root, "domains/d1/config"), new File(root, "domains/d2/config")), sorted(ctx.findWildcardedFoldersForPath("domains", "d?")));
    // A path that matches nothing gives an empty collection, not an exception.
    assertEquals(0, ctx.findWildcardedFoldersForPath("missing", "*").size());
  }

  @Test
  public void failuresAreDslExceptions() throws Exception {
    File root = tmp.getRoot();
    ServerFolders.write(root, "a.properties", "x=1\n");
    ServerFolders.jar(root, "a.jar", "META-INF/MANIFEST.MF", "Manifest-Version: 1.0\n");
    new File(root, "lib1").mkdirs();
    new File(root, "lib2").mkdirs();
    ServerDSLContext ctx = new ServerDSLContextImpl(root);
    ctx.openTextFile("a.properties").findProperty("x");
    // A second search for the same property, without the file being opened again, finds nothing.
    expect(StringNotFoundException.class, () -> ctx.findProperty("x"));
    expect(NotFoundException.class, () -> ctx.openTextFile("b.properties"));
    expect(NotFoundException.class, () -> ctx.openArchiveEntry("a.jar!x.properties"));
    // "lib*" matches both lib1 and lib2, and gotoFolder fails on a match that is not unique.
    expect(ConditionIsFalseException.class, () -> ctx.gotoFolder("lib*"));
    expect(ConditionIsFalseException.class, () -> ctx.fileExists("c.txt"));
  }

  private static List<File> names(File... files) {
    List<File> l = new ArrayList<File>();
    Collections.addAll(l, files);
    return l;
  }

  private static List<File> sorted(java.util.Collection<File> files) {
    List<File> l = new ArrayList<File>(files);
    Collections.sort(l);
    return l;
  }

  /**
   * The exact exception class is compared, so a subclass of the expected type fails. fail() throws
   * an AssertionError, which is not caught here and so still fails the test.
   */
  private static void expect(Class<? extends Exception> type, Runnable r) {
    try {
      r.run();
      fail("expected " + type.getSimpleName());
    } catch (RuntimeException e) {
      assertEquals(type, e.getClass());
    }
  }
}
