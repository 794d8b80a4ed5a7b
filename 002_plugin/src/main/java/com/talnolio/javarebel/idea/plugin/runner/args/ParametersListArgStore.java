/*
 * Lets the argument-handling library read and extend an IDE ParametersList. Lookups parse each
 * matching string into an IArgument, using the target as a template, and apply renders additions
 * with the supplied formatter. Removals carried in an ArgChanges are ignored.
 */
package com.talnolio.javarebel.idea.plugin.runner.args;

import com.intellij.execution.configurations.ParametersList;

import java.util.ArrayList;
import java.util.List;

import org.zeroturnaround.common.Maybe;
import org.zeroturnaround.common.args.ArgChanges;
import org.zeroturnaround.common.args.ArgFormatter;
import org.zeroturnaround.common.args.IArgument;
import org.zeroturnaround.common.args.store.IPersistentArgStore;

public class ParametersListArgStore implements IPersistentArgStore {

  private final ParametersList paramList;
  private final ArgFormatter formatter;

  public ParametersListArgStore(ParametersList paramList, ArgFormatter formatter) {
    this.paramList = paramList;
    this.formatter = formatter;
  }

  public void apply(ArgChanges argChanges) {
    applyAdditions(argChanges);
    // Deletions not supported
  }

  private void applyAdditions(ArgChanges changes) {
    for (IArgument arg : changes.additions) {
      String rendered = arg.asString(formatter);
      // Each addition is inserted at index 0, so additions A then B end up as B, A, ahead of the
      // existing parameters.
      paramList.addAt(0, rendered);
    }
  }

  public boolean contains(IArgument target) {
    return this.findFirst(target).isDefined();
  }

  public Maybe<IArgument> findFirst(IArgument target) {
    // Returns the first match in list order; contains always agrees with this because it delegates
    // here.
    for (String arg : paramList.getArray()) {
      if (target.matches(arg))
        return Maybe.some(target.fromString(arg));
    }
    return Maybe.none();
  }

  public List<IArgument> findAll(IArgument target) {
    List<IArgument> found = new ArrayList<IArgument>();
    for (String arg : paramList.getArray()) {
      if (target.matches(arg))
        found.add(target.fromString(arg));
    }
    return found;
  }
}
