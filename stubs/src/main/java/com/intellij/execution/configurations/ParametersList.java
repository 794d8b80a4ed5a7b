// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.execution.configurations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Command-line parameters in order. */
public class ParametersList {

  private final List<String> parameters = new ArrayList<String>();

  public void add(String parameter) {
    parameters.add(parameter);
  }

  public void addAt(int index, String parameter) {
    parameters.add(index, parameter);
  }

  public void addAll(String... parameters) {
    this.parameters.addAll(Arrays.asList(parameters));
  }

  public List<String> getList() {
    return new ArrayList<String>(parameters);
  }

  public String[] getArray() {
    return parameters.toArray(new String[parameters.size()]);
  }
}
