/*
 * Keeps the app's two analytics trackers in static fields: initialize builds both from the single
 * GoogleAnalytics instance for the context, one from a constant tracking id and one from a string
 * resource, and each getter returns null until initialize has run.
 */
package org.seltatia.modasor.utils;

import android.content.Context;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import org.seltatia.modasor.R;

/**
 * The app's two analytics trackers, made once when the application starts.
 */
public class GATracker {

	private static Tracker gaTrackerSeltatia;
	private static Tracker gaTrackerModasor;

	public static void initialize(Context context) {
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
		gaTrackerSeltatia = analytics.getTracker(AppConstants.GA_TRACKING_ID_SELTATIA);
		gaTrackerModasor = analytics.getTracker(context.getString(R.string.ga_trackingId));
	}

	public static Tracker getGaTrackerSeltatia() {
		return gaTrackerSeltatia;
	}

	public static Tracker getGaTrackerModasor() {
		return gaTrackerModasor;
	}
}
