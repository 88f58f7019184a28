/*
 * Static helpers built on one Activity that init stores. They open URLs and other apps, schedule
 * and cancel local notifications through AlarmManager and LocalNotification broadcasts, and read
 * device, build, network and proxy details. init must be called first because most methods use
 * sContext directly, and only the two public notification methods check it for null.
 * checkStoreVersion starts the background store lookup, whose result comes back through the native
 * setStoreVersionString.
 */
package com.solvavex.helpers;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.solvavex.notification.LocalNotification;

import java.util.List;
import java.util.UUID;

public class Platform {

    private static Activity sContext = null;

    static public void init(Activity ctx) {
        sContext = ctx;
    }

    /**
     * Returns false if starting the view intent throws, for example when no activity handles the
     * URI or init was never called.
     */
    public static boolean openURL(String url) {
        boolean retVal = true;
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            sContext.startActivity(i);
        } catch (Exception ex) {
            retVal = false;
        }
        return retVal;
    }

    // This function opens another application
    public static boolean openAPP(String packageName) {
        boolean retVal = false;
        try {
            // Launches only after an exact package-name match among installed apps, and any
            // exception is logged and gives false.
            List<ApplicationInfo> appInstalledList = sContext.getPackageManager().getInstalledApplications(0);
            for (ApplicationInfo appInfo : appInstalledList) {
                if (appInfo.packageName.equals(packageName)) {
                    Intent intent = sContext.getPackageManager().getLaunchIntentForPackage(packageName);
                    sContext.startActivity(intent);
                    retVal = true;
                    break;
                }
            }
        } catch (Exception ex) {
            Log.d("openAPP", "ex " + ex.getMessage());
        }
        return retVal;
    }

    /**
     * The delay is in seconds, so a delay of 3600 fires the alarm at the current time plus
     * 3,600,000 ms.
     */
    public static void scheduleLocalNotification(int notificationId, int notificationDelay, String title, String message) {
        if (sContext != null) {
            // Clears any shown notification and pending alarm with the same id first, so
            // rescheduling an id replaces the old one instead of adding another.
            removeNotification(notificationId);
            // The 1000L literal makes the multiplication long, so large delays can't overflow an
            // int.
            long triggerTime = System.currentTimeMillis() + notificationDelay * 1000L;
            PendingIntent pending = getLocalNotificationPendingIntent(notificationId, triggerTime, title, message);
            AlarmManager alarmMgr = (AlarmManager) sContext.getSystemService(Activity.ALARM_SERVICE);
            alarmMgr.set(AlarmManager.RTC_WAKEUP, triggerTime, pending);
            Log.d("LocalNotification", "scheduleLocalNotification notificationId " + notificationId + " notificationDelay " + triggerTime);
        }
    }

    public static void removeNotification(int notificationId) {
        if (sContext != null) {
            Log.d("LocalNotification", "removeNotification notificationId " + notificationId);
            NotificationManager mNotifyMgr = (NotificationManager) sContext.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotifyMgr.cancel(notificationId);

            AlarmManager alarmMgr = (AlarmManager) sContext.getSystemService(Activity.ALARM_SERVICE);
            // Null title and message still match, because alarm matching compares the request code
            // and intent but not the extras.
            alarmMgr.cancel(getLocalNotificationPendingIntent(notificationId, 0, null, null));
        }
    }

    /**
     * The notification id serves as the request code, so each id gets its own PendingIntent, and
     * FLAG_UPDATE_CURRENT replaces the extras of an existing one.
     */
    private static PendingIntent getLocalNotificationPendingIntent(int notificationId, long triggerTime, String title,
            String message) {
        Intent notificationIntent = new Intent(sContext, LocalNotification.class);
        notificationIntent.putExtra(LocalNotification.KEY_TITLE, title);
        notificationIntent.putExtra(LocalNotification.KEY_MESSAGE, message);
        notificationIntent.putExtra(LocalNotification.KEY_DELAY, triggerTime);
        notificationIntent.putExtra(LocalNotification.KEY_ID, notificationId);

        return PendingIntent.getBroadcast(sContext, notificationId, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void checkStoreVersion() {
        GooglePlayStoreHelper.checkOutdatedAppInBackground(sContext);
    }

    /**
     * Returns the manifest versionName, or null if the package lookup fails.
     */
    public static String getBuildVersionString() {
        String buildVersionString = null;

        PackageManager packageManager;
        PackageInfo packageInfo;
        try {
            packageManager = sContext.getPackageManager();
            packageInfo = packageManager.getPackageInfo(sContext.getPackageName(), 0);
            buildVersionString = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        return buildVersionString;
    }

    static public boolean hasNetworkConnection() {
        ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Returns false when there is no active network.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Implemented in native code and called by the store-version callback.
     */
    public static native void setStoreVersionString(String versionString);

    static public String getNewUUID() {
        return UUID.randomUUID().toString();
    }

    // return a device id derived from the telephony device id, the SIM serial number and the android id
    static public String getDeviceId() {
        final TelephonyManager tm = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);

        // Concatenating with "" turns a null result into the text "null", so the hashCode calls
        // below never get null.
        final String tmDevice = "" + tm.getDeviceId();
        final String tmSerial = "" + tm.getSimSerialNumber();
        final String androidId = "" + Settings.Secure.getString(sContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // The high 64 bits are androidId's sign-extended hash. The low 64 bits put tmDevice's hash
        // in the upper half and tmSerial's hash, masked to stop sign spill, in the lower half, so
        // the same inputs always give the same UUID.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
        return deviceUuid.toString();
    }

    /**
     * Returns a proxy URL build by using the proxy host address and proxy host port.
     * 
     * @return A proxy URL with a specific format.
     * */
    static public String getDeviceProxyUrl() {
        String proxyHost = "";
        String proxyPort = "";
        String proxyUrl = "";
        try {
            // From ICS on, system properties are read, falling back to proxyHost/proxyPort when
            // http.proxyHost is unset, while older versions ask Proxy.
            final boolean IS_ICS_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
            if (IS_ICS_OR_LATER) {
                proxyHost = System.getProperty("http.proxyHost");
                proxyPort = System.getProperty("http.proxyPort");
                if (proxyHost == null) {
                    proxyHost = System.getProperty("proxyHost");
                    proxyPort = System.getProperty("proxyPort");
                }

            } else {
                proxyHost = Proxy.getHost(sContext);
                proxyPort = String.valueOf(Proxy.getPort(sContext));
            }
            Log.d("getDeviceProxyUrl", " " + proxyHost + ":" + proxyPort);
            // Gives "host:port", the host alone when there is no port, or "" when no host is found
            // or an exception occurs.
            if (proxyHost != null) {
                if (proxyPort != null) {
                    proxyUrl = proxyHost + ":" + proxyPort;
                } else {
                    proxyUrl = proxyHost;
                }
            }
        } catch (Exception ex) {
            Log.d("getDeviceProxyUrl", "Exception:" + ex.toString());
        }

        return proxyUrl;
    }

    static public String getDeviceOsVersion() {
        String deviceOs = null;
        try {
            deviceOs = Build.VERSION.RELEASE;
        } catch (Exception ex) {
            Log.d("getDeviceOsVersion", "Exception:" + ex.toString());
        }
        return deviceOs;
    }

    /**
     * Uppercases only the first character, so null or empty gives "" and "samsung" gives
     * "Samsung".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    static public String getModelNumber() {
        String deviceModel = null;
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // Case-sensitive check that avoids repeating the manufacturer, so "samsung" with model
            // "SM-G900" gives "Samsung SM-G900".
            if (model.startsWith(manufacturer)) {
                deviceModel = capitalize(model);
            } else {
                deviceModel = capitalize(manufacturer) + " " + model;
            }
        } catch (Exception ex) {
            Log.d("getModelNumber", "Exception:" + ex.toString());
        }
        return deviceModel;
    }

}
