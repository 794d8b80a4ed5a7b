/*
 * Searches the object graph reachable from a root map for map keys and field names that start with
 * a filter string, and returns the path to each hit. getResults walks breadth-first: putStack
 * appends new objects to the stack array, and the main loop reads that array front to back as a
 * queue, each Entry recording its parent's index and its key. Maps, collections, object arrays and
 * other objects, through reflected fields cached per class, are expanded until more than
 * MAX_RESULTS hits are found. Paths are then rebuilt by following parentIndex links, with
 * Entry.getKey naming each step. The results, stack, visited checker and field caches belong to
 * the instance and are not reset between calls.
 */
package org.zeroturnaround.jrebel.toolbar.providers.session;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.integration.util.MiscUtil;

public class SessionFilter {

  protected static final Logger logger = LoggerFactory.getLogger("Toolbar");

  /**
   * The loops break once results.size() exceeds this, so at most 11 results come back.
   */
  private static final int MAX_RESULTS = 10;

  private final Map<String, Object> root;
  
  public SessionFilter(Map<String, Object> root) {
    this.root = root;
  }

  /**
   * cacheFields holds, per class, the reference fields to descend into. cacheMatchFields holds the
   * fields whose names matched the filter in use when the class was first seen, and has no entry
   * for a class where none matched.
   */
  private final Map<Class<?>, List<Field>> cacheFields = new IdentityHashMap<Class<?>, List<Field>>();
  private final Map<Class<?>, List<Field>> cacheMatchFields = new IdentityHashMap<Class<?>, List<Field>>();

  private final List<Result> results = new ArrayList<Result>();
  
  public List<String[]> getResults(String filter) {
    // The root is queued with parent -1; path building stops at index 0, so the root's own key
    // never appears in a path.
    putStack(root, -1, null, 0);
    logger.info("Filter start for {}", filter);
    main:
    for(int index = 0; index <= stackIndex; index++) {
      // index only moves forward while putStack appends at the end, so the array works as a FIFO
      // queue and the walk is breadth-first.
      Object o = stack[index].ref;
      if (o instanceof Map) {
        try {
          Collection<?> keys = ((Map<?, ?>)o).keySet();
          for(Iterator<?> it = keys.iterator(); it.hasNext();) {
            Object key = it.next();
            Object value = ((Map<?, ?>)o).get(key);
            if (value == null) continue;
            // A matching String key makes its value a result, and that value is not queued. Values
            // of keys that do not match are queued for expansion.
            if (key instanceof String && match((String)key, filter)) {
              addResult(value, (String)key, index);
              if (results.size() > MAX_RESULTS) break main;
            } else {
              if (value instanceof SessionDataProvider.MappedParameter) {
                // A MappedParameter is replaced by its original, queued with arrayIndex -1 so
                // getKey later returns the key string unchanged.
                putStack(((SessionDataProvider.MappedParameter)value).original, index, key, -1);
              } else {
                putStack(value, index, key, 0);
              }
            }
          }
        } catch(ConcurrentModificationException e) {
          // If the map changes during iteration, the rest of it is skipped; values queued before
          // the exception stay queued.
          logger.info("This changes to much to scan {}", MiscUtil.identityToString(o));
        }
      } else if (o instanceof Collection) {
        Iterator<?> it = ((Collection<?>)o).iterator();
        while (it.hasNext()) {
          Object value = it.next();
          // Collection elements are queued with the element itself as key, which getKey renders as
          // an r/ identity reference.
          putStack(value, index, value, 0);
        }
      } else if (o.getClass().isArray()) {
        // Only object arrays are expanded and primitive arrays are skipped; elements get a null
        // key and their position, shown as a/<position> in paths.
        if (o instanceof Object[]) {
          Object[] array = (Object[])o;
          for (int i = 0; i < array.length; i++) {
            Object value = array[i];
            putStack(value, index, null, i);
          }
        }
      } else {
        Class<?> klazz = o.getClass();
        List<Field> list = cacheFields.get(klazz);
        // Each class hierarchy is scanned once, up to but not including Object. Every non-static
        // field is made accessible and tested against the filter, but only non-primitive fields
        // whose type SessionTreeCalculator.isDirect rejects are kept for descending.
        if (list == null) {
          list = new ArrayList<Field>();
          cacheFields.put(klazz, list);
          List<Field> match = new ArrayList<Field>();
          while(Object.class != klazz) {
            Field[] fields = klazz.getDeclaredFields();
            for(int i = 0; i < fields.length; i++) {
              Field f = fields[i];
              if (Modifier.isStatic(f.getModifiers())) continue;
              Class<?> t = f.getType();
              if (!t.isPrimitive() && !SessionTreeCalculator.isDirect(t)) {
                list.add(f);
              }
              f.setAccessible(true);
              if (match(f.getName(), filter)) {
                match.add(f);
              }
            }
            klazz = klazz.getSuperclass();
          }
          if (match.size() > 0) {
            cacheMatchFields.put(o.getClass(), match);
          }
        }
        try {
          // Values of matching fields become results before the class's reference fields are
          // queued.
          List<Field> match = cacheMatchFields.get(o.getClass());
          if (match != null) {
            for(Iterator<Field> matchIterator = match.iterator(); matchIterator.hasNext();) {
              Field f = matchIterator.next();
              Object r = f.get(o);
              addResult(r, f.getName(), index);
              if (results.size() > MAX_RESULTS) break main;
            }
          }
          for(Iterator<Field> it = list.iterator(); it.hasNext();) {
            Field f = it.next();
            Object r = f.get(o);
            putStack(r, index, f.getName(), 0);
          }
        } catch(IllegalArgumentException e) {
          logger.info("", e);
        } catch(IllegalAccessException e) {
          logger.info("", e);
        }
      }
    }
    logger.trace("Search done for " + filter + " with " + results.size() + " & " + stackIndex);
    List<String[]> result = new ArrayList<String[]>();
    for(Iterator<Result> it = results.iterator(); it.hasNext();) {
      Result r = it.next();
      List<String> keyList = new ArrayList<String>();
      keyList.add(r.key);
      int i = r.parentIndex;
      // Follows parent links to build the path root-first and stops before index 0, which leaves
      // out the root map. Example: a hit whose parent is entry 3, which sits under entry 1, which
      // sits under the root, yields [key of 1, key of 3, hit key].
      while (i > 0) {
        Entry parent = stack[i];
        keyList.add(0, parent.getKey());
        i = parent.parentIndex;
      }

      String[] keyArray = new String[keyList.size()];
      keyList.toArray(keyArray);
      result.add(keyArray);
      logger.info("Filter result: {}", Arrays.toString(keyArray));
    }
    logger.trace("Full done for " + filter + " with " + result.size());
    return result;
  }

  private void addResult(Object r, String key, int index) {
    // visited.check is called on the hit before it is recorded; its return value is ignored here.
    visited.check(r);
    Result res = new Result(key, index);
    results.add(res);
  }

  public boolean match(String key, String filter) {
    // Case-sensitive prefix test; a null key never matches.
    return key != null && key.startsWith(filter);
  }

  /**
   * Starts with 2048 slots and doubles in putStack when full; for example, the 2049th entry grows
   * it to 4096.
   */
  Entry[] stack = new Entry[2048];

  private int stackIndex = -1;

  private final UniqueCheker visited = new UniqueCheker();

  private void putStack(Object o, int index, Object key, int arrayKey) {
    if (o == null) return;
    // Null objects, and objects for which visited.check returns true, are not queued.
    if (visited.check(o)) return;
    Entry e = new Entry(index, o, key, arrayKey);
    stackIndex++;
    if (stackIndex >= stack.length) {
      Entry[] newStack = new Entry[stack.length * 2];
      System.arraycopy(stack, 0, newStack, 0, stack.length);
      stack = newStack;
    }
    stack[stackIndex] = e;
  }

  private static class Result {
    String key;
    int parentIndex;
    Result(String key, int index) {
      this.key = key;
      this.parentIndex = index;
    }
  }
  
  /**
   * A non-static inner class, so getKey can read its parent's entry from stack.
   */
  private class Entry {
    final Object ref;
    final Object key;
    final int arrayIndex;
    final int parentIndex;
    Entry(int index, Object ref, Object key, int arrayIndex) {
      this.parentIndex = index;
      this.ref = ref;
      this.key = key;
      this.arrayIndex = arrayIndex;
    }
    private String getKey() {
      // Only array elements are queued with a null key, so they are named by position.
      if (key == null) return "a/" + arrayIndex;
      if (key instanceof String) {
        // A String that is itself an element of a non-map Collection is named by identity, like
        // other collection elements.
        if (stack[parentIndex].ref instanceof Collection && !(stack[parentIndex].ref instanceof Map)) return "r/" + System.identityHashCode(key);
        if (arrayIndex < 0) return (String)key;
        // Map keys and field names queued with a non-negative arrayIndex are passed through
        // SessionDataProvider.formatToRef.
        return SessionDataProvider.formatToRef((String)key);
      } else {
        return "r/" + System.identityHashCode(key);
      }
    }
  }

}
