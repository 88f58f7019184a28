/*
 * Tests the loading, loaded and closed flags of the AdsApplovin plug-in through a load, a show and
 * a hide. The AppLovin ad service posts its load answer to the main looper, so each step idles
 * that looper before the flags are read.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.cpp.AppActivityTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Hashtable;

@RunWith(RobolectricTestRunner.class)
public class AdsApplovinTest {
    private final Hashtable<String, String> info = new Hashtable<>();

    /** Creates the plug-in as plugin-x does, with the developer info given. */
    private InterfaceAds plugin(String applovinId) {
        InterfaceAds ads = new AdsApplovin(AppActivityTest.launch().get());
        Hashtable<String, String> devInfo = new Hashtable<>();
        // Leaving ApplovinId out gives the plug-in no SDK key, the case in which the load must
        // fail.
        if (applovinId != null) {
            devInfo.put("ApplovinId", applovinId);
        }
        ads.configDeveloperInfo(devInfo);
        return ads;
    }

    private static void runMainThread() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anAdIsLoadedShownAndClosed() {
        InterfaceAds ads = plugin("sdk-key");
        ads.showAds(info, 0);
        // Still loading right after showAds, since the answer only comes once the main looper
        // runs.
        assertTrue(ads.isAdLoading());
        runMainThread();
        assertTrue(ads.wasAdLoaded());
        assertFalse(ads.isAdLoading());

        ads.presentAd();
        runMainThread();
        assertFalse(ads.wasAdClosed());
        ads.hideAds(info);
        runMainThread();
        assertTrue(ads.wasAdClosed());

        // A second showAds starts a fresh load and clears the loaded and closed flags of the
        // previous ad.
        ads.showAds(info, 0);
        assertTrue(ads.isAdLoading());
        assertFalse(ads.wasAdLoaded());
        assertFalse(ads.wasAdClosed());
    }

    @Test
    public void presentingWithNoAdLoadedClosesAtOnce() {
        InterfaceAds ads = plugin("sdk-key");
        // Presenting with nothing loaded reports the ad closed at once.
        ads.presentAd();
        runMainThread();
        assertTrue(ads.wasAdClosed());
    }

    @Test
    public void withoutAnIdTheLoadFails() {
        InterfaceAds ads = plugin(null);
        ads.showAds(info, 0);
        runMainThread();
        assertFalse(ads.wasAdLoaded());
        assertFalse(ads.isAdLoading());
    }
}
