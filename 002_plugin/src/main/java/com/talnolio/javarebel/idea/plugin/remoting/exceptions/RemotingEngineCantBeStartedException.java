package com.talnolio.javarebel.idea.plugin.remoting.exceptions;

/**
 * The module's remoting engine could not be built: the facet is not ready, the URL is bad, or
 * rebel.xml or rebel-remote.xml is missing or unreadable.
 */
public class RemotingEngineCantBeStartedException extends Exception {

  public RemotingEngineCantBeStartedException() {
    // The message names every possible cause because the exception carries none of its own.
    super("Remoting can't be started: check the facet's URL, rebel.xml and rebel-remote.xml");
  }
}
