package org.zeroturnaround.jrebel.remoting.endpoint.requests;

import org.zeroturnaround.jrebel.remoting.endpoint.RemotingRequest;
import org.zeroturnaround.jrebel.remoting.endpoint.RemotingRequestHandler;
import org.zeroturnaround.jrebel.remoting.endpoint.RemotingResponse;
import org.zeroturnaround.jrebel.remoting.endpoint.RemotingTransaction;

/**
 * Opens a transaction and answers its id in x-rebel-transaction; the client names it in its
 * uploads and in the commit or rollback.
 */
public class BeginTransactionRequest extends RemotingRequest {

	public BeginTransactionRequest(RemotingRequestHandler builder) {
		super(builder);
	}

	@Override
	public RemotingResponse execute() {
		RemotingTransaction transaction = RemotingTransaction.begin(handler.getServletContext());
		logger.log("Began transaction " + transaction.getId());
		RemotingResponse response = new RemotingResponse("OK");
		// The id travels only in this header. The client must send it back as x-rebel-transaction,
		// which TransactionAwareRequest requires for each upload, commit and rollback.
		response.setHeader(RemotingRequestHandler.TRANSACTION_HEADER, transaction.getId());
		return response;
	}

}
