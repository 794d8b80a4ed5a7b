package org.zeroturnaround.jrebel.remoting.endpoint.requests;

import org.zeroturnaround.javarebel.RebelServletContext;
import org.zeroturnaround.javarebel.integration.util.RequestBlockingUtil;
import org.zeroturnaround.javarebel.integration.util.RequestCountingUtil;
import org.zeroturnaround.jrebel.remoting.endpoint.RemotingRequestHandler;
import org.zeroturnaround.jrebel.remoting.endpoint.RemotingResponse;
import org.zeroturnaround.jrebel.remoting.endpoint.TransactionAwareRequest;

/**
 * Commits the pending transaction while incoming requests are blocked and running ones have
 * drained, then always unblocks.
 */
public class CommitTransactionRequest extends TransactionAwareRequest {

	public CommitTransactionRequest(RemotingRequestHandler builder) {
		super(builder);
	}

	@Override
	public RemotingResponse execute() {
		logger.log("Committing transaction");

		RebelServletContext ctx = handler.getServletContext();
		// Locking the servlet context makes concurrent commits on the same context take turns at
		// block, commit and unblock.
		synchronized (ctx) {
			// Block incoming requests and wait for running ones to finish before committing
			try {
				RequestBlockingUtil.block(ctx);
				// Waits at most 30000 ms (30 seconds) for running requests to finish.
				RequestCountingUtil.waitUntilNoRunning(ctx, 30000L);
			} catch (Throwable t) {
				// A failure to block or drain does not stop the commit.
				logger.log("Error: unable to block incoming requests. Proceeding nevertheless");
				logger.error(t);
			}

			try {
				transaction.commit();
			} finally {
				// Unblock in any case
				if (!RequestBlockingUtil.unblock(ctx)) {
					logger.log("Failed to unblock incoming requests.");
				}
			}
		}
		return new RemotingResponse("OK");
	}

}
