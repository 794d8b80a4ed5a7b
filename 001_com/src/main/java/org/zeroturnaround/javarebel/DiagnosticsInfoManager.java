package org.zeroturnaround.javarebel;

import java.util.Collection;

/**
 * Keeps the registered diagnostics providers and the id of the request the current thread serves.
 */
public interface DiagnosticsInfoManager {

  void addDiagnosticsInfoProvider(DiagnosticsInfoProvider provider);

  /**
   * The provider with this id, preferring one loaded by the given class loader; a null class loader
   * takes any. Null when no provider has the id.
   */
  DiagnosticsInfoProvider getProvider(String id, ClassLoader classLoader);

  Collection<DiagnosticsInfoProvider> getDiagnosticsInfoProviders();

  Object getRequestId();

  void newRequestId(Object requestId);

  void resetRequestId();

}
