package org.zeroturnaround.jrebel.remoting.endpoint.requests;

import org.zeroturnaround.jrebel.remoting.endpoint.RemotingRequestHandler;
import org.zeroturnaround.jrebel.remoting.endpoint.RemotingResponse;
import org.zeroturnaround.jrebel.remoting.endpoint.TransactionAwareRequest;

/**
 * Discards the pending transaction; unlike a commit, incoming requests are not blocked first.
 */
public class RollbackTransactionRequest extends TransactionAwareRequest {

	public RollbackTransactionRequest(RemotingRequestHandler builder) {
		super(builder);
	}

	@Override
	public RemotingResponse execute() {
		logger.log("Rolling back transaction");
		transaction.rollback();
		return new RemotingResponse("OK");
	}

}
