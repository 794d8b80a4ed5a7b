/*
 * Declares initialization, two ways of handing over a throwable, and registration of boot-time
 * bytecode processors.
 */
package com.talnolio.javarebel.internalsdk;

import java.util.Map;

import org.zeroturnaround.javarebel.ClassBytecodeProcessor;

public interface ToolbarIntegration {

	void doInitialize();
	void register(Throwable throwable);
	void record(Throwable ctx);
	void addBoottimeInstrumenters(Map<Class<?>,ClassBytecodeProcessor> processorMap);
}
