/*
 * Sends app analytics to Google Analytics and MHAnalytics, and creates a Facebook event logger,
 * all through static state. initTracker must run first because it fills all four static fields,
 * and every other method uses one of them without a null check. The activity's onStart and onStop
 * drive the lifecycle reports. Event, view and user-config calls go to the tracker, to MHAnalytics
 * or to both, while item transactions reach only the tracker.
 */
package com.eldevel.gaan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solvavex.networking.MHAnalytics.MHAnalytics;
import com.solvavex.networking.MHAnalytics.MHAnalyticsConfig;
import com.solvavex.networking.MHAnalytics.MHAnalyticsUserConfig;

public class GAWrapper {

    /**
     * Shared by all static methods and null until initTracker assigns it.
     */
    static GoogleAnalytics mAnalytics = null;
    static Tracker mTracker = null;
    static MHAnalytics mMHAnalytics = null;
    static AppEventsLogger mFbLogger = null;

    private static final String CAMPAIGN_SOURCE_PARAM = "utm_source";

    public static synchronized void initTracker(String trackerID, Activity instance) {
        Log.d("GAWrapper", "initTracker");
        mAnalytics = GoogleAnalytics.getInstance(instance.getApplication());
        mTracker = mAnalytics.newTracker(trackerID);
        // Must come after mTracker is assigned, since the setter calls the tracker directly.
        setEnableAdvertisingIdCollection(true);
        mMHAnalytics = MHAnalytics.getInstance(instance);

        MHAnalyticsConfig config = new MHAnalyticsConfig();
        // The mhanalytics.url system property overrides the built-in upload endpoint.
        config.setAnalyticsURL(System.getProperty("mhanalytics.url", "http://logs.tracking-host.example/tracking-cb-android.json"));
        config.setSendInterval(10);
        mMHAnalytics.setConfig(config);

        mFbLogger = AppEventsLogger.newLogger(instance);
    }

    public static void onStart(Activity instance) {
        Log.d("GAWrapper", "onStart");
        mAnalytics.reportActivityStart(instance);

        // A campaign hit is sent only when the activity was started with a data URI, whose query
        // can carry campaign parameters.
        Intent intent = instance.getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                Log.d("GAWrapper", "onStart uri = " + uri.toString());
                mTracker.send(new HitBuilders.AppViewBuilder().setCampaignParamsFromUrl(uri.toString()).build());
            }
        }
    }

    public static void onStop(Activity instance) {
        Log.d("GAWrapper", "onStop");
        mAnalytics.reportActivityStop(instance);
    }

    static void setEnableAdvertisingIdCollection(Boolean val) {
        mTracker.enableAdvertisingIdCollection(val);
    }

    static void setDebugMode(boolean val) {
        mAnalytics.setDryRun(val);
    }

    /**
     * Replaces the MHAnalytics user config with a new one holding just these three ids.
     */
    static void setUserConfigSessionId(String sessionId, String facebookID, String deviceId) {
        MHAnalyticsUserConfig userConfig = new MHAnalyticsUserConfig();
        userConfig.sessionID = sessionId;
        userConfig.facebookID = facebookID;
        userConfig.deviceID = deviceId;
        mMHAnalytics.setUserConfig(userConfig);
    }

    static void setSessionTimeout(long timeout) {
        mTracker.setSessionTimeout(timeout);
    }

    static void sendEvent(String category, String eventId, String eventLabel, long eventValue) {
        mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(eventId).setLabel(eventLabel)
                .setValue(eventValue).build());
        // MHAnalytics gets one dotted name and the value narrowed to int, so ("shop", "buy",
        // "gold", 5) is sent as "shop.buy.gold" with 5.
        mMHAnalytics.sendEvent(category + "." + eventId + "." + eventLabel, (int)eventValue);
    }

    static void sendView(String appScreen) {
        // The screen name stays set on the tracker, so hits sent later also carry it.
        mTracker.setScreenName(appScreen);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mMHAnalytics.sendPage(appScreen);

    }

    /**
     * Item hits go only to the Google Analytics tracker and not to MHAnalytics.
     */
    static void sendTransaction(String transactionId, String name, String sku, String category, float price,
            int quantity, String currency) {
        mTracker.send(new HitBuilders.ItemBuilder().setTransactionId(transactionId).setName(name).setSku(sku).setCategory(category)
                .setPrice(price).setQuantity(quantity).setCurrencyCode(currency).build());
    }
}
