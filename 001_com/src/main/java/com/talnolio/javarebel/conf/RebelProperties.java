package com.talnolio.javarebel.conf;

/**
 * This is just a marker interface that indicates the implementers should expose some well defined properties of JRebel/LiveRebel
 *
 * NB: No constants defined here...
 */
public interface RebelProperties {

}
