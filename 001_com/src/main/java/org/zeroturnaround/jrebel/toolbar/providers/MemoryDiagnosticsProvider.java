package org.zeroturnaround.jrebel.toolbar.providers;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.util.ArrayList;
import java.util.List;

import org.zeroturnaround.javarebel.DiagnosticsInfo;
import org.zeroturnaround.javarebel.DiagnosticsInfoProvider;

/**
 * The JVM's memory in bytes under the id "memory": heap and non-heap (used, committed, max) and the
 * runtime's free, total and max memory.
 */
public class MemoryDiagnosticsProvider implements DiagnosticsInfoProvider {

  public static final String ID = "memory";

  public String getId() {
    return ID;
  }

  public DiagnosticsInfo getDiagnosticsInfo(String[] args) {
    // Raw list. Each entry becomes a child of the returned info.
    List result = new ArrayList();
    // Each MXBean call takes its own snapshot, so the figures are not from one single instant.
    result.add(usage("heap", ManagementFactory.getMemoryMXBean().getHeapMemoryUsage()));
    result.add(usage("nonHeap", ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage()));
    Runtime runtime = Runtime.getRuntime();
    DiagnosticsInfo rt = new DiagnosticsInfo("runtime");
    // Free is measured against the committed total, not max. With total 512 MB and free 100 MB,
    // 412 MB are in use.
    rt.addChild(new DiagnosticsInfo("free", runtime.freeMemory()));
    rt.addChild(new DiagnosticsInfo("total", runtime.totalMemory()));
    rt.addChild(new DiagnosticsInfo("max", runtime.maxMemory()));
    result.add(rt);
    return new DiagnosticsInfo(ID, result);
  }

  private static DiagnosticsInfo usage(String id, MemoryUsage usage) {
    DiagnosticsInfo info = new DiagnosticsInfo(id);
    info.addChild(new DiagnosticsInfo("used", usage.getUsed()));
    info.addChild(new DiagnosticsInfo("committed", usage.getCommitted()));
    // MemoryUsage gives -1 here when the maximum is undefined.
    info.addChild(new DiagnosticsInfo("max", usage.getMax()));
    return info;
  }

}
