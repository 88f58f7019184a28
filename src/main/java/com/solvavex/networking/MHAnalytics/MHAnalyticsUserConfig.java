/*
 * Holds three public string ids for one user: session, Facebook and device.
 */
package com.solvavex.networking.MHAnalytics;

public class MHAnalyticsUserConfig {

	public String	sessionID;
	public String	facebookID;
	public String	deviceID;
}
