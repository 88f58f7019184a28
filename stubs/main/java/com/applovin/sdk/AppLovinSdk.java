/*
 * Stand-in for the AppLovin SDK 5.4.3 (an ad service that can't be reached here): only the members
 * that AdsApplovin calls. It serves a blank ad.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private final AppLovinAdService adService;

    private AppLovinSdk(String sdkKey) {
        adService = new AppLovinAdService(sdkKey);
    }

    /**
     * Ignores settings and context and builds a new instance on every call.
     */
    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        return new AppLovinSdk(sdkKey);
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
