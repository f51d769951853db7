/*
 * Runs once per process, before any activity. It initializes Parse with the app id and client key
 * first, then the analytics tracker, passing this application as the context.
 */
package org.seltatia.modasor;

import android.app.Application;

import com.parse.Parse;

import org.seltatia.modasor.utils.AppConstants;
import org.seltatia.modasor.utils.GATracker;

/**
 * Sets up Parse and the analytics trackers before any screen runs.
 */
public class ModasorApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Parse.initialize(this, AppConstants.PARSE_APPLICATION_ID, AppConstants.PARSE_CLIENT_KEY);
		GATracker.initialize(this);
	}
}
