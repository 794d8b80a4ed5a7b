package org.zeroturnaround.jrebel.remoting.endpoint.requests;

import org.bouncycastle.util.encoders.Hex;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.jrebel.remoting.AESCipher;
import org.zeroturnaround.jrebel.remoting.RSAHelper;
import org.zeroturnaround.jrebel.remoting.endpoint.RemotingException;
import org.zeroturnaround.jrebel.remoting.endpoint.RemotingRequest;
import org.zeroturnaround.jrebel.remoting.endpoint.RemotingRequestHandler;
import org.zeroturnaround.jrebel.remoting.endpoint.RemotingResponse;

/**
 * <p>
 * Performs handshake with remoting client.
 * </p>
 * 
 * <p>
 * Upon receiving a handshake request from remoting client, the server will
 * check the signature of the remoting module hash against the public key of
 * the remoting application, and if successful, generates a symmetric key that
 * is returned encrypted with that public key.
 * </p>
 */
public class HandshakeRequest extends RemotingRequest {
	
	protected static final Logger logger = LoggerFactory.getInstance().productPrefix("Remoting");

	/**
	 * Read from headers when the object is constructed; it may be null if the client sent no such
	 * header.
	 */
	private final String signature = headers.get("x-rebel-signature");
	
	public HandshakeRequest(RemotingRequestHandler builder) {
		super(builder);
		// Fails at construction, before execute, when no public key is uploaded, since
		// verification and key encryption both need it.
		if (remotingApp.getPublicKey() == null) {
			throw new RemotingException("ERR_ENCRYPTION_NOT_ENABLED", "Encryption not enabled on server side. Did you forget to upload the public key?");
		}
	}
	
	@Override
	public RemotingResponse execute() {
		logger.log("Performing handshake");
		try {
			String remotingHash = remotingApp.getRemotingHash();

			logger.log("Rebel hash: " + remotingApp.getRemotingHash());
			logger.log("Signature: " + signature);

			// The signature covers the UTF-8 bytes of the remoting hash, so the client must sign
			// the same encoding.
			byte[] hash = remotingHash.getBytes("UTF-8");
			byte[] signatureBytes = Hex.decode(signature);
			boolean valid = RSAHelper.verify(hash, signatureBytes, remotingApp.getPublicKey());
			if (!valid) {
				logger.echo("Error - Signature is not valid!!!");
				throw new RemotingException("ERR_SIGNATURE_ERROR", "Supplied signature is not valid for remoting module ' " + remotingHash + "' (public and private keys don't match).");
			}
			logger.log("Signature is valid, generating symmetric key and encrypting it");

			byte[] key = AESCipher.generateKey();
			// The key is registered for this remoting id before the response is built, so later
			// requests from the client can be decrypted with it.
			RemotingRequestHandler.registerSymmetricKey(remotingApp.getRemotingId(), key);
			// Only the holder of the matching private key can recover the symmetric key from this
			// value.
			byte[] encSecret = RSAHelper.encrypt(key, remotingApp.getPublicKey());

			RemotingResponse response = new RemotingResponse();
			response.setHeader("x-rebel-response", "HANDSHAKE_OK");
			response.setHeader("x-rebel-key", new String(Hex.encode(encSecret)));
			logger.log("Handshake successful");
			return response;
		} catch (RemotingException e) {
			// An invalid signature reaches the client with its own code.
			throw e;
		} catch (Exception e) {
			// Every other failure reaches the client as ERR_UNKNOWN with the original exception as
			// the cause.
			throw new RemotingException("ERR_UNKNOWN", "Handshake encountered an exception", e);
		}
	}
	
}
