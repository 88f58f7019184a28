package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;

import com.eldevel.gaan.GAWrapper;
import com.solvavex.helpers.Platform;

/**
 * The game's activity: sets up the platform helpers and analytics, and reports start and stop.
 */
public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Platform is initialised before the tracker.
        Platform.init(this);
        // The tracking id comes from the string resource ga_tracking_id.
        GAWrapper.initTracker(getString(R.string.ga_tracking_id), this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This pairs with onStop, so every start that GAWrapper sees is ended there.
        GAWrapper.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GAWrapper.onStop(this);
    }
}
