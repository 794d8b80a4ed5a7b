/*
 * Activates a license code typed into a text pane once typing has paused. Each activate() call
 * goes to a TriggerBuffer, which waits 1000 ms after the latest call and then runs the action on
 * its worker thread. The action reads the field's current text and, if it is non-empty, sends it
 * to JRebel licensing and shows the outcome in a popup. The settings UI is then refreshed on the
 * Swing thread. For an evaluation license whose jrebel.lic exists in the home directory, the
 * file's path is passed to the supplied listener.
 */
package com.talnolio.javarebel.idea.plugin.settings.listeners;

import com.talnolio.javarebel.idea.plugin.activation.JRebelIntegration;
import com.talnolio.javarebel.idea.plugin.notifications.ActivationPopup;
import com.talnolio.javarebel.idea.plugin.settings.JRebelSettingsComponent;
import com.talnolio.javarebel.idea.plugin.settings.misc.TriggerAction;
import com.talnolio.javarebel.idea.plugin.settings.misc.TriggerBuffer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collection;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.zeroturnaround.common.Either;
import org.zeroturnaround.javarebel.Licensing;
import org.zeroturnaround.jrebel.client.common.JRebelCommon;

public class LicenseCodeListener {

	private final TriggerBuffer<?> actionBuffer;
	private final JTextPane licenseCodeField;
	private final ActionListener listener;
	
	public LicenseCodeListener(JTextPane licenseCodeField, ActionListener ifEvaluationLicense) {
		listener = ifEvaluationLicense;
		this.licenseCodeField = licenseCodeField;
		// Each activate() call within the 1000 ms window restarts the wait, so a burst of
		// keystrokes causes a single activation.
		actionBuffer = new TriggerBuffer<Object>(getAction(), 1000);
	}
	
	private TriggerAction<Object> getAction() {
		return new TriggerAction<Object>() {

            // Runs on the buffer's worker thread. The buffered data is ignored because the code is
            // read from the field at trigger time, which always gives the latest text.
            public void onTrigger(Collection<Object> data) {
                String code = licenseCodeField.getText();
                int length = code.length();
                if (length > 0) {
                    processLicenseCode(code);
                }            
            }
        };
			
	}

	public void activate() {
		actionBuffer.scheduleTrigger();
	}

	private void processLicenseCode(String code) {
		// Activation runs on the worker thread. Only the refresh and the listener call below are
		// moved to the Swing event thread.
		final Either<String, Licensing.SDKLicenseInfo> result = JRebelIntegration.getInstance().getLicensing().activateLicenseToken(code);
		new ActivationPopup(result).show();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JRebelSettingsComponent.getInstance().refresh();
				if (result.isRight() && result.getRight().getLicenseType() == 5 /* evaluation license */) {
					File file = new File(JRebelCommon.getUserHomeDir(), "jrebel.lic");
					if (file.exists()) {
						// 1001 is ActionEvent.ACTION_PERFORMED. The license file's absolute path
						// is sent as the action command.
						listener.actionPerformed(new ActionEvent(licenseCodeField, 1001, file.getAbsolutePath()));
					}
				}
			}
		});
	}

}
