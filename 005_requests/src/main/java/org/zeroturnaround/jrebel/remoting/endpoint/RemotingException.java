package org.zeroturnaround.jrebel.remoting.endpoint;

/**
 * A remoting failure with an error code. The endpoint answers it to the client in the
 * x-rebel-error header, and the client library throws it again with the same code; failures that
 * the client sees on its own side (no server, bad URL, crypto) use the codes without the ERR_
 * prefix.
 */
public class RemotingException extends RuntimeException {

	/**
	 * The one list of codes both sides use.
	 */
	public enum ErrorCode {
		/**
		 * These four have no ERR_ prefix because the client raises them on its own side.
		 */
		NO_REMOTING, INVALID_URL, IO_EXCEPTION, CRYPTO_EXCEPTION,
		ERR_IO_EXCEPTION, ERR_CANNOT_SAVE_FILE, ERR_COMMIT_FAILED, ERR_ROLLBACK_FAILED,
		ERR_MISSING_DEPLOYMENT_ID, ERR_MISSING_SESSION_ID, ERR_MISSING_TRANSACTION_ID,
		ERR_OLD_VERSION, ERR_SIGNATURE_ERROR, ERR_ENCRYPTION_NOT_ENABLED, ERR_UNKNOWN_REBEL_ID,
		ERR_UNKNOWN;

		/**
		 * The code of that name; ERR_UNKNOWN for a name that is not in the list (an answer from
		 * another version).
		 */
		public static ErrorCode of(String name) {
			for (ErrorCode code : values()) {
				if (code.name().equals(name)) {
					return code;
				}
			}
			// Null also ends here. The unrecognised name is not kept.
			return ERR_UNKNOWN;
		}
	}

	private final ErrorCode errorCode;

	public RemotingException(String code, String message) {
		this(code, message, null);
	}

	public RemotingException(String code, String message, Throwable cause) {
		super(message, cause);
		// The code is taken as a string so that a name read from x-rebel-error can be passed
		// straight in.
		this.errorCode = ErrorCode.of(code);
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}

}
