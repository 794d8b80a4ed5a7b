package org.zeroturnaround.jrebel.remoting.endpoint;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The answer of a remoting request: headers and a text body. The handler writes it to the HTTP
 * response and adds x-rebel-response: OK when the request set no x-rebel-response of its own.
 */
public class RemotingResponse {

	/**
	 * Insertion order, so headers are written in the order they were set. Setting a name again
	 * replaces its value.
	 */
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private final String body;

	public RemotingResponse() {
		this("");
	}

	public RemotingResponse(String body) {
		this.body = body;
	}

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public String getBody() {
		return body;
	}

}
