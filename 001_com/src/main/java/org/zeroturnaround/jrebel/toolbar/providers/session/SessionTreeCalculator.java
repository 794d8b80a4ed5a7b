/*
 * Computes an approximate retained size for each object in a graph reachable from a set of session
 * roots, then answers per-object size queries. The nested Calculator walks the graph once in
 * breadth order. It assigns every object a stack position, records where its children start, and
 * sums child sizes back into parents. The outer class keeps the resulting parallel arrays and
 * looks objects up in them through a lazily filled identity map. It also tracks the total of the
 * non-negative sizes it has returned since the last clearCache.
 */
package org.zeroturnaround.jrebel.toolbar.providers.session;

import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.integration.util.MiscUtil;

public class SessionTreeCalculator {

  protected static final Logger         logger = LoggerFactory.getLogger("Toolbar");

  /**
   * The three arrays are parallel and indexed by stack position: the object, its own size plus the
   * sizes of the children it first reached, and the position just before its first child.
   */
  private final Object[]      objectStack;
  private final long[]        sizeStack;
  private final int[]         firstParam;

  /**
   * Created on the first getSize call and dropped by clearCache; cacheEnd counts how much of
   * objectStack has been copied into it.
   */
  private Map<Object, CacheEntry> tempCache = null;

  private int                 cacheEnd      = 0;
  /**
   * Holds only sizes returned as non-negative by getSize, so objects owned elsewhere are not
   * counted twice.
   */
  private long                sizeSum       = 0;

  public SessionTreeCalculator(Object[] roots) {
    Calculator c = new Calculator(roots);
    this.objectStack = c.getObjectStack();
    this.sizeStack = c.getSizeStack();
    this.firstParam = c.getFirstParam();
  }

  /**
   * Delegates to the calculator table: primitives get their width, and any other type gets the
   * reference size.
   */
  public long getPrimiteveSize(Type t) {
    return Calculator.getBaseSize(t);
  }

  /**
   * Returns the retained size of the object. A negative value means the object
   * was reached before the parent's children, so it is not owned by the parent.
   */
  public long getSize(Object parent, Object o) {
    if (o == null) {
      return 0;
    }
    CacheEntry entry = null;
    // Created with objectStack.length as its expected size so the chunked filling below rarely
    // needs to rehash.
    if (tempCache == null) {
      long startTime = System.currentTimeMillis();
      tempCache = new IdentityHashMap<Object, CacheEntry>(objectStack.length);
      logger.trace("initial " + (System.currentTimeMillis() - startTime));
      cacheEnd = 0;
    }
    long startTime = System.currentTimeMillis();
    entry = tempCache.get(o);
    // fill the lookup cache lazily in chunks until the object is found
    while (entry == null && cacheEnd < objectStack.length) {
      // Copies at most 1000 positions per pass and then checks again, so a lookup near the start
      // of the stack does not copy the whole stack.
      for (int i = cacheEnd; i < cacheEnd + 1000 && i < objectStack.length; i++) {
        tempCache.put(objectStack[i], new CacheEntry(i, firstParam[i], sizeStack[i]));
      }
      // This can pass objectStack.length on the last chunk, and the loop condition then ends the
      // filling.
      cacheEnd += 1000;
      entry = tempCache.get(o);

    }
    logger.trace("new cahce updated in " + (System.currentTimeMillis() - startTime));
    // An object that was never reached from the roots gets size 0 and is left out of the sum.
    if (entry == null) {
      logger.trace("Unknown elment {} {}", o.getClass(), MiscUtil.identityToString(o));
      return 0;
    }
    // Example: a parent processed when the stack top was 5 has childrenStart 5 and its children
    // sit at 6 and above. An object at position 3 was reached earlier through another path, so its
    // size comes back negated and is not summed.
    if (parent != null && tempCache.get(parent) != null) {
      int childStart = tempCache.get(parent).childrenStart;
      int start = entry.start;
      if (start < childStart) {
        return -entry.size;
      }
    }

    sizeSum += entry.size;
    return entry.size;
  }

  public long getSizeSum() {
    return sizeSum;
  }

  /**
   * Resets the sum and the lookup map, so the next getSize rebuilds the map from position 0.
   */
  public void clearCache() {
    tempCache = null;
    cacheEnd = 0;
    sizeSum = 0;
  }

  /**
   * Prints one line per stack position with the identity string and size. For arrays it adds each
   * element, printing leaf types by value and other objects by identity string.
   */
  public void writeDate() {
    try {
      PrintWriter out = new PrintWriter("C:\\work\\session.txt");
      for (int i = 0; i < objectStack.length; i++) {
        out.print(MiscUtil.identityToString(objectStack[i]) + " " + sizeStack[i]);
        Class<?> klass = objectStack[i].getClass();
        if (klass.isArray()) {
          int length = Array.getLength(objectStack[i]);
          for (int a = 0; a < length; a++) {
            Object value = Array.get(objectStack[i], a);
            if (value == null) {
              out.print(" null");
            } else {
              if (isDirect(value.getClass())) {
                out.print(" " + value.toString());
              } else {
                out.print(" " + MiscUtil.identityToString(value));
              }
            }

          }
        }
        out.println();
      }
      out.close();
      logger.info("wrote done!");
    } catch (Exception e) {
      logger.info("Problem!", e);
    }
  }

  /**
   * start is the object's own stack position and childrenStart is the value copied from
   * firstParam.
   */
  private static class CacheEntry {

    int  start;
    int  childrenStart;
    long size;

    CacheEntry(int start, int childStart, long size) {
      this.start = start;
      this.childrenStart = childStart;
      this.size = size;
    }
  }

  private static class Calculator {

    private static int REFERENCE_SIZE;
    private static int HEADER_SIZE;

    static {
      // Picks the model from the VM name: names containing "64" use 8-byte references and a
      // 16-byte header, and others use 4 and 8.
      if (System.getProperties().get("java.vm.name").toString().contains("64")) {
        REFERENCE_SIZE = 8;
        HEADER_SIZE = 16;
      } else {
        REFERENCE_SIZE = 4;
        HEADER_SIZE = 8;
      }
    }

    private static final int           LONG_SIZE    = 8;

    private static final int           INT_SIZE     = 4;

    private static final int           BYTE_SIZE    = 1;

    private static final int           CHAR_SIZE    = 2;

    private static final int           BOOLEAN_SIZE = 1;

    private static final int           SHORT_SIZE   = 2;

    private static final int           FLOAT_SIZE   = 4;

    private static final int           DOUBLE_SIZE  = 8;

    private static final int           ALIGNMENT    = 8;

    /**
     * Grows by doubling in putStack. Entries are appended in breadth order, so every child sits
     * after the entry that pushed it.
     */
    private Entry[]                    stack        = new Entry[2048];

    private int                        stackIndex   = -1;

    /**
     * Deduplicates by identity hash code, so each object gets at most one stack entry.
     */
    private final UniqueCheker         visited      = new UniqueCheker();

    private final Map<Class<?>, Integer> cacheSize    = new IdentityHashMap<Class<?>, Integer>();

    private final Map<Class<?>, List<Field>> cacheFields  = new IdentityHashMap<Class<?>, List<Field>>();

    private Object[]                   objectStack;

    private long[]                     sizeStack;

    private int[]                      firstParam;

    Calculator(Object[] roots) {
      long startTime = System.currentTimeMillis();
      logger.trace("Creating cache for " + roots.length);
      // Wrapped roots are unwrapped so that the wrapped object, and not the wrapper, is measured.
      for (Object o : roots) {
        if (o instanceof SessionDataProvider.MappedParameter) {
          o = ((SessionDataProvider.MappedParameter) o).original;
        }
        putStack(o);
      }
      // stackIndex grows while this loop runs, because process pushes children, so the loop goes
      // on until no new objects appear.
      for (int i = 0; i <= stackIndex; i++) {
        process(stack[i]);
      }
      long delta = System.currentTimeMillis() - startTime;

      logger.trace("Spent: " + (delta) + "ms for " + stackIndex + "+ references");
      objectStack = new Object[stackIndex + 1];
      sizeStack = new long[stackIndex + 1];
      firstParam = new int[stackIndex + 1];
      // accumulate sizes of referenced objects, walking from the last entry back
      for (int i = stackIndex; i >= 0; i--) {
        Entry e = stack[i];
        // Children have higher positions, and the loop runs backwards, so each child's size
        // already includes its own subtree before it is added. An end of -1 means the entry pushed
        // nothing.
        if (e.end > 0) {
          for (int j = e.start + 1; j <= e.end; j++) {
            e.size += stack[j].size;
          }
        }
        objectStack[i] = e.ref;
        sizeStack[i] = e.size;
        firstParam[i] = e.start;
      }
      long delta2 = System.currentTimeMillis() - startTime;
      logger.info("Full spent: " + delta2);
    }

    Object[] getObjectStack() {
      return objectStack;
    }

    long[] getSizeStack() {
      return sizeStack;
    }

    int[] getFirstParam() {
      return firstParam;
    }

    /**
     * Sets start to the stack top before any pushes. If this call pushes anything, end becomes the
     * new top, so start+1..end are exactly the children this entry reached first.
     */
    private final void process(Entry e) {
      long size = HEADER_SIZE;
      Object o = e.ref;
      Class<?> clazz = o.getClass();
      e.start = stackIndex;
      if (clazz.isArray()) {

        Class<?> t = clazz.getComponentType();
        if (t.isPrimitive()) {
          // Example: a byte[10] on the 4-byte model is 8 + 10 + 4 for the length = 22, which
          // rounds to 24.
          size += Array.getLength(o) * getBaseSize(t); // array data
        } else {
          Object[] objs = (Object[]) o;
          size += objs.length * REFERENCE_SIZE; // array data
          for (int i = 0; i < objs.length; i++) {
            putStack(objs[i]);
          }
        }
        size += INT_SIZE;
      } else {
        if (cacheFields.get(clazz) == null) {
          int staticSize = 0;
          List<Field> list = new ArrayList<Field>();
          // Walks every class up to Object and caches the total width of instance fields. Only the
          // reference fields are kept for traversal.
          for (Class<?> klazz = clazz; Object.class != klazz; klazz = klazz.getSuperclass()) {
            Field[] fields = klazz.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
              Field f = fields[i];
              if (!Modifier.isStatic(f.getModifiers())) {
                Class<?> t = f.getType();

                if (t.isPrimitive()) {
                  staticSize += getBaseSize(t);
                } else {
                  staticSize += REFERENCE_SIZE;
                  // Needed so f.get can read private fields. Any failure on get is logged and the
                  // remaining fields of that object are skipped.
                  f.setAccessible(true);
                  list.add(f);
                }
              }

            }
          }

          cacheSize.put(clazz, staticSize);
          cacheFields.put(clazz, list);
        }
        List<Field> list = cacheFields.get(clazz);
        size += cacheSize.get(clazz);
        try {
          // For leaf types the referenced objects are measured inline and folded into this size
          // rather than given their own entries, so, for example, a string's backing data counts
          // as part of the string.
          if (isDirect(clazz)) {
            for (Field f : list) {
              Object c = f.get(o);
              if (c != null) {
                Entry en = new Entry(c);
                process(en);
                size += en.size;
              }
            }
          } else {
            for (Field f : list) {
              putStack(f.get(o));
            }
          }

        } catch (IllegalArgumentException e1) {
          logger.info("", e1);
        } catch (IllegalAccessException e1) {
          logger.info("", e1);
        }
      }
      // Rounds up to the 8-byte alignment: a 16-byte header plus one int field is 20, and
      // (20/8)*8+8 gives 24.
      if (size % 8 != 0) {
        size = ((size / 8) * 8) + 8;
      }
      e.size = size;
      if (e.start != stackIndex) {
        e.end = stackIndex;
      }
    }

    private static long getBaseSize(Type t) {
      if (t == long.class) {
        return LONG_SIZE;
      } else if (t == int.class) {
        return INT_SIZE;
      } else if (t == byte.class) {
        return BYTE_SIZE;
      } else if (t == boolean.class) {
        return BOOLEAN_SIZE;
      } else if (t == char.class) {
        return CHAR_SIZE;
      } else if (t == short.class) {
        return SHORT_SIZE;
      } else if (t == float.class) {
        return FLOAT_SIZE;
      } else if (t == double.class) {
        return DOUBLE_SIZE;
      } else {
        return REFERENCE_SIZE;
      }
    }

    /**
     * Null and already-seen objects are ignored, so shared objects are owned by the first entry
     * that reaches them.
     */
    private void putStack(Object o) {
      if (o != null && !visited.check(o)) {
        Entry e = new Entry(o);
        stackIndex++;
        if (stackIndex >= stack.length) {
          Entry[] newStack = new Entry[stack.length * 2];
          System.arraycopy(stack, 0, newStack, 0, stack.length);
          stack = newStack;
        }
        stack[stackIndex] = e;
      }
    }

    private static class Entry {

      final Object ref;

      int          start = -1;

      int          end   = -1;

      long         size  = 0;

      Entry(Object ref) {
        this.ref = ref;
      }
    }

  }

  /**
   * Marks strings, boxed primitives and Class as leaf values. The dump prints them by value, and
   * the calculator measures them inline.
   */
  public static boolean isDirect(Type t) {
    return t == String.class || t == Boolean.class || t == Byte.class || t == Character.class || t == Short.class
        || t == Integer.class || t == Long.class || t == Double.class || t == Float.class || t == Class.class;

  }

}
