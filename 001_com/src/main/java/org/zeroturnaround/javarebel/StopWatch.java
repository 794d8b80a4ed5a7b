package org.zeroturnaround.javarebel;

/**
 * Times one operation; stop() logs how long it took.
 */
public interface StopWatch {

  void stop();

}
