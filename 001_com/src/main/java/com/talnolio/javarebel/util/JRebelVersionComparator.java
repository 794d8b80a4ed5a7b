/*
 * Orders version strings by parsing each with JRebelVersion.valueOf and comparing the parsed
 * values.
 */
package com.talnolio.javarebel.util;

import java.util.Comparator;

public class JRebelVersionComparator implements Comparator<String> {

  public int compare(String version1, String version2) {

    return JRebelVersion.valueOf(version1).compareTo(JRebelVersion.valueOf(version2));

  }

}
