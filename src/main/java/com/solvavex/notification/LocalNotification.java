/*
 * Posts a local notification when its broadcast arrives, built from the id, title, message and
 * time extras of the intent. Both icons are resource ids read from this receiver's manifest
 * meta-data; if either is missing, nothing is shown. Tapping the notification opens AppActivity on
 * top of its parent back stack, with the notification id as an extra.
 */
package com.solvavex.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import org.cocos2dx.cpp.AppActivity;

public class LocalNotification extends BroadcastReceiver {

	private final String	LOG	= "LocalNotification";

	public static final String	KEY_ID		= "key_id";
	public static final String	KEY_TITLE		= "key_title";
	public static final String	KEY_MESSAGE	= "key_message";
	public static final String	KEY_DELAY	= "key_delay";

	private static final String	KEY_META_APP_ICON				= "com.solvavex.notification.icon_app";
	private static final String	KEY_META_NOTIFICATION_ICON		= "com.solvavex.notification.icon_notification";	


	public LocalNotification ()
	{
		Log.d(LOG, "constructor");
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.e(LOG, "onReceive context  " + context.getPackageName());
		Log.e(LOG, "onReceive getApplicationContext  " + context.getApplicationContext().getPackageName());
		
		// Used as the notification's shown time; an absent extra gives 0.
		long triggerTime = intent.getLongExtra(KEY_DELAY, 0);
		
		int app_icon = getValueFromMetadata(context, KEY_META_APP_ICON); 
        int notification_icon = getValueFromMetadata(context, KEY_META_NOTIFICATION_ICON);
        Log.d(LOG, "onRecive app_icon " + app_icon + " notification_icon " + notification_icon);
		
		// getValueFromMetadata returns 0 on any caught read failure or an absent key, so 0 means
		// the icon is not configured.
		if (app_icon == 0 || notification_icon == 0) {
			//@TODO: add some log here
			return;
		}
		

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(notification_icon)
				.setContentTitle(intent.getStringExtra(KEY_TITLE))
				.setContentText(intent.getStringExtra(KEY_MESSAGE))
				.setWhen(triggerTime);
		
		// decodeResource gives null when the resource cannot be decoded as a bitmap, so the large
		// icon is optional.
		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), app_icon);
		if (largeIcon != null) {
			mBuilder.setLargeIcon(largeIcon);
		}

		int notificationId = intent.getIntExtra (KEY_ID, 0);
		Log.d(LOG, "onRecive notificationId " + notificationId + " notificationDelay " + triggerTime);
		
		Intent resultIntent = new Intent (context, AppActivity.class);
		resultIntent.putExtra("NotificationId", notificationId);
		
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack (AppActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		// The notification id doubles as the request code, so each id gets its own PendingIntent,
		// and FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Posting with an id that is already shown replaces that notification instead of adding
		// another.
		mNotificationManager.notify(notificationId, mBuilder.build());
		
	}

    /**
     * Reads an int meta-data value from this receiver's manifest entry; a missing bundle or a
     * failed lookup is logged and gives 0.
     */
    private int getValueFromMetadata(Context context, String key) {

        int retVal = 0;

        try {
            PackageManager pkm = context.getPackageManager();
            ActivityInfo ai = pkm.getReceiverInfo(new ComponentName(context, LocalNotification.class), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;

            retVal = bundle.getInt(key);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e(LOG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        } catch (ClassCastException e) {
            Log.e(LOG, "Failed to load meta-data, ClassCastException: " + e.getMessage());
        }

        return retVal;
    }

}
