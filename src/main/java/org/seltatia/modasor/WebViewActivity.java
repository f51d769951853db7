/*
 * Shows a web page from the "urunUrl" intent extra in an embedded WebView, with back and forward
 * arrows, a close control and a button that offers to open the current page in an external app.
 * onCreate shows a progress dialog before loading. The WebViewClient's onPageFinished closes that
 * dialog and re-derives each arrow's enabled state and dimming from the WebView's history.
 * showDialog and dismissDialog share the single mDialog field and post their work to the UI
 * thread, and onDestroy dismisses any dialog still up. Each screen view is reported to both
 * analytics trackers: the screen name is set in onCreate and the view is sent in onStart.
 */
package org.seltatia.modasor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import org.seltatia.modasor.utils.GATracker;

/*
 * Handles the product url clicks
 */
public class WebViewActivity extends Activity {

	private WebView webView;
	private String webUrl;
	private ImageView leftArrow;
	private ImageView rightArrow;
	private LinearLayout backLayout;
	private ImageView imageBrowser;

	private ProgressDialog mDialog = null;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		
		//google analytics, Dimension Tracking
		GATracker.getGaTrackerSeltatia().set(Fields.SCREEN_NAME, getClass().getSimpleName());
		GATracker.getGaTrackerModasor().set(Fields.SCREEN_NAME, getClass().getSimpleName());
		
		
		// Both extras are read through getExtras(), so the launching intent must carry a bundle;
		// "urunUrl" is the page loaded at the end of onCreate and "name" becomes the header text.
		webUrl = getIntent().getExtras().getString("urunUrl");
		String name = getIntent().getExtras().getString("name");
		webView = (WebView) findViewById(R.id.web_view);
		TextView productName = (TextView) findViewById(R.id.product_name);
		leftArrow = (ImageView) findViewById(R.id.left_arrow);
		rightArrow = (ImageView) findViewById(R.id.right_arrow);
		imageBrowser = (ImageView) findViewById(R.id.image_browser);
		backLayout = (LinearLayout) findViewById(R.id.back);
		leftArrow.setOnClickListener(myClickListener);
		rightArrow.setOnClickListener(myClickListener);
		imageBrowser.setOnClickListener(myClickListener);
		backLayout.setOnClickListener(myClickListener);

		productName.setText(name);

		// Wide viewport plus overview mode open the page zoomed out to the screen width, and the
		// built-in zoom controls let the user pinch in to read it.
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setJavaScriptEnabled(true);
		
		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				// This runs after every finished page, including pages reached through the arrows
				// or links, so the arrow state is refreshed after each navigation.
				dismissDialog();
				if(webView.canGoBack()){
					leftArrow.setEnabled(true);
					// Available arrows are drawn at 0.99 alpha and unavailable ones at 0.4, so a
					// disabled arrow looks greyed out.
					makeAlphaAnimation(leftArrow, 0.99f);
				}else{
					leftArrow.setEnabled(false);
					makeAlphaAnimation(leftArrow, 0.4f);
				}
				
				if(webView.canGoForward()){
					rightArrow.setEnabled(true);
					makeAlphaAnimation(rightArrow, 0.99f);
				}else{
					rightArrow.setEnabled(false);
					makeAlphaAnimation(rightArrow, 0.4f);
				}
			      
			}
			
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		// The dialog goes up before loadUrl so it covers the first load; onPageFinished takes it
		// down.
		showDialog(null);
		System.out.println("WEB VIEW URL:" + webUrl);
		webView.loadUrl(webUrl);
	}
	
	/**
	 * Equal start and end values, zero duration and fillAfter leave the view fixed at that
	 * opacity. This also works below API 11, where View.setAlpha does not exist.
	 */
	private void makeAlphaAnimation(View v, float value){
		AlphaAnimation alpha = new AlphaAnimation(value, value);
		alpha.setDuration(0); // Make animation instant
		alpha.setFillAfter(true); // Tell it to persist after the animation ends
		v.startAnimation(alpha);
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		// Report the screen view to Analytics
		GATracker.getGaTrackerSeltatia().send(MapBuilder.createAppView().build());
		GATracker.getGaTrackerModasor().send(MapBuilder.createAppView().build());

	}
	
	@Override
	protected void onDestroy() {
		// A page still loading leaves its dialog up, which must not outlive this screen's window.
		if (mDialog != null)
			mDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * One listener serves all four controls by switching on the view id; the back layout finishes
	 * the activity and returns to the previous screen.
	 */
	private View.OnClickListener myClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch(id){
			case R.id.left_arrow:
				if(webView.canGoBack()){
					webView.goBack();
				}
				break;
			case R.id.right_arrow:
				if(webView.canGoForward()){
					webView.goForward();
				}
				break;
			case R.id.back:
				finish();
				break;
			case R.id.image_browser:
				showAlertDialog();
				break;
			}
		}
	};
	
	/**
	 * Asks before leaving the app. OK sends webView.getUrl() rather than webUrl, so the page the
	 * user has navigated to opens in whatever app handles ACTION_VIEW; Cancel only closes the
	 * dialog.
	 */
	private void showAlertDialog(){
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(R.string.web_browser_warning_message);
	    	
	    builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
	             public void onClick(DialogInterface dialog, int whichButton) {
	            	 dialog.cancel();
	             }
	         });

	    builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(webView.getUrl()));
				startActivity(i);
			}
		});
	         
	    builder.show();
	}
	
	/**
	 * The field is cleared after dismissing so that a later showDialog builds a new dialog instead
	 * of finding a stale one.
	 */
	public void dismissDialog() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
			}
		});
	}

	public void showDialog(final String message) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A second call while a dialog exists does nothing, so at most one progress dialog
				// is created at a time.
				if (mDialog == null) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						mDialog = new ProgressDialog(WebViewActivity.this,
								ProgressDialog.THEME_HOLO_LIGHT);
					else
						mDialog = new ProgressDialog(WebViewActivity.this);
					// The back key can cancel the dialog, but a touch outside it cannot.
					mDialog.setCancelable(true);
					mDialog.setCanceledOnTouchOutside(false);
					// When the activity is finishing, the dialog is not shown but the field is
					// still set, so dismissDialog and onDestroy still find it.
					if (!WebViewActivity.this.isFinishing())
						mDialog.show();
					// After show, the default progress content is replaced by the custom progress
					// layout.
					mDialog.setContentView(R.layout.progress_dialog);
				}
			}
		});
	}
}
