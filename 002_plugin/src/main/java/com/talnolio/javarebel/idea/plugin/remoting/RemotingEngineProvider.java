/*
 * Builds the remoting engine for one module on first request and keeps it until reinit or dispose
 * drops it. getEngine builds the remote project description from the module and wraps it in an
 * engine. If the build returns null or throws, the error is logged and
 * RemotingEngineCantBeStartedException is thrown, so every later call tries again.
 */
package com.talnolio.javarebel.idea.plugin.remoting;

import com.intellij.openapi.module.Module;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;
import com.talnolio.javarebel.idea.plugin.notifications.PopupManager;
import com.talnolio.javarebel.idea.plugin.remoting.exceptions.RemotingEngineCantBeStartedException;
import com.talnolio.jrebel.remoting.Project;
import org.zeroturnaround.jrebel.remoting.endpoint.RemotingException;

public class RemotingEngineProvider {
	private static Log log = LoggerManager.getInstance().getLogger("Remoting");

	private Logger logger;
	private RemotingEngine engine;
	private Module module;

	public RemotingEngineProvider(Module module) {
		this.module = module;
		logger = new Logger(module);
	}

	public RemotingEngine getEngine() throws RemotingEngineCantBeStartedException {
		if (engine == null) {
			initEngine();
			if (engine == null) {
				throw new RemotingEngineCantBeStartedException();
			}
		}

		return engine;
	}

	private void initEngine() {
		try {
			Project project = IDEAProjectBuilder.build(module, logger);
			if (project != null) {
				engine = new RemotingEngine(project, module, logger, createErrorHandler());
			}
		} catch (Exception ex) {
			log.error(ex);
		}
	}

	/**
	 * Disposes the current engine, possibly deferred behind its queued sync, and forgets it so
	 * that the next getEngine call builds a fresh one.
	 */
	public void reinit() {
		if (engine != null) {
			engine.dispose();
		}
		engine = null;
	}


	/**
	 * Once module is null, the error handler can no longer reach the project, so the provider must
	 * not be used after this.
	 */
	public void dispose() {
		reinit();
		module = null;
	}

	/**
	 * Logs the error at debug level. While no all-module sync is collecting results (its summary
	 * tells of the errors), the translated message is shown in a popup.
	 */
	private ErrorHandler createErrorHandler() {
		return new ErrorHandler() {
			@Override
			public void handle(Exception e) {
				if (!SyncResultManager.getInstance(module.getProject()).isWaitingForResults()) {
					String message = e.getMessage();
					if (e instanceof RemotingException) {
						RemotingException ex = (RemotingException) e;
						message =  RemotingUtils.translate(ex);
					}
					PopupManager.getInstance().create(module.getProject()).setShowAlways().setError().setText(module.getName() + ": " + message).execute();
				}
				log.debug(e);
			}
		};
	}
}
