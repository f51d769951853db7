/*
 * Inflates the splash layout, then posts a delayed task on a handler created on the main thread.
 * After SPLASH_DURATION that task finishes this activity, which returns to whatever screen lies
 * beneath it.
 */
package org.seltatia.modasor;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * Shows the splash image over the main screen for a moment, then leaves the main screen.
 */
public class SplashScreenActivity extends Activity {

	/**
	 * Milliseconds the splash stays up before finish(), so 2000 is two seconds.
	 */
	private static final int SPLASH_DURATION = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);

		new Handler().postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		}, SPLASH_DURATION);
	}
}
