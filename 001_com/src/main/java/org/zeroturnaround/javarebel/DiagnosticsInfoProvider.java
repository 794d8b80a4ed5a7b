package org.zeroturnaround.javarebel;

/**
 * Answers one kind of diagnostics (named by its id) as a DiagnosticsInfo tree.
 */
public interface DiagnosticsInfoProvider {

  String getId();

  DiagnosticsInfo getDiagnosticsInfo(String[] args);

}
