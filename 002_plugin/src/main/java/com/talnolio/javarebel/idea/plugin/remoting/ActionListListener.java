/*
 * Callback through which ActionList reports its entry count after each change.
 */
package com.talnolio.javarebel.idea.plugin.remoting;

public interface ActionListListener {
    public void listChanged(int newSize);
}
