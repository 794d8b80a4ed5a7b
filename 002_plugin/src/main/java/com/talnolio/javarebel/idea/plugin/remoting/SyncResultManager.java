/*
 * Tallies the per-module sync results of one project and shows a summary popup once every module
 * has reported. reInit sets the expected total to the project's module count and zeroes the
 * tallies. Each notifyResult call increments one tally and the running count. The popup fires when
 * the count reaches the expected total. A progress indicator, if set, shows the fraction done and
 * the module being synced.
 */
package com.talnolio.javarebel.idea.plugin.remoting;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;
import com.talnolio.javarebel.idea.plugin.notifications.PopupManager;

import java.util.HashMap;
import java.util.Map;

public class SyncResultManager {
	Log log = LoggerManager.getInstance().getLogger("Remoting");

	public final static int RESULT_OK = 0;
	public final static int RESULT_FAIL = 1;
	public final static int RESULT_IGNORE = 2;
	public final static int RESULT_NOT_REMOTING = 3;

	/**
	 * Unsynchronized lazy map, one manager per project, entry removed when the project is disposed.
	 */
	static private Map<Project, SyncResultManager> map = new HashMap<Project, SyncResultManager>();
	private Project project;
	private int moduleCount = 0;
	private int count = 0;
	private int ok = 0;
	private int error = 0;
	private int ignore = 0;
	private int notRemoting = 0;
	private ProgressIndicator indicator;
	private Module focusedModule;

	private SyncResultManager(Project project) {
		this.project = project;
	}

	static public SyncResultManager getInstance(final Project project) {
		SyncResultManager ret = map.get(project);
		if (ret == null) {
			ret = new SyncResultManager(project);
			map.put(project, ret);
			Disposer.register(project, new Disposable() {
				public void dispose() {
					map.remove(project);
				}
			});
		}
		return ret;
	}

	public void setFocusedModule(Module module) {
		this.focusedModule = module;
		displaySyncedModuleName(module);
	}

	private void displaySyncedModuleName(Module module) {
		ProgressIndicator indicator = this.indicator;
		if (indicator != null) {
			indicator.setText(module.getName() + "...");
		}
	}

	public Module getFocusedModule() {
		return this.focusedModule;
	}

	/**
	 * Updates the bar at once from the current count: 2 of 8 reported gives 0.25. With no expected
	 * modules the fraction is left untouched.
	 */
	public void setIndicator(ProgressIndicator indicator) {
		this.indicator = indicator;

		if (moduleCount > 0) {
		indicator.setFraction((double) count / moduleCount);
		}
	}

	/**
	 * True between reInit and the last expected result. Before any reInit both values are zero, so
	 * it is false, and errors are then shown one by one in popups.
	 */
	public synchronized boolean isWaitingForResults() {
		return count < moduleCount;
	}

	public synchronized void reInit() {
		if (count < moduleCount) {
			log.debug("Warning, started syncing all modules before previous sync finished");
		}
		moduleCount = ModuleManager.getInstance(project).getModules().length;
		ok = 0;
		error = 0;
		ignore = 0;
		count = 0;
		notRemoting = 0;
	}

	/**
	 * The summary fires only on the exact count. Results beyond it, such as a single-module sync
	 * after a finished round, keep raising count without a new popup. An unknown result code still
	 * counts toward the total.
	 */
	public synchronized void notifyResult(int result, Module module) {
		switch (result) {
			case RESULT_OK:
				ok++;
				break;
			case RESULT_FAIL:
				error++;
				break;
			case RESULT_IGNORE:
				ignore++;
				break;
			case RESULT_NOT_REMOTING:
				notRemoting++;
				break;
		}
		count++;

		if (count == moduleCount) {
			notifyResults();
		}

		ProgressIndicator indicator = this.indicator;
		if (indicator != null && moduleCount > 0) {
			indicator.setFraction((double) count / moduleCount);
			indicator.setText2(count + " of " + moduleCount + " synchronized");
		}
	}

	/**
	 * Picks a headline, then appends a line for each nonzero tally. For example, 5 modules with 3
	 * OK, 1 failed and 1 ignored give "3 of 5 modules synchronized<br/>Errors occurred.", followed
	 * by Synchronized: 3, Ignored: 1 and Errors: 1.
	 */
	private void notifyResults() {
		String text;
		if	(count == 0) {
			text = "No modules available for remoting, set up remoting first";
		} else if (ok == count) {
			text = "All changed " + (moduleCount != ok ? "Remoting " : "") + "modules synchronized";
		} else if (ignore == count) {
			text = "Nothing to synchronize.";
		} else {
			text = ok + " of " + moduleCount + " modules synchronized<br/>" + (error > 0 ? "Errors occurred." : "");
		}

		text += "<br/>";
		text += "<br/>Results:";
		if (ok > 0) {
			text += "<br/>Synchronized: " + ok;
		} else {
			text += "<br/>No modules synchronized";
		}
		if (ignore > 0) {
			text += "<br/>Ignored: " + ignore;
		}
		if (error > 0) {
			text += "<br/>Errors: " + error;
		}
		if (notRemoting > 0) {
			text += "<br/>Modules not remoting: " + notRemoting;
		}
		PopupManager.getInstance().create(project).setShowAlways().setTitle("Project synchronization").setText(text).execute();
	}

}
