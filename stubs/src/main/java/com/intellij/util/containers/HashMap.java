// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.util.containers;

/**
 * The platform's hash map: a java.util.HashMap.
 */
public class HashMap<K, V> extends java.util.HashMap<K, V> {
}
