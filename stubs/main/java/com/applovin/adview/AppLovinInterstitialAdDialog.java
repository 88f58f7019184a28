/*
 * Stand-in for the AppLovin SDK 5.4.3 (an ad service that can't be reached here): only the members
 * that AdsApplovin calls. It serves a blank ad.
 */
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAdDialog {
    private final AppLovinSdk sdk;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAd shownAd;

    AppLovinInterstitialAdDialog(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    // Nothing taps the blank ad, it plays no video and the dialog loads none itself, so these
    // listeners are never called.
    public void setAdClickListener(AppLovinAdClickListener listener) {
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
    }

    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
    }

    public void showAndRender(AppLovinAd ad) {
        shownAd = ad;
        sdk.getAdService().adShown(ad);
        if (displayListener != null) {
            displayListener.adDisplayed(ad);
        }
    }

    public void dismiss() {
        AppLovinAd ad = shownAd;
        shownAd = null;
        if (ad != null && displayListener != null) {
            displayListener.adHidden(ad);
        }
    }
}
