package org.zeroturnaround.jrebel.remoting.endpoint;

import java.io.InputStream;
import java.security.MessageDigest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.util.encoders.Hex;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * A remoting application as its rebel-remote.xml describes it: the remoting id (the IDE module's
 * name) and, when encryption is on, the public key of the IDE's key pair. The IDE writes the file
 * and it is deployed with the application; both sides read it with {@link #read}, so they compute
 * the same remoting hash.
 *
 * <pre>
 * &lt;rebel-remote&gt;
 *   &lt;id&gt;module&lt;/id&gt;
 *   &lt;key&gt;hex of the X.509-encoded RSA public key&lt;/key&gt;   (only with encryption)
 * &lt;/rebel-remote&gt;
 * </pre>
 */
public class RemotingApp {

	private final String remotingId;
	private final byte[] publicKey;

	public RemotingApp(String remotingId, byte[] publicKey) {
		this.remotingId = remotingId;
		this.publicKey = publicKey;
	}

	public static RemotingApp read(InputStream in) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		String id = text(doc, "id");
		String key = text(doc, "key");
		// A missing or blank key element means encryption is off. Otherwise the hex text is
		// decoded to the X.509 key bytes.
		return new RemotingApp(id, key == null ? null : Hex.decode(key));
	}

	/**
	 * Takes the first element with that tag anywhere in the document. A missing or blank element
	 * gives null.
	 */
	private static String text(Document doc, String tag) {
		NodeList list = doc.getElementsByTagName(tag);
		if (list.getLength() == 0) {
			return null;
		}
		String text = list.item(0).getTextContent().trim();
		return text.isEmpty() ? null : text;
	}

	public String getRemotingId() {
		return remotingId;
	}

	/**
	 * Null when encryption is off.
	 */
	public byte[] getPublicKey() {
		return publicKey;
	}

	/**
	 * Hex of SHA-256 over "id:hex(public key)" (UTF-8); the client signs it in the handshake.
	 */
	public String getRemotingHash() {
		try {
			// Without a key the hashed text ends at the colon: id "module" hashes "module:". Both
			// sides must build the text the same way or the handshake signature will not match.
			String text = remotingId + ":" + (publicKey == null ? "" : Hex.toHexString(publicKey));
			return Hex.toHexString(MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			// SHA-256 and UTF-8 must exist on every Java platform, so this is not expected.
			throw new IllegalStateException(e);
		}
	}

}
