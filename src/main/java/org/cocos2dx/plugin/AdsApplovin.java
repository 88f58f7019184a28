/*
 * Adapts the AppLovin SDK to the cocos2d-x ads plugin interface, offering full-screen interstitial
 * ads. configDeveloperInfo must run first: it builds the SDK and interstitial dialog from the
 * "ApplovinId" entry and attaches listeners that record display, click, load and playback events
 * in four status flags. showAds clears the flags and asks the SDK for the next interstitial. The
 * caller then polls isAdLoading and wasAdLoaded, calls presentAd to show the stored ad on the main
 * thread, and afterwards polls wasAdClicked and wasAdClosed. Most callbacks write the flags
 * through the static sInstance, so one live instance is assumed.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.WindowManager;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class AdsApplovin implements InterfaceAds {

    private static final String LOG_TAG = "AdsApplovin";
    /**
     * Static, so it is shared by every instance; the constructor casts the given context to
     * Activity, so passing any other Context throws ClassCastException.
     */
    private static Activity mContext = null;
    private static boolean bDebug = false;
    /**
     * Set by each constructor call, so it always points to the most recently built instance, whose
     * flags the listeners update.
     */
    private static AdsApplovin sInstance = null;

    private String mPublishID = "";
    private Set<String> mTestDevices = null;
    private WindowManager mWm = null;

    AppLovinSdk mAdsSdk = null;
    AppLovinInterstitialAdDialog mInterstitialAdView = null;
    AppLovinAd mLoadedAd = null;

    /**
     * Status flags polled by the game; resetAdTrackings clears all four before each showAds
     * request.
     */
    private boolean adIsLoading = false;
    private boolean adWasLoaded = false;
    private boolean adWasClicked = false;
    private boolean adWasClosed = false;

    public AdsApplovin(Context context) {
        sInstance = this;
        mContext = (Activity) context;
    }

    protected static void LogE(String msg, Exception e) {
        // Errors are logged whether or not debug mode is on, unlike LogD.
        Log.d(LOG_TAG, msg, e);
        e.printStackTrace();
    }

    protected static void LogD(String msg) {
        if (bDebug) {
            Log.d(LOG_TAG, msg);
        }
    }

    @Override
    public void setDebugMode(boolean debug) {
        bDebug = debug;
    }

    @Override
    public String getSDKVersion() {
        return "5.4.3";
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> devInfo) {
        try {
            mPublishID = devInfo.get("ApplovinId");
            LogD("init AppInfo : " + mPublishID);
            // If this or the dialog creation throws, the catch below only logs, leaving mAdsSdk or
            // mInterstitialAdView null; a later showAds then fails inside its own catch.
            mAdsSdk = AppLovinSdk.getInstance(mPublishID, new AppLovinSdkSettings(), mContext);
            mInterstitialAdView = AppLovinInterstitialAd.create(mAdsSdk, mContext);

            mInterstitialAdView.setAdDisplayListener(new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {
                    LogD("adDisplayed");
                    // Cleared on display so a poll made while the ad is on screen reports it as
                    // still open.
                    sInstance.adWasClosed = false;
                }

                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                    LogD("adHidden");
                    // Marks the ad as closed once the dialog is hidden.
                    sInstance.adWasClosed = true;
                }
            });

            mInterstitialAdView.setAdClickListener(new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd appLovinAd) {
                    LogD("adClicked");
                    sInstance.adWasClicked = true;
                }
            });

            mInterstitialAdView.setAdLoadListener(new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    LogD("adReceived");
                    // Mirrors the load listener in showInterstitial, setting the same flags and
                    // storing the ad for presentAd.
                    adIsLoading = false;
                    adWasLoaded = true;
                    mLoadedAd = appLovinAd;
                }

                @Override
                public void failedToReceiveAd(int errorCode) {
                    LogD("failedToReceiveAd");
                    sInstance.adIsLoading = false;
                    sInstance.adWasLoaded = false;
                }
            });

            mInterstitialAdView.setAdVideoPlaybackListener(new AppLovinAdVideoPlaybackListener() {
                @Override
                public void videoPlaybackBegan(AppLovinAd ad) {
                    LogD("avideoPlaybackBegan");
                }

                @Override
                public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
                    LogD("videoPlaybackEnded");
                    // Reports the ad as closed as soon as the video ends, whatever percentViewed
                    // or fullyWatched say.
                    sInstance.adWasClosed = true;
                }
            });

        } catch (Exception e) {
            LogE("initAppInfo, The format of appInfo is wrong", e);
        }
    }

    @Override
    public void showAds(Hashtable<String, String> info, int pos) {
        try {
            // Clearing first keeps a click or close from an earlier ad from being read as part of
            // this request.
            resetAdTrackings();
            // Only requests an ad; nothing appears on screen until presentAd is called.
            showInterstitial();
        } catch (Exception e) {
            LogE("Error when show Ads ( " + info.toString() + " )", e);
        }
    }

    @Override
    public void spendPoints(int points) {
		// Logs only when debug mode is on; otherwise the call has no effect.
		LogD("Applovin not support spend points!");
    }

    @Override
    public void hideAds(Hashtable<String, String> info) {
        try {
            // Dismissal is posted to the main thread, so the ad may still be visible when this
            // returns.
            hideInterstitial();
        } catch (Exception e) {
            LogE("Error when hide Ads ( " + info.toString() + " )", e);
        }
    }

    private void showBannerAd(int sizeEnum, int pos) {
        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                if (mWm == null) {
                    mWm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                }

            }
        });
    }

    private void hideBannerAd() {
        LogD("hideBannerAd invoked");

        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    private void showInterstitial() {
        // Set before the request so a poll right after showAds reports loading; the listener
        // clears it on success or failure.
        sInstance.adIsLoading = true;
        sInstance.adWasLoaded = false;
        LogD("showInterstitial invoked");
        mAdsSdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {

            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                LogD("adReceived");
                sInstance.adIsLoading = false;
                sInstance.adWasLoaded = true;
                // Kept for presentAd, which renders exactly this ad and then clears it.
                mLoadedAd = appLovinAd;
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                LogD("failedToReceiveAd");
                sInstance.adWasLoaded = false;
                // Clearing adIsLoading here ends the loading poll, and since adWasLoaded is false
                // the caller sees a failed load.
                adIsLoading = false;
            }
        });
    }

    private void hideInterstitial() {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread because the dialog is a UI component.
                mInterstitialAdView.dismiss();
            }
        });
    }

    @Override
    public void addTestDevice(String deviceID) {
        LogD("addTestDevice invoked : " + deviceID);
        // The set is created on the first call; the HashSet ignores a device ID added twice.
        if (null == mTestDevices) {
            mTestDevices = new HashSet<String>();
        }

        mTestDevices.add(deviceID);
    }

    @Override
    public String getPluginVersion() {
        return "1.0.0";
    }

    @Override
    public void queryPoints() {
        LogD("Applovin not support query points!");
    }

    private void resetAdTrackings() {
        adIsLoading = false;
        adWasLoaded = false;
        adWasClicked = false;
        adWasClosed = false;
    }

    @Override
    public boolean isAdLoading() {
        return adIsLoading;
    }

    @Override
    public boolean wasAdLoaded() {
        return adWasLoaded;
    }

    @Override
    public boolean wasAdClicked() {
        return adWasClicked;
    }

    @Override
    public boolean wasAdClosed() {
        return adWasClosed;
    }

    @Override
    public void presentAd() {
        // The whole check runs on the main thread, so the flags it sets appear only after the
        // posted task executes.
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Shows only when the SDK reports a preloaded interstitial; otherwise the ad is
                // reported closed at once so a caller waiting on wasAdClosed does not wait
                // forever.
                if (mInterstitialAdView != null &&
                        mAdsSdk.getAdService().hasPreloadedAd(AppLovinAdSize.INTERSTITIAL)) {
                    sInstance.adWasClosed = false;
                    mInterstitialAdView.showAndRender(mLoadedAd);
                    // Dropped after showing, so each loaded ad is passed to showAndRender once and
                    // a new showAds is needed before the next presentAd.
                    mLoadedAd = null;
                } else {
                    sInstance.adWasClosed = true;
                }
            }
        });
    }
}
