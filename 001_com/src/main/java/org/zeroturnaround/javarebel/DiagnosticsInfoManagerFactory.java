package org.zeroturnaround.javarebel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DiagnosticsInfoManagerFactory {

  private static final DiagnosticsInfoManager INSTANCE = new DiagnosticsInfoManager() {

    private final List<DiagnosticsInfoProvider> providers = new ArrayList<DiagnosticsInfoProvider>();
    private final ThreadLocal<Object> requestId = new ThreadLocal<Object>();

    public synchronized void addDiagnosticsInfoProvider(DiagnosticsInfoProvider provider) {
      providers.add(provider);
    }

    public synchronized DiagnosticsInfoProvider getProvider(String id, ClassLoader classLoader) {
      DiagnosticsInfoProvider any = null;
      for (DiagnosticsInfoProvider p : providers) {
        if (id.equals(p.getId())) {
          if (classLoader == null || p.getClass().getClassLoader() == classLoader) {
            return p;
          }
          if (any == null) {
            any = p;
          }
        }
      }
      return any;
    }

    public synchronized Collection<DiagnosticsInfoProvider> getDiagnosticsInfoProviders() {
      return new ArrayList<DiagnosticsInfoProvider>(providers);
    }

    public Object getRequestId() {
      return requestId.get();
    }

    public void newRequestId(Object id) {
      requestId.set(id);
    }

    public void resetRequestId() {
      requestId.remove();
    }
  };

  public static DiagnosticsInfoManager getInstance() {
    return INSTANCE;
  }

}
