/*
 * Stand-in for the AppLovin SDK 5.4.3 (an ad service that can't be reached here): only the members
 * that AdsApplovin calls. It serves a blank ad.
 */
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog(sdk);
    }
}
