/*
 * Stand-in for the AppLovin SDK 5.4.3 (an ad service that can't be reached here): only the members
 * that AdsApplovin calls. It serves a blank ad.
 */
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService {
    private final String sdkKey;
    private AppLovinAd preloadedAd;

    AppLovinAdService(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    /**
     * Answers on the main thread: a new blank ad when the SDK key is set, else a failure.
     */
    public void loadNextAd(AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sdkKey == null || sdkKey.isEmpty()) {
                    listener.failedToReceiveAd(-1);
                } else {
                    preloadedAd = new AppLovinAd();
                    listener.adReceived(preloadedAd);
                }
            }
        });
    }

    /** True while a received ad is not yet shown. */
    public boolean hasPreloadedAd(AppLovinAdSize size) {
        return preloadedAd != null;
    }

    /** Called when an ad is shown, so it no longer counts as preloaded. */
    public void adShown(AppLovinAd ad) {
        if (ad == preloadedAd) {
            preloadedAd = null;
        }
    }
}
