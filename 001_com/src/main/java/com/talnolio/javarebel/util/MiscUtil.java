package com.talnolio.javarebel.util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLConnection;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.support.ResourceUtils;

public abstract class MiscUtil extends org.zeroturnaround.javarebel.integration.util.MiscUtil {
    private static final Logger log = LoggerFactory.getLogger("Util");

    public static RuntimeException logAndRethrow(Throwable e) {
        log.errorEcho(e);
        return rethrow(e);
    }

    /**
     * Never returns normally: it always throws. The return type lets callers write "throw
     * rethrow(e)" to satisfy the compiler.
     */
    public static RuntimeException rethrow(Throwable e) {
        if (e instanceof Error) {
            throw (Error)e;
        } else if (e instanceof RuntimeException) {
            throw (RuntimeException)e;
        } else if (e instanceof InvocationTargetException) {
            // unwrap ITE at this point
            rethrow(((InvocationTargetException) e).getTargetException());
        }
        // Checked exceptions get wrapped. An InvocationTargetException never reaches this line,
        // because the recursive call on its target throws first.
        throw new RuntimeException(e);
    }

    /** the JAR file that contains this class */
    private static final File rebelJar = getJarFileForClass(MiscUtil.class);

    /**
     * @return path of the rebel.jar from which this class was loaded from. Can be null.
     */
    public static File getRebelJarPath() {
        return rebelJar;
    }

    /** JRebel home dir from which the rebel.jar loaded from */
    public static File getRebelHomeDir() {
        if (rebelJar == null) return null;
        return rebelJar.getParentFile();
    }

    /**
     * @return path of the JAR file from which this class was loaded from. Can be null.
     */
    public static File getJarFileForClass(Class<?> clazz) {
        return getJarFileForURL(getUrlForClass(clazz));
    }

    public static URL getUrlForClass(Class<?> clazz) {
        ClassLoader cl = clazz.getClassLoader();
        if (cl == null) {
            // the class has been loaded by the bootstrap classloader,
            // fall back to the system classloader.
            cl = ClassLoader.getSystemClassLoader();
        }
        String className = clazz.getName().replace('.','/') + ".class";
        if (cl == null) {
            return ClassLoader.getSystemResource(className);
        }
        // Resource name is the class name with dots turned into slashes, e.g. "a.b.C" becomes
        // "a/b/C.class".
        return cl.getResource(clazz.getName().replace('.','/') + ".class");
    }

    /**
     * @return path of the JAR file from which this class was loaded from. Can be null.
     */
    public static File getJarFileForURL(URL url) {
        // Only URLs inside a jar give a file; a class loaded from a directory gives null.
        if (url != null && ResourceUtils.isJarURL(url)) {
            URL jarFileUrl = ResourceUtils.extractJarFileURL(url);
            return ResourceUtils.getFile(jarFileUrl);
        }
        return null;
    }

    /**
     * @return simple name of the JAR file (short file name) from which this class was loaded from.
     * Can be null.
     */
    public static String getJarNameForClass(Class<?> clazz) {
        File jarFile = getJarFileForClass(clazz);
        if (jarFile == null) return null;
        return jarFile.getName();
    }

    /**
     * @return simple name of the JAR file (short file name) from which this class was loaded from.
     * Can be null.
     */
    public static String getJarNameForURL(URL jarUrl) {
        File jarFile = getJarFileForURL(jarUrl);
        if (jarFile == null) return null;
        return jarFile.getName();
    }


    public static String getPackageName(Class<?> clazz) {
        return getPackageName(clazz.getName());
    }

    public static String getPackageName(String className) {
        int i = className.lastIndexOf('.');
        // A class in the default package has no dot and gets "" as its package name.
        if (i == -1) {
            return "";
        }
        return className.substring(0, i);
    }

    public static boolean urlResourceExists(URL url) {
        URLConnection con = null;
        try {
            con = url.openConnection();
            con.setUseCaches(false);
            // Opening the stream is the existence check; an IOException means the resource is
            // missing. The finally block opens the stream again only to close it.
            con.getInputStream();
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (con != null)
                    con.getInputStream().close();
            } catch (IOException ignored) {
            }
        }
        return true;
    }
}
