/*
 * Per-module helper that switches remoting on and off in the module's facet and maintains the
 * remote XML file. It also finds a main remoting module whose settings can be reused, checks that
 * a private and a public key form a pair, and turns remoting error codes into readable messages.
 * Instances are cached per module, and the static methods need no instance.
 */
package com.talnolio.javarebel.idea.plugin.remoting;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.talnolio.javarebel.idea.plugin.actions.GenerateRebelAction;
import com.talnolio.javarebel.idea.plugin.actions.JRebelFacetAction;
import com.talnolio.javarebel.idea.plugin.facet.JRebelFacet;
import com.talnolio.javarebel.idea.plugin.facet.JRebelFacetConfiguration;
import com.talnolio.javarebel.idea.plugin.logger.Log;
import com.talnolio.javarebel.idea.plugin.logger.LoggerManager;
import com.talnolio.javarebel.idea.plugin.xml.RebelXML;
import com.talnolio.javarebel.idea.plugin.xml.RemoteXML;
import org.zeroturnaround.jrebel.remoting.endpoint.RemotingException;
import org.zeroturnaround.jrebel.remoting.RSAHelper;
import com.talnolio.jrebel.remoting.util.IoUtil;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * One instance per module, cached in a static map until the module is disposed.
 */
public class RemotingUtils {
	private static Log log = LoggerManager.getInstance().getLogger("Remoting");
	private static Map<Module, RemotingUtils> map = new HashMap<Module, RemotingUtils>();

	private Module module;

	private RemotingUtils(Module module) {
		this.module = module;
	}

	/**
	 * The class lock guards the map, and the disposer takes the same lock when it removes the
	 * entry, so lookup and removal cannot interleave.
	 */
	public synchronized static RemotingUtils getInstance(@NotNull final Module module) {
		RemotingUtils ret = map.get(module);
		if (ret == null) {
			ret = new RemotingUtils(module);
			map.put(module, ret);
			Disposer.register(module, new Disposable() {
				public void dispose() {
					synchronized (RemotingUtils.class) {
						map.remove(module);
					}
				}
			});
		}
		return ret;
	}

	public boolean isRemotingEnabled() {
		JRebelFacet facet = JRebelFacet.getInstance(module);
		if (facet == null) {
			return false;
		}
		boolean enabled = facet.getConfigurationProxy().isRemotingEnabled();
		return enabled;
	}

	public void disableRemoting() {
		setRemotingEnabled(false);
	}

	private void setRemotingEnabled(boolean enabled) {
		JRebelFacet facet = JRebelFacet.getInstance(module);
		if (facet == null) {
			return;
		}
		facet.getConfigurationProxy().setRemotingEnabled(enabled);
	}

	/**
	 * Remoting is disabled through the proxy first. Then, only when a facet exists, the remote XML
	 * is deleted, its listeners are told, and the stored configuration loses its master module
	 * name and enabled flag.
	 */
	public void deleteRemoting() {
		setRemotingEnabled(false);

		JRebelFacet facet = JRebelFacet.getInstance(module);
		if (facet == null) {
			return;
		}
		RemoteXML.getInstance(module).delete();
		RemoteXML.getInstance(module).notifyDeleteListeners();
		facet.getConfiguration().setMasterModuleName(null);
		facet.getConfiguration().setRemotingEnabled(false);
	}

	/**
	 * The master module name is set only when reuse is requested and exactly one main module
	 * exists; a failure there is logged and does not stop the final reinit.
	 */
	public void initRemoting(boolean reuseMainModuleSettings) {
		setRemotingEnabled(true);
		GenerateRebelAction.conditionalGenerate(module);
		RemoteXML.getInstance(module).enableRemoting();
		Module mainRemotingModule = getMainRemotingModule(module.getProject());

		if (reuseMainModuleSettings && mainRemotingModule != null) {
			try {
				JRebelFacet.getInstance(module).getConfiguration().setMasterModuleName(mainRemotingModule.getName());
			} catch (Exception e) {
				log.error(e);
			}
		}
		module.getComponent(RemotingComponent.class).reinit();
	}

	/**
	 * Returns the only other live module whose facet has remoting on and no master module. None,
	 * or more than one such module, gives null: with A and B both qualifying, the loop returns
	 * null when it reaches the second.
	 */
	private Module getMainRemotingModule(Project project) {
		Module main = null;
		for (Module m : ModuleManager.getInstance(project).getModules()) {
			if (m.equals(module) || m.isDisposed()) {
				continue;
			}

			JRebelFacet facet = JRebelFacet.getInstance(m);
			if (facet == null) {
				continue;
			}
			if (facet.getConfiguration().isRemotingEnabled() && facet.getConfiguration().getMasterModuleName() == null) {
				if (main != null) {
					return null;
				}
				main = m;
			}
		}

		return main;
	}

	/**
	 * deleteRemoting runs before the facet is deleted, because it looks the facet up to clear the
	 * XML and configuration.
	 */
	public void disableJRebel() {
		RebelXML.getInstance(module).conditionalDelete();
		RemotingUtils remoting = RemotingUtils.getInstance(module);
		remoting.deleteRemoting();
		JRebelFacetAction.deleteFacet(module);
	}

	public void generateRemoteXml() {
		// Generating the file inside a write action meets the platform rule for changing project
		// files.
		ApplicationManager.getApplication().runWriteAction(new Runnable() {
			@Override
			public void run() {
				RemoteXML.getInstance(module).generate();
			}
		});
	}

	/**
	 * True only when a facet exists, remoting is enabled and the URL is null; an empty URL string
	 * does not count as missing.
	 */
	public boolean isUrlMissing() {
		JRebelFacet facet = JRebelFacet.getInstance(module);
		if (facet != null) {
			return facet.getConfigurationProxy().isRemotingEnabled() && facet.getConfigurationProxy().getUrl() == null;
		}
		return false;
	}


	/**
	 * Any failure to decode either hex string, or to verify, yields false.
	 */
	public static boolean verify(String privateKey, String publicKey) {
		try {
			return verify(IoUtil.fromHex(privateKey), IoUtil.fromHex(publicKey));
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Signs a fixed test string with the private key and checks the signature with the public key.
	 * It is true only when both steps succeed, which shows the keys belong together.
	 */
	public static boolean verify(byte[] privateBytes, byte[] publicBytes) {
		byte[] testData = "Tilulilu".getBytes();
		try {
			byte[] signature = RSAHelper.sign(testData, privateBytes);
			return RSAHelper.verify(testData, signature, publicBytes);
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Return a string with a bit prettier English.
	 *
	 * @return a string with a bit prettier English and some details in error description.
	 */
	private static String wrapMessage(String general, String exact) {
		return "Probable cause: " + general + "<br/> Error: " + exact;
	}

	/**
	 * Known codes get a hint wrapped with the exception's own message: IO_EXCEPTION gives
	 * "Probable cause: Server did not respond<br/> Error: " followed by that message. Codes
	 * without a case return the raw message unwrapped.
	 */
	public static String translate(RemotingException e) {
		RemotingException.ErrorCode eCode = e.getErrorCode();
		String message;
		switch (eCode) {
			case NO_REMOTING:
				message = "Remoting is not turned on in the server. add VM argument -Drebel.remoting_plugin=true";
				break;
			case INVALID_URL:
				message = "Invalid URL specified";
				break;
			case IO_EXCEPTION:
				message = "Server did not respond";
				break;
			case CRYPTO_EXCEPTION:
				message = "Encryption exception. Make sure rebel-remote.xml is up to date.";
				break;
			case ERR_IO_EXCEPTION:
				message = "Server did not respond";
				break;
			case ERR_CANNOT_SAVE_FILE:
				message = "Could not save file on disk";
				break;
			case ERR_COMMIT_FAILED:
				message = "Committing changes to remote server failed";
				break;
			case ERR_MISSING_DEPLOYMENT_ID:
				message = "Deployment ID missing. Is rebel-remote.xml present in the server?";
				break;
			case ERR_MISSING_SESSION_ID:
				message = "Session ID missing.";
				break;
			case ERR_MISSING_TRANSACTION_ID:
				message = "Transaction ID missing.";
				break;
			case ERR_OLD_VERSION:
				message = "Update JRebel version in the remote machine.";
				break;
			case ERR_ROLLBACK_FAILED:
				message = "Rollback failed.";
				break;
			case ERR_SIGNATURE_ERROR:
				message = "Signatures did not match. Maybe caused by an outdated key in the server machine. Update rebel-remote.xml";
				break;
			case ERR_UNKNOWN:
				message = e.getMessage();
				break;
			case ERR_UNKNOWN_REBEL_ID:
				message = "Unknown ID, is application deployed with rebel-remote.xml?";
				break;
			default:
				return e.getMessage();
		}

		message = wrapMessage(message, e.getMessage());
		return message;
	}
}
