/*
 * Keeps an arbitrary key/value map for each class loader. The static registry holds only weak
 * references to the stores. bind puts each store into a map inside the loader itself, so the store
 * stays alive exactly as long as something keeps it reachable through that loader. The static put,
 * get and remove resolve the loader's store through get(cl) first, creating and binding one on
 * first use, and each store's map is synchronized for concurrent callers.
 */
package com.talnolio.javarebel.util;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.zeroturnaround.javarebel.integration.util.WeakIdentityHashMap;

public class ClassLoaderStore
{
  /**
   * The values are weak references, so this registry never keeps a store alive by itself.
   */
  private static final Map<ClassLoader, WeakReference<ClassLoaderStore>> instances = Collections.synchronizedMap(new WeakIdentityHashMap());

  private final Map<Object, Object> data = Collections.synchronizedMap(new HashMap());
  private static final Field package2certsField;
  private static final Field packageSignersField;

  public static ClassLoaderStore get(ClassLoader cl)
  {
    // Lookup, creation and registration happen under the registry lock, so concurrent callers for
    // the same loader get the same store. A cleared reference leads to a fresh, empty store.
    synchronized (instances) {
      WeakReference ref = (WeakReference)instances.get(cl);
      ClassLoaderStore instance = ref == null ? null : (ClassLoaderStore)ref.get();
      if (instance == null) {
        instance = new ClassLoaderStore();
        bind(cl, instance);
        instances.put(cl, new WeakReference(instance));
      }
      return instance;
    }
  }

  // Stores the instance in a map held by the class loader, so it stays reachable as long as the loader does.
  private static void bind(ClassLoader cl, ClassLoaderStore instance)
  {
    // The package2certs field is preferred. With packageSigners, the map is created on demand
    // while holding the loader's lock. If neither field was found, nothing anchors the store, and
    // it may later be collected and replaced. Reflection errors are rethrown unchecked.
    try {
      if (package2certsField != null) {
        Map package2certs = (Map)package2certsField.get(cl);
        package2certs.put(instance, Boolean.TRUE);
      } else if (packageSignersField != null) {
        synchronized (cl) {
          Map packageSigners = (Map)packageSignersField.get(cl);
          if (packageSigners == null) {
            packageSigners = new Hashtable();
            packageSignersField.set(cl, packageSigners);
          }
          packageSigners.put(instance, Boolean.TRUE);
        }
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Goes through get(cl), so even a first put on a new loader creates and binds that loader's
   * store.
   */
  public static void put(ClassLoader cl, Object key, Object value)
  {
    get(cl).put(key, value);
  }

  public static Object get(ClassLoader cl, Object key)
  {
    return get(cl).get(key);
  }

  public static Object remove(ClassLoader cl, Object key)
  {
    return get(cl).remove(key);
  }

  public void put(Object key, Object value)
  {
    this.data.put(key, value);
  }

  public Object get(Object key)
  {
    return this.data.get(key);
  }

  public Object remove(Object key)
  {
    return this.data.remove(key);
  }

  /**
   * Takes a snapshot under the registry lock and skips references that have already been cleared.
   */
  public static List<ClassLoaderStore> getAllInstaces()
  {
    List result = new ArrayList();
    synchronized (instances) {
      for (WeakReference ref : instances.values()) {
        ClassLoaderStore instance = ref == null ? null : (ClassLoaderStore)ref.get();
        if (instance != null) {
          result.add(instance);
        }
      }
    }
    return result;
  }

  /**
   * Returns null when the field is missing or cannot be made accessible; the static block calls
   * both lookups once, when the class loads.
   */
  private static Field gePackage2certsField()
  {
    try {
      Field f = ClassLoader.class.getDeclaredField("package2certs");
      f.setAccessible(true);
      return f;
    } catch (Exception e) {
    }
    return null;
  }

  private static Field gePackageSignersField()
  {
    try {
      Field f = ClassLoader.class.getDeclaredField("packageSigners");
      f.setAccessible(true);
      return f;
    } catch (Exception e) {
    }
    return null;
  }

  static
  {
    package2certsField = gePackage2certsField();
    packageSignersField = gePackageSignersField();
  }
}
