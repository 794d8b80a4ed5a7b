package org.zeroturnaround.javarebel.integration.http;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class InjectionManagerTest {

  private static String pass(String page) throws Exception {
    InjectionManager manager = new InjectionManager("X");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (byte b : page.getBytes("UTF-8")) {
      // write may hold bytes back while they could still begin </body>. Null means nothing is to
      // be passed on yet.
      byte[] bs = manager.write(b);
      if (bs != null) {
        out.write(bs);
      }
    }
    return out.toString("UTF-8");
  }

  @Test
  public void markupGoesBeforeTheFirstClosingBody() throws Exception {
    // The match ignores case, and only the first closing tag gets the markup.
    assertEquals("<p>a</p>\nX\n</BODY></html></body>", pass("<p>a</p></BODY></html></body>"));
    // Partial matches pass through unchanged.
    assertEquals("<</b</bod <x></body-", pass("<</b</bod <x></body-"));
  }
}
