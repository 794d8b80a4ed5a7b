package org.zeroturnaround.jrebel.remoting.endpoint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.zeroturnaround.javarebel.RebelServletContext;

/**
 * The changes of one synchronisation: uploads are staged in temporary files and reach the
 * application's folder only on commit; a rollback drops them. Open transactions are kept by id
 * until they are committed or rolled back.
 */
public class RemotingTransaction {

	/**
	 * Static, so an id from BEGIN is found by later requests. Entries stay until commit or
	 * rollback.
	 */
	private static final Map<String, RemotingTransaction> open = new ConcurrentHashMap<String, RemotingTransaction>();

	/**
	 * A random UUID, so ids do not repeat across transactions.
	 */
	private final String id = UUID.randomUUID().toString();
	private final RebelServletContext servletContext;
	/** The changes in upload order. */
	private final List<Change> changes = new ArrayList<Change>();

	private static class Change {
		final String path;
		/** The staged content; null for a deletion. */
		final File staged;

		Change(String path, File staged) {
			this.path = path;
			this.staged = staged;
		}
	}

	private RemotingTransaction(RebelServletContext servletContext) {
		this.servletContext = servletContext;
	}

	public static RemotingTransaction begin(RebelServletContext servletContext) {
		RemotingTransaction tx = new RemotingTransaction(servletContext);
		open.put(tx.id, tx);
		return tx;
	}

	public static RemotingTransaction find(String id) {
		return open.get(id);
	}

	public String getId() {
		return id;
	}

	/**
	 * Stages the new content of a context-relative path ("/WEB-INF/classes/a/A.class").
	 */
	public synchronized void save(String path, byte[] content) throws IOException {
		// Each upload gets its own temporary file. The same path uploaded twice stages two files,
		// and the later one wins on commit because changes apply in order.
		File staged = File.createTempFile("rebel-remoting", ".tmp");
		OutputStream out = new FileOutputStream(staged);
		try {
			out.write(content);
		} finally {
			out.close();
		}
		changes.add(new Change(path, staged));
	}

	public synchronized void delete(String path) {
		changes.add(new Change(path, null));
	}

	/**
	 * Writes the staged files into the application's folder and deletes the deleted ones, in upload
	 * order.
	 */
	public synchronized void commit() {
		// Removed first, so a second commit or rollback with this id no longer finds it, even when
		// this commit fails.
		open.remove(id);
		try {
			for (Change change : changes) {
				String real = servletContext.getRealPath(change.path);
				// A null path aborts the commit. Changes earlier in the list stay applied.
				if (real == null) {
					throw new IOException("No folder for " + change.path + " in the application");
				}
				File target = new File(real);
				if (change.staged == null) {
					// The result is ignored, so deleting a file that does not exist is not an
					// error.
					target.delete();
				} else {
					target.getParentFile().mkdirs();
					// REPLACE_EXISTING overwrites the deployed file. Without ATOMIC_MOVE, a move
					// across file systems is a copy followed by a delete.
					Files.move(change.staged.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		} catch (IOException e) {
			throw new RemotingException("ERR_COMMIT_FAILED", "Commit failed: " + e, e);
		} finally {
			// Staged files are deleted after a failure too. Files already moved are gone from
			// their staged place, so deleting them does nothing.
			discard();
		}
	}

	public synchronized void rollback() {
		open.remove(id);
		discard();
	}

	/**
	 * Callers hold the lock, since commit and rollback are synchronized.
	 */
	private void discard() {
		for (Change change : changes) {
			if (change.staged != null) {
				change.staged.delete();
			}
		}
		changes.clear();
	}

}
