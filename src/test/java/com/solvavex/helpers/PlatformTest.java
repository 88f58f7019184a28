/*
 * Robolectric tests of the Platform helpers, each run after launching AppActivity, whose onCreate
 * calls Platform.init with the activity. Each test sets up Android state through Robolectric
 * shadows or system properties, calls Platform, and reads the outcome back through the shadows.
 * That outcome covers scheduled alarms and posted notifications, started activities, network,
 * telephony and settings values, and the store version that a local StorePage hands to the game.
 */
package com.solvavex.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.AppActivityTest;
import org.cocos2dx.cpp.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystem;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    @Before
    public void setUp() {
        // The activity is kept so that started activities can be read from its shadow.
        activity = AppActivityTest.launch().get();
    }

    @Test
    public void notificationIsScheduledPostedOpensTheGameAndIsRemoved() throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The delay is in seconds: 60 gives a trigger 60000 ms after now.
        Platform.scheduleLocalNotification(7, 60, "Gems", "Your gems are ready");
        // Scheduling id 7 a second time leaves a single alarm, so the same id replaces the earlier
        // one.
        Platform.scheduleLocalNotification(7, 60, "Gems", "Your gems are ready");

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Robolectric's clock stands in for System.currentTimeMillis in Platform.
        assertEquals(ShadowSystem.currentTimeMillis() + 60000, alarm.getTriggerAtMs());

        // The alarm fires.
        alarm.operation.send();
        // Sending the alarm's PendingIntent only queues the broadcast; idling the main looper
        // delivers it, so the notification is posted.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(7);
        assertEquals("Gems", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your gems are ready", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.icon_notification, notification.icon);
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        // The last saved intent is the one the notification opens; it must name AppActivity and
        // carry NotificationId 7, with 0 as the fallback when the extra is missing.
        Intent open = opened[opened.length - 1];
        assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(7, open.getIntExtra("NotificationId", 0));

        Platform.removeNotification(7);
        // Removing by id cancels both the pending alarm and the posted notification.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertNull(shadowOf(notifications).getNotification(7));
    }

    @Test
    public void storeVersionReachesTheGameOnlyWhenThePageShowsIt() throws Exception {
        StorePage store = new StorePage();
        System.setProperty("playstore.url", store.url());
        // Runs AsyncTask background work on the calling thread, so the store page is fetched
        // before checkStoreVersion returns; idling the main looper then runs the part that reports
        // the result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            // An id that the store doesn't know, a page without the version, then one that shows it.
            String[][] cases = { { null, null }, { "", null }, { "2.4.1", "2.4.1" } };
            for (String[] c : cases) {
                // Reset for each case, since ShadowPlatform keeps the last version handed to the
                // game and null means none arrived.
                ShadowPlatform.storeVersionString = null;
                if (c[0] != null) {
                    store.put(app.getPackageName(), c[0]);
                }
                Platform.checkStoreVersion();
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(c[1], ShadowPlatform.storeVersionString);
            }
        } finally {
            // In finally, so the property and the server are undone even when a case fails.
            System.clearProperty("playstore.url");
            store.stop();
        }
    }

    @Test
    public void openingLinksAndInstalledApps() {
        assertTrue(Platform.openURL("https://game.example/news"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // openURL starts an ACTION_VIEW activity for the URL and returns true.
        assertEquals("https://game.example/news", view.getDataString());

        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        ComponentName main = new ComponentName(other.packageName, other.packageName + ".Main");
        shadowOf(app.getPackageManager()).installPackage(other);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        // Installs com.example.other with a launcher activity, main, for openAPP to find.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        assertTrue(Platform.openAPP("com.example.other"));
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
        assertFalse(Platform.openAPP("com.example.missing"));
        // An unknown package makes openAPP return false and start nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deviceAndAppFacts() throws Exception {
        assertEquals("1.0", Platform.getBuildVersionString());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(Platform.hasNetworkConnection());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // No active network reads as no connection; a connected Wi-Fi network reads as one.
        assertTrue(Platform.hasNetworkConnection());

        // Android grants it when the player allows it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("356938035643809");
        shadowOf(telephony).setSimSerialNumber("8901260222");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        String deviceId = Platform.getDeviceId();
        assertEquals(deviceId, Platform.getDeviceId());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // The id is the same on repeated calls and changes when ANDROID_ID changes, so ANDROID_ID
        // is part of what it is built from.
        assertNotEquals(deviceId, Platform.getDeviceId());
        // Every call makes a new UUID.
        assertNotEquals(Platform.getNewUUID(), Platform.getNewUUID());

        assertEquals("", Platform.getDeviceProxyUrl());
        System.setProperty("proxyHost", "cache.example");
        System.setProperty("proxyPort", "3128");
        assertEquals("cache.example:3128", Platform.getDeviceProxyUrl());
        System.setProperty("http.proxyHost", "proxy.example");
        System.setProperty("http.proxyPort", "8080");
        // With no proxy properties the result is empty; proxyHost and proxyPort give host:port,
        // and once http.proxyHost and http.proxyPort are also set, those win.
        assertEquals("proxy.example:8080", Platform.getDeviceProxyUrl());
        for (String key : new String[] { "proxyHost", "proxyPort", "http.proxyHost", "http.proxyPort" }) {
            // Cleared so that later tests see no proxy.
            System.clearProperty(key);
        }

        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("samsung SM-G900F");
        assertEquals("Samsung SM-G900F", Platform.getModelNumber());
        ShadowBuild.setModel("SM-G900F");
        // The manufacturer is capitalized and put in front of the model unless the model already
        // starts with it: both samsung SM-G900F and SM-G900F give Samsung SM-G900F.
        assertEquals("Samsung SM-G900F", Platform.getModelNumber());
        ShadowBuild.setVersionRelease("15");
        // The OS version is Build.VERSION.RELEASE as set.
        assertEquals("15", Platform.getDeviceOsVersion());
    }
}
