/*
 * Wraps a servlet output stream so that every byte goes through an InjectionManager built from the
 * toolbar markup before it reaches the wrapped stream. flush and close are passed straight
 * through.
 */
package org.zeroturnaround.jrebel.toolbar;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletOutputStream;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.integration.http.InjectionManager;
import org.zeroturnaround.javarebel.integration.util.MiscUtil;

public class ServletOutputStreamProxy extends ServletOutputStream {

  private static final Logger logger = LoggerFactory.getLogger(ToolbarPlugin.PRODUCT_PREFIX);

  private final OutputStream stream;
  private final InjectionManager injectionManager;
  

  public ServletOutputStreamProxy(OutputStream out, String injection) {
    this.stream = out;
    this.injectionManager = new InjectionManager(injection);
    logger.debug("Created ServletOutputStreamProxy for {}", MiscUtil.identityToString(out));
  }


  public void write(int i) throws IOException {
    // Bulk writes inherited from OutputStream reach this method one byte at a time; the manager's
    // returned bytes are forwarded, and null forwards nothing for this byte.
    byte[] bs = injectionManager.write(i);
    if(bs != null) {
      for (byte b : bs) {
        stream.write(b);
      }
    }
  }

  public void flush() throws IOException {
    stream.flush();
  }

  public void close() throws IOException {
    stream.close();
  }

}
