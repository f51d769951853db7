/*
 * Shows the privacy layout and reports the screen to two analytics trackers: onCreate sets the
 * class's simple name as the screen name on both.
 */
package org.seltatia.modasor;

import android.app.Activity;
import android.os.Bundle;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import org.seltatia.modasor.utils.GATracker;

public class PrivacyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_modasor);
        GATracker.getGaTrackerSeltatia().set(Fields.SCREEN_NAME, getClass().getSimpleName());
        GATracker.getGaTrackerModasor().set(Fields.SCREEN_NAME, getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();

        // Sends an app-view hit to each tracker on every start, so returning to this screen
        // records another view.
        GATracker.getGaTrackerSeltatia().send(MapBuilder.createAppView().build());
        GATracker.getGaTrackerModasor().send(MapBuilder.createAppView().build());
    }
}
