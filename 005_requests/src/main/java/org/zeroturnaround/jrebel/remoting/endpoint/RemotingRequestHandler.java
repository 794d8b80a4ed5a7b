package org.zeroturnaround.jrebel.remoting.endpoint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.RebelServletContext;
import org.zeroturnaround.jrebel.remoting.endpoint.requests.BeginTransactionRequest;
import org.zeroturnaround.jrebel.remoting.endpoint.requests.CommitTransactionRequest;
import org.zeroturnaround.jrebel.remoting.endpoint.requests.HandshakeRequest;
import org.zeroturnaround.jrebel.remoting.endpoint.requests.RollbackTransactionRequest;
import org.zeroturnaround.jrebel.remoting.endpoint.requests.UploadFileRequest;

/**
 * Answers one remoting request of a web application.
 *
 * <p>Any request to the application that carries the header x-rebel-request is a remoting
 * request; the header names its kind (HANDSHAKE, BEGIN, UPLOAD, COMMIT, ROLLBACK) and x-rebel-id
 * names the remoting application. Every answer carries x-rebel-response: HANDSHAKE_OK or OK on
 * success, ERROR on failure with the code in x-rebel-error and the message as the body.
 */
public class RemotingRequestHandler {

	public static final String REQUEST_HEADER = "x-rebel-request";
	public static final String ID_HEADER = "x-rebel-id";
	public static final String TRANSACTION_HEADER = "x-rebel-transaction";
	public static final String RESPONSE_HEADER = "x-rebel-response";
	public static final String ERROR_HEADER = "x-rebel-error";

	private static final Logger logger = LoggerFactory.getInstance().productPrefix("Remoting");

	/** Remoting id to the symmetric key of its last handshake. */
	private static final Map<String, byte[]> symmetricKeys = new ConcurrentHashMap<String, byte[]>();

	private final RebelServletContext servletContext;
	private final RemotingApp remotingApp;
	private final Map<String, String> headers;
	private final byte[] body;

	/**
	 * @param remotingApp the application's rebel-remote.xml, null when it has none
	 * @param headers the request's headers with lower-case names
	 */
	public RemotingRequestHandler(RebelServletContext servletContext, RemotingApp remotingApp, Map<String, String> headers, byte[] body) {
		this.servletContext = servletContext;
		this.remotingApp = remotingApp;
		this.headers = headers;
		this.body = body;
	}

	public static void registerSymmetricKey(String remotingId, byte[] key) {
		symmetricKeys.put(remotingId, key);
	}

	public static byte[] getSymmetricKey(String remotingId) {
		return symmetricKeys.get(remotingId);
	}

	public static boolean isRemotingRequest(HttpServletRequest request) {
		return request.getHeader(REQUEST_HEADER) != null;
	}

	/**
	 * Answers the request when it is a remoting request.
	 *
	 * @return false, having done nothing, when it is not one
	 */
	public static boolean handle(RebelServletContext servletContext, RemotingApp remotingApp,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		if (!isRemotingRequest(request)) {
			return false;
		}
		// Names are lower-cased with a fixed locale so that lookups by the constants work whatever
		// case the client sent. Of a repeated header only the value getHeader gives is kept.
		Map<String, String> headers = new HashMap<String, String>();
		for (Enumeration<?> names = request.getHeaderNames(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			headers.put(name.toLowerCase(Locale.ENGLISH), request.getHeader(name));
		}
		// The whole body is read into memory before the request runs.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = request.getInputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			body.write(buffer, 0, n);
		}

		RemotingResponse answer = new RemotingRequestHandler(servletContext, remotingApp, headers, body.toByteArray()).execute();
		// The status follows the answer: 500 for ERROR, 200 for anything else.
		boolean failed = "ERROR".equals(answer.getHeaders().get(RESPONSE_HEADER));
		response.setStatus(failed ? HttpServletResponse.SC_INTERNAL_SERVER_ERROR : HttpServletResponse.SC_OK);
		for (Map.Entry<String, String> header : answer.getHeaders().entrySet()) {
			response.setHeader(header.getKey(), header.getValue());
		}
		response.setContentType("text/plain; charset=UTF-8");
		// The length is that of the UTF-8 bytes, not of the string, to match the charset in the
		// content type.
		byte[] text = answer.getBody().getBytes("UTF-8");
		response.setContentLength(text.length);
		response.getOutputStream().write(text);
		response.flushBuffer();
		return true;
	}

	/**
	 * Runs the request that x-rebel-request names and gives its answer; a failure becomes an ERROR
	 * answer with its code. A failure that is not a RemotingException takes the request kind's own
	 * code (an unknown transaction: ERR_COMMIT_FAILED or ERR_ROLLBACK_FAILED).
	 */
	public RemotingResponse execute() {
		String kind = headers.get(REQUEST_HEADER);
		// HANDSHAKE and BEGIN keep ERR_UNKNOWN for failures that are not RemotingExceptions.
		String failureCode = "ERR_UNKNOWN";
		RemotingResponse response;
		try {
			// A missing file and a wrong id are checked before the kind. So a request of any kind
			// for another id answers ERR_UNKNOWN_REBEL_ID.
			if (remotingApp == null) {
				throw new RemotingException("ERR_MISSING_DEPLOYMENT_ID", "The application has no rebel-remote.xml");
			}
			// A missing x-rebel-id gives null, which never equals the id.
			if (!remotingApp.getRemotingId().equals(headers.get(ID_HEADER))) {
				throw new RemotingException("ERR_UNKNOWN_REBEL_ID", "Unknown remoting id '" + headers.get(ID_HEADER) + "', the application has '" + remotingApp.getRemotingId() + "'");
			}
			RemotingRequest request;
			if ("HANDSHAKE".equals(kind)) {
				request = new HandshakeRequest(this);
			} else if ("BEGIN".equals(kind)) {
				request = new BeginTransactionRequest(this);
			} else if ("UPLOAD".equals(kind)) {
				failureCode = "ERR_CANNOT_SAVE_FILE";
				request = new UploadFileRequest(this);
			} else if ("COMMIT".equals(kind)) {
				failureCode = "ERR_COMMIT_FAILED";
				request = new CommitTransactionRequest(this);
			} else if ("ROLLBACK".equals(kind)) {
				failureCode = "ERR_ROLLBACK_FAILED";
				request = new RollbackTransactionRequest(this);
			} else {
				// An unknown kind, a missing header included, is treated as coming from a client
				// of another version.
				throw new RemotingException("ERR_OLD_VERSION", "Unknown remoting request '" + kind + "'");
			}
			response = request.execute();
			// A request that set its own x-rebel-response, such as HANDSHAKE_OK, keeps it.
			if (!response.getHeaders().containsKey(RESPONSE_HEADER)) {
				response.setHeader(RESPONSE_HEADER, "OK");
			}
		} catch (Exception e) {
			// failureCode is set before the request is built, so failures in its constructor and
			// in execute both get the kind's code.
			RemotingException re = e instanceof RemotingException ? (RemotingException) e : new RemotingException(failureCode, e.toString(), e);
			logger.log("Remoting request " + kind + " failed: " + re.getErrorCode() + " " + re.getMessage());
			logger.error(e);
			// String.valueOf keeps the body non-null when a RemotingException has no message.
			response = new RemotingResponse(String.valueOf(re.getMessage()));
			response.setHeader(RESPONSE_HEADER, "ERROR");
			response.setHeader(ERROR_HEADER, re.getErrorCode().name());
		}
		return response;
	}

	public RebelServletContext getServletContext() {
		return servletContext;
	}

	public RemotingApp getRemotingApp() {
		return remotingApp;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public byte[] getBody() {
		return body;
	}

}
