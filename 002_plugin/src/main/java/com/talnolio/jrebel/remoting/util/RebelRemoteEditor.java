package com.talnolio.jrebel.remoting.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.bouncycastle.util.encoders.Hex;

/**
 * Writes rebel-remote.xml: the remoting id and, when encryption is on, the public key. The
 * endpoint reads it with org.zeroturnaround.jrebel.remoting.endpoint.RemotingApp.read.
 */
public class RebelRemoteEditor {

  private String id;
  private byte[] publicKey;

  public void setId(String id) {
    this.id = id;
  }

  public void setPublicKey(byte[] publicKey) {
    this.publicKey = publicKey;
  }

  /**
   * @param close whether to close the stream when done (else it is only flushed)
   */
  public void generateXml(OutputStream out, boolean close) throws IOException {
    // UTF-8 to match the declaration written next.
    Writer writer = new OutputStreamWriter(out, "UTF-8");
    writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    writer.write("<rebel-remote>\n");
    // A null id throws in escape.
    writer.write("  <id>" + escape(id) + "</id>\n");
    if (publicKey != null) {
      // Lower-case hex of the key bytes, with no separators.
      writer.write("  <key>" + Hex.toHexString(publicKey) + "</key>\n");
    }
    writer.write("</rebel-remote>\n");
    // Flushed in both cases, because the writer buffers. Without close, the caller's stream stays
    // open.
    writer.flush();
    if (close) {
      writer.close();
    }
  }

  private static String escape(String text) {
    // Only &, < and > are escaped. & goes first, so the entities added after are not escaped
    // twice.
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
