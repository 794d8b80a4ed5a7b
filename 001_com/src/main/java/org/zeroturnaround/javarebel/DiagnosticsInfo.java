/*
 * A serializable tree node with a string id, an ordered list of string values and an ordered list
 * of child nodes. The typed constructors store their one value as text, and toString renders the
 * node and its children recursively.
 */
package org.zeroturnaround.javarebel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class DiagnosticsInfo implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String id;
  /**
   * These are raw lists, and getChildren and getValues hand out these same lists, so callers that
   * add to them change this node.
   */
  private final List children = new ArrayList();
  private final List values = new ArrayList();

  public DiagnosticsInfo(String id) {
    this.id = id;
  }

  public DiagnosticsInfo(String id, String value) {
    this(id);
    addValue(value);
  }

  /**
   * String.valueOf on a null Number stores the text "null" rather than a null entry.
   */
  public DiagnosticsInfo(String id, Number value) {
    this(id);
    addValue(String.valueOf(value));
  }

  public DiagnosticsInfo(String id, int value) {
    this(id);
    addValue(String.valueOf(value));
  }

  public DiagnosticsInfo(String id, long value) {
    this(id);
    addValue(Long.toString(value));
  }

  public DiagnosticsInfo(String id, double value) {
    this(id);
    addValue(String.valueOf(value));
  }

  /**
   * Elements are added as given, without the null check that addChild applies.
   */
  public DiagnosticsInfo(String id, Collection children) {
    this(id);
    getChildren().addAll(children);
  }

  public String getId() {
    return id;
  }

  /**
   * Only the first value is returned, or null when there are none.
   */
  public String getValue() {
    if (values.size() > 0) {
      return (String)values.get(0);
    }
    return null;
  }

  public void addValue(String value) {
    values.add(value);
  }

  public List getValues() {
    return values;
  }

  public List getChildren() {
    return children;
  }

  public void addChild(DiagnosticsInfo o) {
    if (o != null) {
      children.add(o);
    }
  }

  /**
   * Children are rendered in parentheses before the values, and each section appears only if it is
   * non-empty. A node "a" with a child "b" holding value "1" and its own value "x" prints "a,
   * children [(b, values [1])], values [x]".
   */
  public String toString() {
    StringBuilder sb = new StringBuilder(id);
    if (getChildren().size() > 0) {
      boolean first = true;
      sb.append(",").append(" children [");
      for (Iterator it = getChildren().iterator(); it.hasNext();) {
        if (!first) {
          sb.append(",");
        }
        sb.append("(");
        sb.append(it.next());
        sb.append(")");
        first = false;
      }
      sb.append("]");
    }
    if (getValues().size() > 0) {
      boolean first = true;
      sb.append(",").append(" values [");
      for (Iterator it = getValues().iterator(); it.hasNext();) {
        if (!first) {
          sb.append(",");
        }
        sb.append(it.next());
        first = false;
      }
      sb.append("]");
    }
    return sb.toString();
  }
}
