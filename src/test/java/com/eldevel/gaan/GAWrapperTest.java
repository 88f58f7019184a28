/*
 * Robolectric tests that drive GAWrapper as the game does and check where each call lands: in
 * Google Analytics hits, read by gaHit, and in the MH analytics event store, read through this
 * test's own EventsDataSource. Each test calls start first. Uploads go to a local LogServer, and a
 * test can set its status and delay. forceSendNow makes the sender try at once, and then await or
 * a fixed sleep waits for the sender's thread.
 */
package com.eldevel.gaan;

import static org.cocos2dx.cpp.AppActivityTest.firstApp;
import static org.cocos2dx.cpp.AppActivityTest.gaHit;
import static org.cocos2dx.cpp.AppActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.solvavex.networking.MHAnalytics.LogServer;
import com.solvavex.networking.MHAnalytics.MHAnalytics;
import com.solvavex.networking.MHAnalytics.MHAnalyticsConfig;
import com.solvavex.networking.MHAnalytics.db.EventsDataSource;
import com.solvavex.networking.MHAnalytics.models.EventModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GAWrapperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so every test gets its own server, which tearDown
     * stops.
     */
    private final LogServer server;
    private EventsDataSource store;

    public GAWrapperTest() throws Exception {
        server = new LogServer();
    }

    /** Launches the app with MH analytics pointed at url (its own default when null), then sets the user as the game does. */
    private void start(String url) {
        if (url == null) {
            System.clearProperty("mhanalytics.url");
        } else {
            System.setProperty("mhanalytics.url", url);
        }
        launch();
        // The game sets the user before it sends events; without it the sender retries forever.
        GAWrapper.setUserConfigSessionId("session-1", "fb-1", "device-1");
        // Opened on firstApp, since MH analytics keeps the first launch's context and so keeps its
        // database in that context's data folder.
        store = new EventsDataSource(firstApp);
        store.open();
        // MH analytics outlives a test: start from an empty store.
        store.getAllEvents();
        // getAllEvents marks the highest id present, and this deletes every id up to it, so the
        // whole table goes; on an empty table the mark is -1 and nothing is deleted.
        store.clearLastSentEvents();
    }

    @After
    public void tearDown() {
        System.clearProperty("mhanalytics.url");
        server.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks the condition every 50 ms and fails once 10000 ms have passed without it holding;
        // the condition is tested before the deadline on each pass.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    private String stored() {
        StringBuilder events = new StringBuilder();
        // Each row becomes event=value; oldest first, so two events read e.g.
        // shop.buy.gem=5;screen_view=menu;.
        for (EventModel event : store.getAllEvents()) {
            events.append(event.event).append('=').append(event.value).append(';');
        }
        return events.toString();
    }

    @Test
    public void eventsViewsAndItemsReachBothAnalyticsAndStayWhileTheHostIsUnknown() throws Exception {
        start(null);
        GAWrapper.sendEvent("shop", "buy", "gem", 5);
        GAWrapper.sendView("menu");
        GAWrapper.sendTransaction("order-1", "Gem pack", "gem_pack", "gems", 1.5f, 2, "EUR");

        gaHit("t=event", "ec=shop", "ea=buy", "el=gem", "ev=5");
        gaHit("t=screenview", "cd=menu");
        // gaHit matches substrings, so in=Gem matches the start of the encoded item name.
        gaHit("t=item", "ti=order-1", "in=Gem", "ic=gem_pack", "iv=gems", "ip=1.5", "iq=2", "cu=EUR");
        // The event is stored as category, action and label joined by dots, with the value as
        // text, and the view is stored as screen_view; the transaction adds nothing to the store.
        assertEquals("shop.buy.gem=5;screen_view=menu;", stored());

        // The default URL's host never resolves: the sender gives up and keeps the events.
        MHAnalytics.getInstance(app).forceSendNow();
        // A fixed wait, since no signal marks the moment the sender gives up.
        Thread.sleep(2500);
        assertEquals("shop.buy.gem=5;screen_view=menu;", stored());
    }

    @Test
    public void uploadSendsOneBatchAndClearsTheStoreOn200() throws Exception {
        start(server.url("/tracking.json"));
        GAWrapper.sendEvent("shop", "buy", "gem", 5);
        GAWrapper.sendView("menu");
        MHAnalytics.getInstance(app).forceSendNow();

        await(() -> !server.batches.isEmpty() && stored().isEmpty());
        assertEquals(1, server.batches.size());
        JSONObject batch = server.batches.get(0);
        assertEquals("session-1", batch.getString("sID"));
        assertEquals("fb-1", batch.getString("fID"));
        assertEquals("device-1", batch.getString("dID"));
        assertEquals("1.0", batch.getString("v"));
        JSONArray events = batch.getJSONArray("e");
        assertEquals(2, events.length());
        assertEquals("shop.buy.gem", events.getJSONObject(0).getString("e"));
        assertEquals("5", events.getJSONObject(0).getString("v"));
        assertEquals("screen_view", events.getJSONObject(1).getString("e"));
        assertEquals("menu", events.getJSONObject(1).getString("v"));
        long first = events.getJSONObject(0).getLong("t");
        assertTrue(first > 0 && events.getJSONObject(1).getLong("t") >= first);
    }

    @Test
    public void aRefusedBatchIsSentOnceThenDropped() throws Exception {
        // Every upload is answered with 500; the test expects one post and then an empty store, so
        // the refused batch is dropped rather than retried.
        server.status = 500;
        start(server.url("/tracking.json"));
        GAWrapper.sendEvent("shop", "buy", "gem", 5);
        MHAnalytics.getInstance(app).forceSendNow();

        await(() -> !server.batches.isEmpty() && stored().isEmpty());
        assertEquals(1, server.batches.size());
    }

    @Test
    public void aBatchWhoseBase64HasAPlusReachesTheServerWhole() throws Exception {
        start(server.url("/tracking.json"));
        // Any three characters in a row that end in 0x3E put a '+' into the Base64.
        GAWrapper.sendView("Shop >>> Gems");
        MHAnalytics.getInstance(app).forceSendNow();

        await(() -> !server.batches.isEmpty() && stored().isEmpty());
        // The value must come back as sent, '+' included, for the Base64 to decode to the same
        // text.
        assertEquals("Shop >>> Gems", server.batches.get(0).getJSONArray("e").getJSONObject(0).getString("v"));
    }

    @Test
    public void aSenderThatCannotConnectWaitsForItsNextTickAndKeepsTheEvents() throws Exception {
        start(server.url("/tracking.json"));
        // Stopped after start, so the URL points at a port where nothing listens and every
        // connection is refused.
        server.stop();
        GAWrapper.sendView("menu");
        MHAnalytics.getInstance(app).forceSendNow();

        // After its first try the sender waits for its next tick instead of retrying at once.
        Thread.sleep(2500);
        long busy = -senderCpuTime();
        Thread.sleep(1000);
        // busy starts as minus the first reading, so adding the second reading gives the sender's
        // CPU time over that one second; it must stay under 200,000,000 ns, a fifth of the second.
        assertTrue(busy + senderCpuTime() < 200_000_000L);
        assertEquals("screen_view=menu;", stored());
    }

    private static long senderCpuTime() {
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().equals("MHAnalyticsSender"))
                .mapToLong(thread -> Math.max(0, threads.getThreadCpuTime(thread.getId()))).sum();
    }

    @Test
    public void aSendStartedWhileABatchIsUnderwaySendsEachEventOnce() throws Exception {
        start(server.url("/tracking.json"));
        // Holds back the answer by 2000 ms, so the first batch is still underway when the second
        // send is forced.
        server.delay = 2000;
        GAWrapper.sendView("menu");
        MHAnalytics.getInstance(app).forceSendNow();
        await(() -> !server.batches.isEmpty());

        server.delay = 0;
        GAWrapper.sendView("shop");
        MHAnalytics.getInstance(app).forceSendNow();
        await(() -> server.batches.size() == 2 && stored().isEmpty());
        JSONArray events = server.batches.get(1).getJSONArray("e");
        // The second batch carries only shop; menu, already in the first batch, must not be sent
        // twice.
        assertEquals(1, events.length());
        assertEquals("shop", events.getJSONObject(0).getString("v"));
    }

    @Test
    public void aDisabledConfigRecordsNothing() {
        start(null);
        MHAnalyticsConfig config = new MHAnalyticsConfig();
        config.isEnabled = false;
        MHAnalytics.getInstance(app).setConfig(config);

        GAWrapper.sendEvent("shop", "buy", "gem", 5);
        GAWrapper.sendView("menu");
        // With isEnabled false, neither the event nor the view reaches the store.
        assertEquals("", stored());
    }

    @Test
    public void debugModeAndSessionTimeoutReachGoogleAnalytics() {
        start(null);
        GAWrapper.setDebugMode(true);
        assertTrue(GoogleAnalytics.getInstance(app).isDryRunEnabled());
        GAWrapper.setDebugMode(false);

        // Given in seconds: 120 becomes the 120000 ms read below.
        GAWrapper.setSessionTimeout(120);
        // The tracker's session tracker keeps the timeout in milliseconds.
        Object sessions = ReflectionHelpers.getField(GAWrapper.mTracker, "zzPv");
        assertEquals(120000L, (long) ReflectionHelpers.getField(sessions, "zzPI"));
    }
}
