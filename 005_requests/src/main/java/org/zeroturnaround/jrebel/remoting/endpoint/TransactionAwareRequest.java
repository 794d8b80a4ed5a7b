package org.zeroturnaround.jrebel.remoting.endpoint;

/**
 * A request about a transaction that a begin request opened; the x-rebel-transaction header names
 * it.
 */
public abstract class TransactionAwareRequest extends RemotingRequest {

	protected final RemotingTransaction transaction;

	public TransactionAwareRequest(RemotingRequestHandler handler) {
		super(handler);
		// A missing header gives the coded error ERR_MISSING_TRANSACTION_ID. An unknown id gives
		// an IllegalStateException, so execute never runs without a transaction.
		String id = headers.get(RemotingRequestHandler.TRANSACTION_HEADER);
		if (id == null) {
			throw new RemotingException("ERR_MISSING_TRANSACTION_ID", "The request names no transaction");
		}
		transaction = RemotingTransaction.find(id);
		if (transaction == null) {
			throw new IllegalStateException("No open transaction " + id);
		}
	}

}
