package org.zeroturnaround.common.args.store;

import java.io.IOException;
import java.util.List;

import org.zeroturnaround.common.Maybe;
import org.zeroturnaround.common.args.ArgChanges;
import org.zeroturnaround.common.args.IArgument;

/**
 * A place that keeps JVM arguments: a start script's text, a server's configuration file, a run
 * configuration.
 */
public interface IPersistentArgStore {

  /**
   * Changes the stored arguments in place, e.g. rewrites the file.
   */
  void apply(ArgChanges changes) throws IOException;

  default boolean contains(IArgument target) throws IOException {
    return !findAll(target).isEmpty();
  }

  /**
   * Reads the store anew on each call. "First" means the first match in the order findAll gives.
   */
  default Maybe<IArgument> findFirst(IArgument target) throws IOException {
    List<IArgument> all = findAll(target);
    return all.isEmpty() ? Maybe.<IArgument>none() : Maybe.some(all.get(0));
  }

  List<IArgument> findAll(IArgument target) throws IOException;
}
