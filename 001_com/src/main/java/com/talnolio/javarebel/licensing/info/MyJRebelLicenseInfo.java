/*
 * Holds a license derived from a subscription token, with the source fixed to MYJREBEL. It keeps
 * the token itself, the product description and the token's expiry as validUntil. The builder
 * fills these fields through the setters.
 */
package com.talnolio.javarebel.licensing.info;

import com.talnolio.javarebel.licensing.myjrebel.SubscriptionTokenEnvelop;

import java.util.Calendar;

public class MyJRebelLicenseInfo extends LicenseInfo {

	private String productDescription;

	private SubscriptionTokenEnvelop subscriptionToken;

	private Calendar validUntil;

	public MyJRebelLicenseInfo() {
		super(Source.MYJREBEL);
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public SubscriptionTokenEnvelop getSubscriptionToken() {
		return subscriptionToken;
	}

	public void setSubscriptionToken(SubscriptionTokenEnvelop subscriptionToken) {
		this.subscriptionToken = subscriptionToken;
	}

	public Calendar getValidUntil() {
		return validUntil;
	}

	public void setValidUntil(Calendar validUntil) {
		this.validUntil = validUntil;
	}

	/**
	 * No start date is kept, so this is always null, and the "valid from" log line receives null.
	 */
	public Calendar getValidFrom() {
		return null;
	}

	/**
	 * Subscription licenses never count as open-source, whatever their organization.
	 */
	public boolean isOSS() {
		return false;
	}

}
