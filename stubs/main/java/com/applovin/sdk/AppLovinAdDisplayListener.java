/*
 * Stand-in for the AppLovin SDK 5.4.3 (an ad service that can't be reached here): only the members
 * that AdsApplovin calls. It serves a blank ad.
 */
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
