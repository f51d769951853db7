package org.seltatia.modasor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * BroadcastReceiver that receives notifications on each network state change
 *
 */
public class NetworkManager extends BroadcastReceiver {
	/**
	 * Receives each network's notification and passes the active network info to FragmentMain's connectivityChanged method
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		// Any RuntimeException, including one from FragmentMain, is dropped so the broadcast is
		// simply ignored.
		try {
			ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
			
			if (conManager != null) {
				// Null when there is no active network; it is passed on as is.
				NetworkInfo eventNetInfo = conManager.getActiveNetworkInfo();
				
				FragmentMain.getInstance().connectivityChanged(eventNetInfo);
			}
		} catch (RuntimeException err) {
			// Ignored
		}
	}
}
