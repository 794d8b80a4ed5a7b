/*
 * Wraps a response PrintWriter so that markup is inserted just before a closing body tag as text
 * passes through. Each three-argument write is turned into a String and searched on its own, so a
 * tag split across two write calls is not found. Where the tag is found, the injection is placed
 * ahead of it and the rewritten text is passed to the underlying PrintWriter.
 */
package org.zeroturnaround.jrebel.toolbar;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.integration.util.MiscUtil;

public class PrintWriterProxy extends PrintWriter {

  private static final Logger logger = LoggerFactory.getLogger(ToolbarPlugin.PRODUCT_PREFIX);

  /**
   * Matches "</body>" with any case and optional spaces around the word, e.g. "</ BODY >".
   */
  Pattern pattern = Pattern.compile("</ *body *>", Pattern.CASE_INSENSITIVE);

  private final String injection;

  public PrintWriterProxy(Writer out, String injection) {
    super(out);
    // In the replacement, "$0" stands for the whole matched tag, so the tag is written back after
    // the injected text rather than being lost.
    this.injection = "\n" + injection + "\n$0";
    logger.debug("Created PrintWriterProxy for {}", MiscUtil.identityToString(out));
  }

  public void write(char[] buf, int off, int len) {
    logger.debug("w char[] (" + buf.length + ") : " + off + ", " + len);

    // Only the requested slice of the caller's buffer is copied, so the search never sees
    // characters outside off..off+len.
    char[] tmp = new char[len];
    System.arraycopy(buf, off, tmp, 0, len);

    String str = new String(tmp);
    Matcher matcher = pattern.matcher(str);
    if (matcher.find()) {
      logger.debug("write (char[]) injecting code");
      logger.echo("Injecting JRebel DevToolbar");
      
      Map<String, String> opts = new HashMap<String, String>();
      opts.put("stream", "PrintWriter");
      opts.put("writing", "char[]");
      // replaceFirst rewrites only the first tag in this chunk, but every later write call that
      // contains a tag is rewritten again.
      str = matcher.replaceFirst(injection);
      super.write(str, 0, str.length());
    } else {
      super.write(buf, off, len);
    }
  }

  public void write(String s, int off, int len) {
    String str = s.substring(off, off + len);

    Matcher matcher = pattern.matcher(str);
    if (matcher.find()) {
      logger.debug("write (String) injecting code");
      logger.echo("Injecting JRebel DevToolbar");
      
      Map<String, String> opts = new HashMap<String, String>();
      opts.put("stream", "PrintWriter");
      opts.put("writing", "String");
      str = matcher.replaceFirst(injection);
    }
    // The sliced string is written whether it was rewritten or not, so the original s is never
    // written past off+len.
    super.write(str, 0, str.length());
  }

}
