/*
 * Writes formatted log entries to a file from one background thread. Callers append entries to a
 * shared StringBuilder while holding this object's monitor, then call notifyAll. The writer thread
 * takes the same monitor, writes and flushes the pending text, installs an empty buffer and waits.
 * After each wake-up it sleeps 200 ms before locking again. The first entry is preceded by header
 * lines giving the JRebel version and the IDE build.
 */
package com.talnolio.javarebel.idea.plugin.logger;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.extensions.PluginId;
import com.talnolio.javarebel.idea.plugin.Util;
import com.talnolio.javarebel.idea.plugin.settings.JRebelSettingsComponent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.zeroturnaround.jrebel.client.JRebel;

public class FileHandler implements LoggingHandler {

    private File file;

    private BufferedWriter writer;

    /**
     * Holds text not yet written to the file; only accessed while holding the FileHandler monitor.
     */
    private volatile StringBuilder strb;

    private SimpleDateFormat format;

    private Executor executor;

    /**
     * Stays true until the first entry arrives, so the headers are built on the first log call
     * rather than in the constructor.
     */
    private volatile boolean printHeaders;

    public FileHandler() {
        // The default target is jrebel.idea.log in the directory returned by
        // Util.ensureJRebelPropertiesDir().
        this(new File(Util.ensureJRebelPropertiesDir(), "jrebel.idea.log"));
    }

    private synchronized void printHeaders() {
        strb.append("JRebel version used: ");
        try {
            // Any exception while reading the configured JRebel path or its version becomes the
            // text "Invalid JRebel", so building the header cannot stop the first entry.
            strb.append(new JRebel(new File(JRebelSettingsComponent.getInstance().getRebelPath())).getFullVersionString());
        }
        catch (Exception e) {
            strb.append("Invalid JRebel");
        }
        strb.append("\n");
        strb.append(ideIdentification());
        strb.append("\n");
    }

    private String ideIdentification() {
        // Looks up the plugin by the id "JRebelPlugin" so its version can be shown next to the IDE
        // version name and build number.
        IdeaPluginDescriptor descriptor = PluginManager.getPlugin(PluginId.getId("JRebelPlugin"));
        return ApplicationInfo.getInstance().getVersionName() + " "
                + ApplicationInfo.getInstance().getBuild().asString() + " JRebel plugin: " + descriptor.getVersion();
    }

    public FileHandler(@NotNull File file) {
        format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss:SSS");
        executor = Executors.newSingleThreadExecutor();
        printHeaders = true;
        strb = new StringBuilder();
        this.file = file;
        try {
            // FileWriter is opened without append, so each new FileHandler starts the file empty.
            // If opening fails, the failure is reported on standard output only.
            writer = new BufferedWriter(new FileWriter(file));
        } catch (IOException e) {
            System.out.println("Failed to create FileWriter for " + file.getAbsolutePath());
            System.out.println("Logging disabled");
            e.printStackTrace();
        }
        // The writer thread starts at once; its first pass writes the still-empty buffer and then
        // waits for notifyAll.
        executor.execute(getRunnable());
    }

    private Runnable getRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                // The loop has no exit, so the thread runs for the life of the executor.
                // IOException and InterruptedException from the locked block are ignored and the
                // loop continues.
                while (true) {
                    try {
                        synchronized (FileHandler.this) {
                            writer.write(strb.toString());
                            writer.flush();
                            strb = new StringBuilder();
                            FileHandler.this.wait();
                        }
                    } catch (InterruptedException e) {

                    } catch (IOException e) {

                    }
                    try {
                        // Entries logged during this pause collect in strb and go to the file in a
                        // single write.
                        TimeUnit.MILLISECONDS.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    public File getFile() {
        return file;
    }

    @Override
    public void error(String string, Log log) {
        formatAndWrite("error", log, string);
    }

    @Override
    public void debug(String string, Log log) {
        formatAndWrite("Debug", log, string);
    }

    @Override
    public void warn(String string, Log log) {
        formatAndWrite("Warn", log, string);
    }

    @Override
    public void log(String string, Log log) {
        formatAndWrite("Info", log, string);
    }

    @Override
    public void log(Throwable exception, Log log) {
        // Throwables are written as full multi-line stack traces under the tag "Exception"; warn
        // uses "Warning", debug "Debug" and error "Error".
        formatAndWrite("Exception", log, stackTraceToString(exception));
    }

    @Override
    public void warn(Throwable exception, Log log) {
        formatAndWrite("Warning", log, stackTraceToString(exception));
    }

    @Override
    public void debug(Throwable exception, Log log) {
        formatAndWrite("Debug", log, stackTraceToString(exception));
    }

    @Override
    public void error(Throwable exception, Log log) {
        formatAndWrite("Error", log, stackTraceToString(exception));
    }

    private String stackTraceToString(Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * Synchronized so that the header check, the appends and notifyAll happen together with
     * respect to the writer thread; notifyAll also requires holding the monitor. For log
     * "Settings", tag "Info" and message "saved", the entry is the timestamp followed by
     * "[Settings:Info]: saved" and a newline.
     */
    private synchronized void formatAndWrite(String logTypePrefix, Log log, String string) {
        if (printHeaders){
            printHeaders = false;
            printHeaders();
        }
        Date date = new Date();
        strb.append(format.format(date));
        strb.append("[");
        strb.append(log.getName());
        strb.append(":");
        strb.append(logTypePrefix);
        strb.append("]");
        strb.append(": ");
        strb.append(string);
        // Stack traces already end with a newline, so none is added to them; plain messages get
        // one, which keeps each entry starting on its own line.
        if (!string.endsWith("\n")) {
            strb.append("\n");
        }
        notifyAll();
    }

}
