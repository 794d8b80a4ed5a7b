/*
 * Checked exception for licensing failures; only the single-argument constructor logs its message.
 */
package com.talnolio.javarebel.licensing;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

public class LicensingException extends Exception {
	private static final Logger log = LoggerFactory.getLogger("Licensing");

	private static final long serialVersionUID = 1L;

	public LicensingException(String message) {
		super(message);

		// Logging happens on construction, so each instance logs even when it is caught, as with
		// Licensing's "No valid license found".
		log.log("Licensing exception due to : " + message);
	}

	public LicensingException(String message, Throwable cause) {
		super(message, cause);
	}
}
