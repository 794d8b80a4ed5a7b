// Stand-in for the host platform (IntelliJ IDEA): only the members the plug-in calls, doing the plainest thing.
package com.intellij.execution.impl;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.ui.ConsoleView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A run's console: the process's output goes to stdout, line by line, prefixed with the run's
 * name, and through the message filters.
 */
public class ConsoleViewImpl implements ConsoleView {

  private final List<Filter> filters = new CopyOnWriteArrayList<Filter>();
  private final String name;

  public ConsoleViewImpl(String name) {
    this.name = name;
  }

  public void addMessageFilter(Filter filter) {
    filters.add(filter);
  }

  public void attachToProcess(final Process process) {
    Thread pump = new Thread("Console " + name) {
      public void run() {
        try {
          BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
          int length = 0;
          for (String line; (line = in.readLine()) != null;) {
            print(line);
            length += line.length() + 1;
            for (Filter filter : filters) {
              // Filter results are dropped here, while IntelliJ highlights or links what a filter
              // returns.
              filter.applyFilter(line + "\n", length);
            }
          }
          print("Process finished with exit code " + process.waitFor());
        } catch (IOException e) {
          print(e.toString());
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      }
    };
    pump.setDaemon(true);
    pump.start();
  }

  private void print(String line) {
    System.out.println("[" + name + "] " + line);
  }
}
