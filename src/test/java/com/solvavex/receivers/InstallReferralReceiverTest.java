/*
 * Checks that an install-referrer broadcast is passed on to Google Analytics'
 * CampaignTrackingService with its referrer string unchanged.
 */
package com.solvavex.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReferralReceiverTest {

    @Test
    public void referrerReachesGoogleAnalyticsCampaignTracking() {
        Application app = RuntimeEnvironment.getApplication();
        Intent referral = new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=newsletter&utm_campaign=spring");
        app.sendBroadcast(referral);
        // The broadcast is delivered on the main looper, so the looper is idled before the started
        // service is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.gms.analytics.CampaignTrackingService", service.getComponent().getClassName());
        assertEquals("utm_source=newsletter&utm_campaign=spring", service.getStringExtra("referrer"));
    }
}
