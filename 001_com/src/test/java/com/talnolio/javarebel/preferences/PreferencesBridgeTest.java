package com.talnolio.javarebel.preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

public class PreferencesBridgeTest {

  @BeforeClass
  public static void start() {
    PreferencesProcessor.initializeProcessor();
  }

  @Test
  public void valuesComeBackAndGo() {
    PreferencesBridge.putSync("test-key", "value");
    PreferencesBridge.putByteArray("test-bytes", new byte[] { 1, 2, 3 });
    assertEquals("value", PreferencesBridge.getSync("test-key", null));
    assertArrayEquals(new byte[] { 1, 2, 3 }, PreferencesBridge.getByteArray("test-bytes", null));
    PreferencesBridge.removeSync("test-key");
    // The plain get also sees the removal made by removeSync.
    assertNull(PreferencesBridge.get("test-key", null));
  }

  @Test(timeout = 10000)
  public void aFailedWriteDoesNotStopTheStore() {
    // A null value makes this write fail. The timeout catches a store that stops after it.
    PreferencesBridge.put("test-null", null);
    PreferencesBridge.put("test-after", "still here");
    assertEquals("still here", PreferencesBridge.get("test-after", null));
  }
}
