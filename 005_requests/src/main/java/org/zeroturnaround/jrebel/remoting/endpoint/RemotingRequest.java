package org.zeroturnaround.jrebel.remoting.endpoint;

import java.util.Map;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

/**
 * One remoting request. The handler builds it for the request it answers; the fields hold that
 * request's lower-cased headers and the remoting application it is addressed to.
 */
public abstract class RemotingRequest {

	protected final Logger logger = LoggerFactory.getInstance().productPrefix("Remoting");

	protected final RemotingRequestHandler handler;
	protected final Map<String, String> headers;
	protected final RemotingApp remotingApp;

	/**
	 * Headers and application are copied from the handler at construction. The application is not
	 * null here, because execute rejects that case before any request is built.
	 */
	public RemotingRequest(RemotingRequestHandler handler) {
		this.handler = handler;
		this.headers = handler.getHeaders();
		this.remotingApp = handler.getRemotingApp();
	}

	public abstract RemotingResponse execute();

}
