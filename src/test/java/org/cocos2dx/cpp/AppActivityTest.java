package org.cocos2dx.cpp;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /**
     * GA and MH analytics are set up once in a sandbox and keep the first launch's context, and with
     * it that test's data folder, which stays until the run ends.
     */
    public static Application firstApp;

    /** Starts AppActivity as Android does for a link that carries campaign parameters. */
    public static ActivityController<AppActivity> launch() {
        // Only the first call sets this. Later tests keep that application, because gaHit must
        // read the database in its folder.
        if (firstApp == null) {
            firstApp = RuntimeEnvironment.getApplication();
        }
        // The utm parameters in the link should reach GA as cs and cn.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://game.example/open?utm_source=newsletter&utm_campaign=spring"));
        // setClass targets AppActivity directly rather than resolving the link.
        intent.setClass(RuntimeEnvironment.getApplication(), AppActivity.class);
        // setup() drives the activity through create, start and resume.
        return Robolectric.buildActivity(AppActivity.class, intent).setup();
    }

    /** Waits for Google Analytics, which stores its hits on a thread of its own, to keep a hit holding all parts. */
    public static String gaHit(String... parts) throws Exception {
        File db = firstApp.getDatabasePath("google_analytics_v4.db");
        StringBuilder seen = new StringBuilder();
        // This polls every 100 ms for up to 10 s. A database that does not exist yet counts as no
        // match.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            if (!db.exists()) {
                continue;
            }
            // Clearing each round means the error lists only the hits from the last read.
            seen.setLength(0);
            // The database is opened read-only and closed every round.
            SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            try (Cursor cursor = database.rawQuery("SELECT hit_string FROM hits2", null)) {
                while (cursor.moveToNext()) {
                    String hit = cursor.getString(0);
                    seen.append(hit).append('\n');
                    boolean all = true;
                    for (String part : parts) {
                        // Every part must be a substring of one and the same hit. With no parts,
                        // the first hit matches.
                        all &= hit.contains(part);
                    }
                    if (all) {
                        return hit;
                    }
                }
            } finally {
                database.close();
            }
        }
        // The message lists every hit seen in the last read.
        throw new AssertionError("no GA hit with all of " + String.join(", ", parts) + " in:\n" + seen);
    }

    @Test
    public void linkLaunchSendsCampaignViewAndStops() throws Exception {
        ActivityController<AppActivity> controller = launch();
        String hit = gaHit("cs=newsletter", "cn=spring");
        assertTrue(hit, hit.contains("t=screenview"));
        // Stopping runs onStop, which reports the stop to GAWrapper.
        controller.pause().stop().destroy();
    }
}
