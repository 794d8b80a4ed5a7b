/*
 * Collects file changes reported by watches on the module and project directories, turns each one
 * into a remote action, and pushes the pending actions to a remote server as one transaction. A
 * single FileHandler is shared by both JNotifyFileListener watches and fills the ActionList. After
 * each batch it may trigger synchronize, which queues a job on one static single-thread executor.
 * isQueued allows at most one pending job per engine. The transaction runs while holding the
 * Project lock, which disposeNow also takes.
 */
package com.talnolio.javarebel.idea.plugin.remoting;

import com.intellij.openapi.module.Module;
import com.talnolio.javarebel.idea.plugin.facet.JRebelFacet;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;
import com.talnolio.javarebel.idea.plugin.notifications.EventLog;
import com.talnolio.javarebel.idea.plugin.notifications.PopupManager;
import com.talnolio.javarebel.idea.plugin.remoting.exceptions.NothingToSynchronizeException;
import com.talnolio.jrebel.remoting.Project;
import org.zeroturnaround.jrebel.remoting.endpoint.RemotingException;
import com.talnolio.jrebel.remoting.Transaction;
import com.talnolio.jrebel.remoting.configuration.ProjectImpl;
import com.talnolio.jrebel.remoting.io.FileSource;
import com.talnolio.jrebel.remoting.io.RebelFile;
import com.talnolio.jrebel.remoting.io.Source;
import com.talnolio.jrebel.remoting.net.OpType;
import com.talnolio.jrebel.remoting.net.RebelAction;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class RemotingEngine {

	Log logger;
	/**
	 * Static: every engine submits to this one thread, so sync jobs and deferred disposals of all
	 * modules run one after another in submission order.
	 */
	private final static Executor executor = Executors.newSingleThreadExecutor();

	private final Project project;
	private Logger log;
	private Listener listener;
	private ErrorHandler handler;
	private final Module module;
	private  ActionList actions;
	private FileHandler fileListenerHandler;
	private File root;
	/**
	 * Set when a sync job is submitted and cleared in that job's finally block; it is read from
	 * other threads, hence volatile.
	 */
	private volatile boolean isQueued = false;
	/**
	 * Lets the first synchronize call run even with an empty action list; it is set back to true
	 * after a RemotingException, so the next call also runs.
	 */
	private volatile boolean firstTime = true;
	private JNotifyFileListener moduleListener;
	private JNotifyFileListener projectListener;

	public RemotingEngine(Project project, Module module, Logger log, ErrorHandler handler) {
		this.project = project;
		this.module = module;

		this.logger = LoggerManager.getInstance().getLogger("Remoting").personalize(module.getName());
		this.log = log;
		this.listener = new Listener();
		this.handler = handler;
		this.actions = ActionList.create(module);

		// Any failure here is only logged, also a file watch whose native library can't be loaded.
		// The engine still exists, but root or the listeners may be null.
		try {
			root =new File(module.getModuleFile().getParent().getPath());

			// one listener watches the module directory, the other the project base directory
			fileListenerHandler = getAction();
			moduleListener = JNotifyFileListener.create(module.getModuleFile().getParent().getCanonicalPath());
			projectListener = JNotifyFileListener.create(module.getProject().getBaseDir().getCanonicalPath());

			// also watch the module's XML files
			moduleListener.registerModuleForXmlChanges(module);

			// the project folder's watch already reports the files of a module inside it
			String modulePath = module.getModuleFile().getParent().getCanonicalPath();
			String projectPath = module.getProject().getBaseDir().getCanonicalPath();
			// Appending the separator avoids false prefix matches between sibling folders: for
			// project /a/proj and module /a/project2, "/a/project2/" does not start with
			// "/a/proj/", so the module watch gets its own handler.
			if (!(modulePath + File.separator).startsWith(projectPath + File.separator)) {
				moduleListener.addHandler(fileListenerHandler);
			}
			projectListener.addHandler(fileListenerHandler);
		}
		catch (Exception | LinkageError e) {
			logger.error(e);
		}
	}

	public ActionList getActionList() {
		return this.actions;
	}

	/**
	 * For each reported pair it skips null entries, missing files and directories, and resolves
	 * the canonical path to an action. A path that fails to resolve is logged and skipped. After
	 * the batch it tries an automatic sync and swallows the empty-list exception.
	 */
	private FileHandler getAction() {
		return new FileHandler() {
			@Override
			public void provide(Collection<ActionPair> actionPairs) {
				RebelAction action;
				synchronized (this) {
					for (ActionPair pair : actionPairs) {
						if (pair == null || pair.getFile() == null || pair.getFile().isDirectory()) continue;
						action = null;
						try {
							action = getAction(pair.getFile().getCanonicalPath(), pair.getOpType());
						} catch (IOException e) {
							logger.error(e);
							continue;
						}
						if (action != null) {
							actions.add(action, pair.getFile().isDirectory());
						}
					}

					try {
						autoSynchronize();
					} catch (NothingToSynchronizeException ignore) {
					}
				}

			}
		};
	}

	/**
	 * Syncs only when a facet exists, reports itself ready to remote, has at least one pending
	 * action, and has autosync enabled.
	 */
	private void autoSynchronize() throws NothingToSynchronizeException {
		JRebelFacet facet = JRebelFacet.getInstance(module);
		if (facet != null && facet.isReadyToRemote() && actions.size() > 0) {
			if (facet != null && facet.getConfigurationProxy().isAutosync()) {
				synchronize();
			}
		}
	}

	private synchronized void clearActions() {
		logger.debug("clear actions");
		actions.clear();
	}

	private synchronized Collection<RebelAction> getActions() {
		if (logger.isDebugEnabled()) {
			logger.debug("getActions | size: " + actions.get().size());
		}
		return actions.get();
	}

	/**
	 * Makes the path relative to the module directory with a leading slash: root /work/mod and
	 * file /work/mod/src/A.java give "/src/A.java". A file outside root is not relativized and
	 * keeps its absolute path. A null result means the project configuration does not map the
	 * file, and the change is dropped. A NullPointerException, such as one caused by a root left
	 * unset by the constructor, shows an error popup and also yields null.
	 */
	protected RebelAction getAction(String path, OpType type) {
		try {
			String relative = root.toURI().relativize(new File(path).toURI()).getPath();
			if (!relative.startsWith("/")) {
				relative = "/"+ relative;
			}

			Source fileSource = new FileSource(relative, new File(path));
			RebelFile file = project.getConf().getRebelFile(fileSource);
			if (file == null) return null;
			return new RebelAction(file, type);
		} catch (NullPointerException e) {
			PopupManager.getInstance().create(module.getProject()).setShowAlways().setError().setText("Problem with rebel.xml paths, unable to remote.").execute();
			return null;
		}
	}

	/**
	 * When the facet is not secure, the project key is set to null instead of being copied. A
	 * NullPointerException inside the try is logged, while one from the comparison above it
	 * propagates to the caller.
	 */
	protected void refreshPrivateKey() {
		logger.debug("refreshPrivateKey:");
		if (!Arrays.equals(this.project.getPrivateKey(), JRebelFacet.getInstance(module).getPrivateKey())) {
			logger.debug("refreshing");
			try {
				byte[] key = JRebelFacet.getInstance(module).getPrivateKey();
				if (!JRebelFacet.getInstance(module).getConfigurationProxy().isSecure()) {
					key = null;
				}
				this.project.setPrivateKey(key);
			} catch (NullPointerException e) {
				log.error(e);
			}
		}
		logger.debug("No refresh needed");
	}

	/**
	 * With no pending job the listeners are detached at once. Otherwise disposal is queued behind
	 * that job on the shared thread, so the job does not lose its actions and handler while it
	 * runs.
	 */
	protected synchronized void dispose() {
		logger.debug("Dispose engine " + module.getName());
		if (!isQueued) {
			disposeNow();
		} else {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					disposeNow();
				}
			});
		}
	}

	/**
	 * Holds the project lock so it cannot interleave with a running transaction. Afterwards
	 * actions, log and handler are null, and the engine must not be used again.
	 */
	private synchronized void disposeNow() {
		synchronized (project) {
			try {
				if (moduleListener != null) {
					moduleListener.removeHandler(fileListenerHandler);
					projectListener.removeHandler(fileListenerHandler);
					moduleListener = null;
				}
				projectListener = null;
				fileListenerHandler = null;
				log = null;
				actions = null;
				handler = null;
			} catch (Exception e) {
				logger.error("Unable to dispose component correctly.");
				logger.error(e);
			}
		}
	}

	/**
	 * With no pending actions after the first call, it records an ignored result, warns, and
	 * throws. If a job is already queued, the call counts as ignored and returns. Otherwise the
	 * submitted job reloads the URL, key and delete flag from the facet before running the
	 * transaction.
	 */
	public synchronized void synchronize() throws NothingToSynchronizeException {
		logger.debug("Sync begin");
		final SyncResultManager resultManager = SyncResultManager.getInstance(module.getProject());

		if (!firstTime && actions.size() == 0) {
			resultManager.notifyResult(SyncResultManager.RESULT_IGNORE, module);
			EventLog.getInstance().warn("Module synchronization ignored", "JRebel Remoting", module.getName() + " - Nothing to synchronize");
			throw new NothingToSynchronizeException();
		}
		firstTime = false;

		if (isQueued) {
			resultManager.notifyResult(SyncResultManager.RESULT_IGNORE, module);
			logger.debug("Already queued, returning.");
			return;
		}

		isQueued = true;

		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Any setup failure other than a bad URL rebuilds the remoting component and
					// reports a failure. A malformed URL is reported and the sync does not run.
					try {
						resultManager.setFocusedModule(module);
						// Turns an empty URL into an exception for the generic branch below, so
						// the component is rebuilt instead of taking the malformed-URL branch.
						if (JRebelFacet.getInstance(module).getConfigurationProxy().getUrl().trim().isEmpty()) {
							throw new NullPointerException("URL not set");
						}
						refreshURL();
						refreshPrivateKey();
						refreshDeleteFiles(project);
					} catch (MalformedURLException ignore) {
						resultManager.notifyResult(SyncResultManager.RESULT_FAIL, module);
						logger.log("Remoting: MalformedURLException");
						return;
					} catch (Exception ignore) {
						RemotingComponent component = module.getComponent(RemotingComponent.class);
						component.reinit();
						resultManager.notifyResult(SyncResultManager.RESULT_FAIL, module);
						return;
					}

					synchronize(resultManager);
				} finally {
					isQueued = false;
				}
			}
		});
	}

    /**
     * Begins a transaction, adds each pending file with its operation, then uploads and commits.
     * The list is cleared only after a successful commit, so on failure the actions stay pending
     * for the next sync. Each caught outcome reports one result. Every failure except an interrupt
     * or a null pointer also goes to the error handler.
     */
    private void synchronize(SyncResultManager resultManager) {
        synchronized (project) {
            log.debug("Synchronization begin for " + project.getName() + " | filechanges: " + actions.size());
            Transaction tx = new Transaction(project);
            tx.addListener(listener);
            tx.setLogger(log);

            String url = "URL missing";
            try {
                url = JRebelFacet.getInstance(module).getConfigurationProxy().getUrl();
            } catch (NullPointerException e) {
                log.error(e);
            }
            try {
                tx.begin();
                synchronized (actions) {
                    StringBuilder builder = new StringBuilder();
                    for (RebelAction action : getActions()) {
                        tx.addFile(action.rebelFile.getSource(), action.opType);
                        builder.append("\n" + action.rebelFile.getSource().getPath());
                    }
                    // Read before the list is cleared: 3 actions give "Synchronized 3 files", and
                    // 1 gives "Synchronized 1 file".
                    int size = getActions().size();
                    tx.uploadAndCommit();
                    clearActions();
                    EventLog.getInstance().info(module.getName() + " synchronized with " + url,
                            "JRebel Remoting", "Synchronized " + size + " file" + ((size > 1) ? "s" : "") + ": " + builder.toString());
                }
                resultManager.notifyResult(SyncResultManager.RESULT_OK, module);
            } catch (final NullPointerException ignore) {
                logger.debug("NullPointer Project.getRemoteUrl() == null");
                resultManager.notifyResult(SyncResultManager.RESULT_FAIL, module);
            } catch (final InterruptedException e) {
                logger.error(e);
                resultManager.notifyResult(SyncResultManager.RESULT_FAIL, module);
                EventLog.getInstance().error(module.getName() + " synchronization failed with " + url, "JRebel Remoting", e.getMessage());
            } catch (final Exception e) {
                logger.debug(e);
                resultManager.notifyResult(SyncResultManager.RESULT_FAIL, module);
                handler.handle(e);
                String message = "";
                if (e instanceof RemotingException) {
                    message += RemotingUtils.translate((RemotingException) e);
                    firstTime = true;
                } else {
                    message += e.getMessage();
                }
                EventLog.getInstance().error(module.getName() + " synchronization failed with " + url, "JRebel Remoting", message);
            }
        }
    }

	private void refreshDeleteFiles(Project project) {
		project.setDeleteFilesOnSync(JRebelFacet.getInstance(module).getConfigurationProxy().isDeleteUnindexed());
	}

	/**
	 * A bad URL throws MalformedURLException. The project URL is replaced only when the URI forms
	 * differ, and a URL that is not a valid URI leaves the old one in place.
	 */
	private void refreshURL() throws MalformedURLException {
		ProjectImpl projectImpl = (ProjectImpl) project;
		URL url = new URL(JRebelFacet.getInstance(module).getConfigurationProxy().getUrl());
		try {
			if (!url.toURI().equals(projectImpl.getRemoteUrl().toURI())) {
				projectImpl.setRemoteUrl(url);
			}
		} catch (URISyntaxException ignore) {
		}
	}
}
