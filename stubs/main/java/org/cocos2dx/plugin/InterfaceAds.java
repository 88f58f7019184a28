/*
 * Stand-in for cocos2d-x plugin-x, the host that loads the ad plug-in: the interface through which
 * it calls an ads plug-in, with the methods that AdsApplovin implements.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfaceAds {
    void configDeveloperInfo(Hashtable<String, String> devInfo);

    void showAds(Hashtable<String, String> adsInfo, int pos);

    void hideAds(Hashtable<String, String> adsInfo);

    void presentAd();

    boolean isAdLoading();

    boolean wasAdLoaded();

    boolean wasAdClicked();

    boolean wasAdClosed();

    void queryPoints();

    void spendPoints(int points);

    void setDebugMode(boolean debug);

    void addTestDevice(String deviceID);

    String getSDKVersion();

    String getPluginVersion();
}
