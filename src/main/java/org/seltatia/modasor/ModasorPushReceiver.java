/*
 * Overrides the activity that a tapped Parse push opens, so every tapped push is routed to
 * ParsePushActivity.
 */
package org.seltatia.modasor;

import android.content.Context;
import android.content.Intent;

import com.parse.ParsePushBroadcastReceiver;

/**
 * Opens ParsePushActivity, which turns the push data into a product list, when a push is tapped.
 */
public class ModasorPushReceiver extends ParsePushBroadcastReceiver {

	@Override
	protected Class<? extends android.app.Activity> getActivity(Context context, Intent intent) {
		return ParsePushActivity.class;
	}
}
