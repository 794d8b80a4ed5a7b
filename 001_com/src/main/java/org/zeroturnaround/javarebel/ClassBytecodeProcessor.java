package org.zeroturnaround.javarebel;

/**
 * Changes the bytecode of a class as it is loaded; the agent core that runs it is not part of this
 * build, so the type carries no members here.
 */
public interface ClassBytecodeProcessor {
}
