package com.talnolio.javarebel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.talnolio.javarebel.conf.RebelConfiguration;

import java.lang.reflect.Method;

import org.junit.Test;

public class JvmIdTest {

  private static String calculate() throws Exception {
    Method m = JvmId.class.getDeclaredMethod("calculateJvmId");
    // Private, and called directly so the id is computed again instead of read from VALUE.
    m.setAccessible(true);
    return (String) m.invoke(null);
  }

  @Test
  public void sameJvmSameIdWhateverTheLogSettings() throws Exception {
    RebelConfiguration.initialize();
    String id = JvmId.VALUE;
    assertEquals(32, id.length());
    assertEquals(id, calculate());
    // rebel.log.file is left out of the id, while another system property changes it.
    System.setProperty("rebel.log.file", "elsewhere.log");
    assertEquals(id, calculate());
    System.setProperty("some.setting", "x");
    assertNotEquals(id, calculate());
    assertFalse("unknown_jvm".equals(id));
  }
}
