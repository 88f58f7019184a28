/*
 * Holds the MH analytics settings: a public on/off switch that starts true, the upload URL, the
 * send interval in seconds, which stays null until set, and a debug flag that starts false.
 */
package com.solvavex.networking.MHAnalytics;

public class MHAnalyticsConfig {

	public boolean	isEnabled		= true;

	private String	analyticsURL;
	private Integer	sendInterval;
	private boolean	debug			= false;

	public String getAnalyticsURL() {
		return analyticsURL;
	}

	public void setAnalyticsURL(String analyticsURL) {
		this.analyticsURL = analyticsURL;
	}

	/**
	 * Seconds between two sends.
	 */
	public Integer getSendInterval() {
		return sendInterval;
	}

	public void setSendInterval(Integer sendInterval) {
		this.sendInterval = sendInterval;
	}

	public boolean isDebug() {
		return debug;
	}
}
