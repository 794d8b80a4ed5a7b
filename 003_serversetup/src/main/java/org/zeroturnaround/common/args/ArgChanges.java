package org.zeroturnaround.common.args;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Arguments to add to and remove from an argument list. An addition replaces the arguments it
 * matches; a removal takes out every argument it matches.
 */
public class ArgChanges {

  public final List<IArgument> additions = new ArrayList<IArgument>();
  public final List<IArgument> removals = new ArrayList<IArgument>();

  /**
   * Changes that add the one argument.
   */
  public static ArgChanges addOne(IArgument arg) {
    // addOne is shorthand for new ArgChanges().add(arg).
    return new ArgChanges().add(arg);
  }

  public ArgChanges add(IArgument arg) {
    // A later add cancels earlier removals of the same kind. The new argument in ID form is tested
    // against each listed argument's pattern.
    removeMatching(removals, arg);
    additions.add(arg);
    return this;
  }

  public ArgChanges remove(IArgument arg) {
    // A later remove likewise cancels earlier additions of the same kind.
    removeMatching(additions, arg);
    removals.add(arg);
    return this;
  }

  public ArgChanges merge(ArgChanges other) {
    // The other's removals go first and its additions last, so its additions win.
    for (IArgument arg : other.removals) {
      remove(arg);
    }
    for (IArgument arg : other.additions) {
      add(arg);
    }
    return this;
  }

  /**
   * Applies the changes to a list of raw arguments, rendered with the formatter. Additions go to
   * the end, or to the front when addFirst is set.
   */
  public List<String> applyTo(List<String> rawArgs, ArgFormatter formatter, boolean addFirst) {
    // A copy, so the list passed in stays unchanged.
    List<String> result = new ArrayList<String>(rawArgs);
    // All removals are applied before any addition.
    for (IArgument arg : removals) {
      removeMatchingRaw(result, arg);
    }
    List<String> added = new ArrayList<String>();
    for (IArgument arg : additions) {
      // Existing arguments of the same kind are replaced. E.g. -Dx=1 in the list and an addition
      // -Dx=2 leave only -Dx=2, moved to the end.
      removeMatchingRaw(result, arg);
      added.add(arg.asString(formatter));
    }
    // Additions keep their order as a block, at index 0 when addFirst is set.
    result.addAll(addFirst ? 0 : result.size(), added);
    return result;
  }

  private static void removeMatching(List<IArgument> list, IArgument arg) {
    String raw = arg.asString(ArgFormatter.ID);
    for (Iterator<IArgument> it = list.iterator(); it.hasNext();) {
      if (it.next().matches(raw)) {
        it.remove();
      }
    }
  }

  private static void removeMatchingRaw(List<String> list, IArgument arg) {
    for (Iterator<String> it = list.iterator(); it.hasNext();) {
      if (arg.matches(it.next())) {
        it.remove();
      }
    }
  }
}
