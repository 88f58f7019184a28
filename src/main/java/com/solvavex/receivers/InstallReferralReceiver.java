/*
 * Forwards each broadcast it gets to other receivers listed as meta-data on its own manifest
 * entry. Each meta-data value is a class name that is loaded, instantiated and handed the same
 * context and intent, one after another.
 */
package com.solvavex.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Iterator;
import java.util.Set;

public class InstallReferralReceiver extends BroadcastReceiver{
	
	public static final String FILE_NAME = "referralReceiver";
	public static final String PREF_UTM_SOURCE = "utm_source";
	public static final String PREF_UTM_CAMPAIGN = "utm_campaign";

	@Override
	public void onReceive(Context context, Intent intent) {
		passIntent(context, intent);
	}
	
	public void passIntent(Context context, Intent intent) {
		try {
			Log.d("InstallReferralReceiver", "onReceive action = " + intent.getAction());
			PackageManager manager = context.getPackageManager();
			// Without GET_META_DATA, metaData is null.
			Bundle extras = manager.getReceiverInfo(new ComponentName(context, "com.solvavex.receivers.InstallReferralReceiver"), PackageManager.GET_META_DATA).metaData;
			Set<String> keys = extras.keySet();
			Iterator<String> iterator = keys.iterator();
			// Each meta-data value names a receiver class that gets the same intent
			while (iterator.hasNext()) {
				String key = iterator.next();
				String className = extras.getString(key);
				Class c = Class.forName(className);
				// The named class needs a public no-argument constructor and must be a
				// BroadcastReceiver, or an exception ends the loop.
				BroadcastReceiver br = (BroadcastReceiver) c.newInstance();
				br.onReceive(context, intent);
				Log.d("InstallReferralReceiver", "PASS REFERRER TO... " + className);
			}
		} catch (Exception exception) {
			// One failure anywhere skips every receiver after it; the exception is only printed.
			exception.printStackTrace();
		}
	}

}
