/*
 * Shows the static terms layout and reports the screen name and an app view to both analytics
 * trackers.
 */
package org.seltatia.modasor;

import android.app.Activity;
import android.os.Bundle;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import org.seltatia.modasor.utils.GATracker;

public class TermsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms_modasor);

		// The screen name is set here so it is already in place when onStart sends the app-view
		// hit.
		GATracker.getGaTrackerSeltatia().set(Fields.SCREEN_NAME,
				getClass().getSimpleName());
		GATracker.getGaTrackerModasor().set(Fields.SCREEN_NAME,
				getClass().getSimpleName());

	}
	
	@Override
	public void onStart() {
		super.onStart();

		GATracker.getGaTrackerSeltatia().send(
				MapBuilder.createAppView().build());
		GATracker.getGaTrackerModasor().send(
				MapBuilder.createAppView().build());

	}
}
