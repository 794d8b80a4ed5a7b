package org.zeroturnaround.jrebel.remoting.endpoint.requests;

import java.util.Arrays;

import org.zeroturnaround.jrebel.remoting.AESCipher;
import org.zeroturnaround.jrebel.remoting.endpoint.RemotingException;
import org.zeroturnaround.jrebel.remoting.endpoint.RemotingRequestHandler;
import org.zeroturnaround.jrebel.remoting.endpoint.RemotingResponse;
import org.zeroturnaround.jrebel.remoting.endpoint.TransactionAwareRequest;

/**
 * Adds one file change to the transaction: x-rebel-path is the context-relative path,
 * x-rebel-op is fileAdded, fileModified or fileDeleted, and the body is the new content. When the
 * application has a public key, the body is encrypted with the symmetric key of the handshake
 * (also for a deletion, whose content is empty), so only the key holder changes files.
 */
public class UploadFileRequest extends TransactionAwareRequest {

	public UploadFileRequest(RemotingRequestHandler builder) {
		super(builder);
	}

	@Override
	public RemotingResponse execute() {
		String path = headers.get("x-rebel-path");
		String op = headers.get("x-rebel-op");
		logger.log("Uploading " + op + " " + path);
		// Splitting on both / and \ refuses a '..' segment whichever separator the client uses.
		// Only whole segments count, so a name like '..a' passes.
		if (path != null && Arrays.asList(path.split("[/\\\\]")).contains("..")) {
			throw new RemotingException("ERR_CANNOT_SAVE_FILE", "Path '" + path + "' is outside the application");
		}
		try {
			byte[] content = handler.getBody();
			if (remotingApp.getPublicKey() != null) {
				byte[] key = RemotingRequestHandler.getSymmetricKey(remotingApp.getRemotingId());
				if (key == null) {
					throw new RemotingException("ERR_MISSING_SESSION_ID", "No handshake was made for '" + remotingApp.getRemotingId() + "'");
				}
				content = AESCipher.decrypt(content, key);
			}
			if ("fileDeleted".equals(op)) {
				transaction.delete(path);
			} else {
				transaction.save(path, content);
			}
		} catch (RemotingException e) {
			throw e;
		} catch (Exception e) {
			throw new RemotingException("ERR_CANNOT_SAVE_FILE", "Could not save " + path + ": " + e, e);
		}
		return new RemotingResponse("OK");
	}

}
