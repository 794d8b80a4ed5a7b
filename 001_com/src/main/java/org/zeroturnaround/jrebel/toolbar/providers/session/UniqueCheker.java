package org.zeroturnaround.jrebel.toolbar.providers.session;

/**
 * Set used to mark visited objects. Only System.identityHashCode values are stored, so membership
 * depends on that hash alone and no reference to the object is held.
 */
public class UniqueCheker {

  /**
   * The default initial capacity - MUST be a power of two.
   */
  static final int     DEFAULT_INITIAL_CAPACITY = 128;

  /**
   * The maximum capacity. MUST be a power of two <= 1<<30.
   */
  static final int     MAXIMUM_CAPACITY         = 1 << 30;

  /**
   * The load factor used by the constructor.
   */
  static final float   DEFAULT_LOAD_FACTOR      = 0.75f;

  /**
   * The table, resized as necessary. Length MUST Always be a power of two.
   */
  transient Entry[]    table;

  /**
   * The number of keys contained in this set.
   */
  transient int        size;

  /**
   * The number of duplicates found so far.
   */
  transient int        dup                      = 0;

  /**
   * The next size value at which to resize (capacity * load factor).
   */
  int                  threshold;

  /**
   * The load factor for the hash table.
   */
  final float          loadFactor;

  public UniqueCheker() {
    this.loadFactor = DEFAULT_LOAD_FACTOR;
    threshold = (int) (DEFAULT_INITIAL_CAPACITY * DEFAULT_LOAD_FACTOR);
    table = new Entry[DEFAULT_INITIAL_CAPACITY];
  }

  /**
   * Returns index for hash code h.
   */
  private static int indexFor(long h, int length) {
    // Masking needs a power-of-two length. It also maps sign-extended negative hashes to a valid
    // index.
    return (int) (h & (length - 1));
  }

  /**
   * Returns the number of keys in this set.
   * 
   * @return the number of keys in this set
   */
  public final int size() {
    return size;
  }

  /**
   * Returns the number of duplicates found.
   * 
   * @return the number of duplicates found
   */
  public final int dup() {
    return dup;
  }

  /**
   * Returns true and counts a duplicate if the hash is already present. Otherwise it records the
   * hash and returns false.
   */
  public final boolean check(Object o) {
    long key = System.identityHashCode(o);
    int bucketIndex = indexFor(key, table.length);

    Entry start = table[bucketIndex];
    for (Entry e = start; e != null; e = e.next) {
      if (e.key == key) {
        dup++;
        return true;
      }
    }
    // if not existed, add as new key
    table[bucketIndex] = new Entry(key, start);
    // Compares the count before this insert. With the default threshold of 96, the 97th new key
    // doubles the table to 256.
    if (size++ >= threshold) {
      resize(2 * table.length);
    }
    return false;
  }

  /**
   * Rehashes the contents of this set into a new array with a larger capacity.
   * This method is called automatically when the number of keys in this set
   * reaches its threshold.
   * 
   * If current capacity is MAXIMUM_CAPACITY, this method does not resize the
   * set, but sets threshold to Integer.MAX_VALUE. This has the effect of
   * preventing future calls.
   * 
   * @param newCapacity
   *            the new capacity, MUST be a power of two; must be greater
   *            than current capacity unless current capacity is
   *            MAXIMUM_CAPACITY (in which case value is irrelevant).
   */
  private final void resize(int newCapacity) {
    // At the maximum the table keeps its size and chains simply grow longer.
    if (table.length == MAXIMUM_CAPACITY) {
      threshold = Integer.MAX_VALUE;
      return;
    }

    Entry[] newTable = new Entry[newCapacity];

    Entry[] src = table;

    for (int j = 0; j < src.length; j++) {
      Entry e = src[j];
      if (e != null) {
        do {
          Entry next = e.next;
          // Entries are pushed head first onto the new chains, so chain order is reversed. Lookups
          // do not depend on that order.
          int i = indexFor(e.key, newCapacity);
          e.next = newTable[i];
          newTable[i] = e;
          e = next;
        } while (e != null);
      }
    }
    table = newTable;
    threshold = (int) (newCapacity * loadFactor);
  }

  private static class Entry {

    final long key;

    Entry      next;

    /**
     * Creates new entry.
     */
    Entry(long k, Entry n) {
      next = n;
      key = k;
    }
  }

}
