/*
 * Produces a single identifier for this JVM, computed once during class initialization: the
 * rebel.jvm_id property is used when set, and otherwise an MD5 hex digest is taken over serialized
 * system properties, the MAC address and the local IPv4 address. Static fields initialize in
 * textual order, so LOCAL_ADDRESS, LOCAL_IP and MAC are ready before VALUE is computed. Path-list
 * properties are deduplicated and rebel.log* properties dropped before hashing, so those
 * differences do not change the ID.
 */
package com.talnolio.javarebel.util;

import com.talnolio.javarebel.conf.LiveRebelUtil;
import com.talnolio.javarebel.conf.PropertyManager;
import com.talnolio.jrebel.apache.commons.codec.digest.DigestUtils;
import com.talnolio.jrebel.apache.commons.lang.StringUtils;
import com.talnolio.jrebel.slf4j.Logger;
import com.talnolio.jrebel.slf4j.LoggerFactory;
import com.talnolio.netutil.NetworkAddressUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class JvmId {
  private static final Logger                log                          = LoggerFactory.getLogger(JvmId.class);

  public static final String                 PROPERTY_REBEL_JVM_ID        = "rebel.jvm_id";
  public static final String                 PROPERTY_REBEL_LOG_PREFIX    = "rebel.log";

  /**
   * Unless given by a property, the JVM ID is the MD5 hash over certain
   * system properties, the MAC address of the main interface and the local IP.
   */
  public static final InetAddress            LOCAL_ADDRESS      = getHostAddress();
  public static final String                 LOCAL_IP           = LOCAL_ADDRESS == null ? null : LOCAL_ADDRESS.getHostAddress();
  public static final String                 MAC                = NetworkAddressUtil.getHardwareAddress(LOCAL_ADDRESS);

  static {
    log.debug("MAC: {}", MAC);
  }

  /**
   * Must stay below MAC and LOCAL_IP; if moved above them, calculateJvmId would hash null for
   * both.
   */
  public static final String                 VALUE                        = getJvmId();

  private static String getJvmId() {
    String result = PropertyManager.getProperty(PROPERTY_REBEL_JVM_ID);

    if (result == null) {
      // With LiveRebel enabled the ID is never calculated; a missing property fails class
      // initialization instead.
      if (LiveRebelUtil.isLiveRebelEnabled()) {
        throw new RuntimeException("Failed to read property '" + PROPERTY_REBEL_JVM_ID + "' - this is required for LiveRebel");
      } else {
        result = calculateJvmId();
      }
    }

    return result;
  }

  private static String calculateJvmId() {
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      ObjectOutputStream out = new ObjectOutputStream(bos);

      // The order of these writes is part of the hashed bytes; changing it changes every computed
      // ID.
      out.writeObject((Serializable) getSystemPropertiesForHash());
      out.writeObject(MAC);
      out.writeObject(LOCAL_IP);
      out.flush();

      byte[] bytes = bos.toByteArray();

      String result = DigestUtils.md5Hex(bytes);

      log.debug("Calculated JVM ID: {}", result);

      return result;
    } catch (Exception e) {
      log.warn("Could not calculate JVM ID:", e);
      return "unknown_jvm";
    }
  }

  private static Map<Object, Object> getSystemPropertiesForHash() {
    Map<Object, Object> result = new HashMap<Object, Object>();

    result.putAll(System.getProperties());

    // Remove duplicate entries from path properties before hashing.
    processPathsProperty(result, "java.class.path");
    processPathsProperty(result, "java.library.path");
    processPathsProperty(result, "sun.boot.class.path");

    Iterator<Object> it = result.keySet().iterator();
    while (it.hasNext()) {
      String key = (String) it.next();
      // Keys starting with rebel.log are dropped, so logging settings do not affect the ID.
      if (key.startsWith(PROPERTY_REBEL_LOG_PREFIX)) {
        it.remove();
      }
    }

    return result;
  }

  private static void processPathsProperty(Map<Object, Object> map, String key) {
    String value = (String) map.get(key);
    if (value != null) {
      map.put(key, removeDuplicatePaths(value));
    }
  }

  /**
   * Splits on the platform path separator, drops repeats via a HashSet and joins again; e.g. on
   * Unix 'a:b:a' becomes 'a' and 'b' joined by ':' in HashSet iteration order, not the original
   * order.
   */
  private static String removeDuplicatePaths(String paths) {
    if (paths == null) return null;

    String[] elements = StringUtils.split(paths, File.pathSeparatorChar);
    Set<String> set = new HashSet<String>(Arrays.asList(elements));

    return StringUtils.join(set, File.pathSeparatorChar);
  }

  private static InetAddress getHostAddress() {
    try {
      InetAddress result = NetworkAddressUtil.getLocalIPv4Address();

      log.debug("Local IP: {}", result);

      return result;
    } catch (Exception e) {
      log.debug("Unable to get host address:", e);
    }

    return null;
  }

}
