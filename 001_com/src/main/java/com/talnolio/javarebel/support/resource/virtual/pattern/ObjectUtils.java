/*
 * Package-private helper that reports a null or zero-length array as empty.
 */
package com.talnolio.javarebel.support.resource.virtual.pattern;

abstract class ObjectUtils
{
  public static boolean isEmpty(Object[] array)
  {
    return (array == null) || (array.length == 0);
  }
}
