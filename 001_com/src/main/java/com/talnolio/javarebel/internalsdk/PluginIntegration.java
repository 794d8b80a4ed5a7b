/*
 * Declares per-class-loader queries and switches for plugin use, a check of plugin bytes, a
 * startup-completion check returning a string, and the classes needing boot-time plugin handling.
 */
package com.talnolio.javarebel.internalsdk;

import java.util.Collection;

public interface PluginIntegration {

	boolean arePluginsDisabled(ClassLoader classLoader);
	void setWebappsClassLoaderPluginsDisabled(ClassLoader classLoader, boolean disabled);
	boolean isWebappClassLoaderPluginsDisabled(ClassLoader classLoader);
	boolean isWebappClassLoader(ClassLoader webappClassLoader);
	void validatePlugin(byte[] data);
	String startupDoneCheck();
	Collection<Class<?>> getBootPluginClasses();
	boolean arePluginsDisabled(ClassLoader classLoader, boolean jrebel) ;

}
