/*
 * Shows a static layout and reports it to both analytics trackers. The simple class name is set as
 * the screen name in onCreate, and an app view is sent on every onStart.
 */
package org.seltatia.modasor;

import android.app.Activity;
import android.os.Bundle;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import org.seltatia.modasor.utils.GATracker;

public class AboutModasorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_modasor);
		GATracker.getGaTrackerSeltatia().set(Fields.SCREEN_NAME, getClass().getSimpleName()); 
		GATracker.getGaTrackerModasor().set(Fields.SCREEN_NAME, getClass().getSimpleName()); 
	}

	@Override
	public void onStart() {
	  super.onStart();
	  // onStart runs each time the screen becomes visible again, so each return counts as another
	  // view.
	  GATracker.getGaTrackerSeltatia().send(MapBuilder.createAppView().build());
	  GATracker.getGaTrackerModasor().send(MapBuilder.createAppView().build());
	}
	
}
