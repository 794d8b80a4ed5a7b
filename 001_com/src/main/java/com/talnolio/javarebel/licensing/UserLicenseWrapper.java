/*
 * Deserializes a UserLicense's bytes through ByteUtil into a string-keyed map when constructed and
 * exposes that map; any read or cast failure escapes the constructor.
 */
package com.talnolio.javarebel.licensing;

import com.talnolio.javarebel.licensing.util.ByteUtil;
import com.talnolio.licensing.UserLicense;

import java.util.Map;

public class UserLicenseWrapper {
	
	private Map<String, ?> data;

	public UserLicenseWrapper(UserLicense license) throws Exception {
		this.data = (Map<String, ?>) ByteUtil.readObject(license.getLicense());
	}

	public Map<String, ?> getData() {
		return data;
	}
}
