package org.zeroturnaround.jrebel.client.config;

/**
 * The agent's log level: off (rebel.log=false), debug (rebel.log=true) or trace (rebel.log.trace=true as well).
 */
public enum LogLevel {
  /**
   * OFF is also what an unset or blank rebel.log gives.
   */
  OFF, DEBUG, TRACE
}
