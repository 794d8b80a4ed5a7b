package com.talnolio.javarebel.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;
import org.zeroturnaround.javarebel.LoggerFactory;

public class PropertyManagerTest {

  private static void write(File dir, String... keyValues) throws IOException {
    dir.mkdirs();
    Properties props = new Properties();
    // Arguments come in key and value pairs. An odd count throws ArrayIndexOutOfBoundsException.
    for (int i = 0; i < keyValues.length; i += 2) {
      props.setProperty(keyValues[i], keyValues[i + 1]);
    }
    FileOutputStream out = new FileOutputStream(new File(dir, "jrebel.properties"));
    props.store(out, null);
    out.close();
  }

  @BeforeClass
  public static void files() throws IOException {
    write(new File(System.getProperty("user.home"), ".jrebel"), "test.a", "home", "test.b", "home", "rebel.log", "true");
    // rebel.metadata.path must already be a system property, or new File(null) throws
    // NullPointerException.
    write(new File(System.getProperty("rebel.metadata.path")), "test.b", "metadata", "test.c", "metadata");
    System.setProperty("test.a", "system");
    // Runs after both files and the system property exist, so all of them can be read.
    RebelConfiguration.initialize();
  }

  @Test
  public void systemPropertyThenUserHomeThenMetadataPath() {
    assertEquals("system", PropertyManager.getProperty("test.a"));
    assertEquals("home", PropertyManager.getProperty("test.b"));
    // A key set only in the metadata-path file is not returned.
    assertNull(PropertyManager.getProperty("test.c"));
    assertEquals(7, PropertyManager.getInteger("test.none", 7));
  }

  @Test
  public void theAgentsLoggingFollowsTheFile() {
    // Turned on by rebel.log=true in the user.home file.
    assertTrue(LoggerFactory.getInstance().isEnabled());
  }
}
