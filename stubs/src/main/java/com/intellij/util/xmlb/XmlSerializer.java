// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.util.xmlb;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

import org.jdom.Element;

/**
 * A bean's read-write properties of simple type as &lt;option name="..." value="..."/&gt;; a null
 * value is left out.
 */
public class XmlSerializer {

  public static Element serialize(Object bean) {
    Element element = new Element(bean.getClass().getSimpleName());
    try {
      for (PropertyDescriptor p : properties(bean)) {
        Object value = p.getReadMethod().invoke(bean);
        if (value != null) {
          element.addContent(new Element("option").setAttribute("name", p.getName()).setAttribute("value", String.valueOf(value)));
        }
      }
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
    return element;
  }

  public static void deserializeInto(Object bean, Element element) {
    try {
      for (PropertyDescriptor p : properties(bean)) {
        for (Object o : element.getChildren("option")) {
          Element option = (Element) o;
          if (p.getName().equals(option.getAttributeValue("name"))) {
            String value = option.getAttributeValue("value");
            Class<?> type = p.getPropertyType();
            Method write = p.getWriteMethod();
            if (type == boolean.class || type == Boolean.class) {
              write.invoke(bean, Boolean.valueOf(value));
            } else if (type == int.class || type == Integer.class) {
              write.invoke(bean, Integer.valueOf(value));
            } else if (type == long.class || type == Long.class) {
              write.invoke(bean, Long.valueOf(value));
            } else {
              write.invoke(bean, value);
            }
          }
        }
      }
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static java.util.List<PropertyDescriptor> properties(Object bean) throws Exception {
    // Only getter and setter pairs. The platform also serializes public fields and collections.
    BeanInfo info = Introspector.getBeanInfo(bean.getClass(), Object.class);
    java.util.List<PropertyDescriptor> list = new java.util.ArrayList<PropertyDescriptor>();
    for (PropertyDescriptor p : info.getPropertyDescriptors()) {
      Class<?> type = p.getPropertyType();
      if (p.getReadMethod() != null && p.getWriteMethod() != null && type != null
          && (type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type) || type == Boolean.class)) {
        list.add(p);
      }
    }
    return list;
  }
}
