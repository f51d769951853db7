/*
 * Shows the site's blog page in an embedded web view and hides the host activity's tab bar while
 * the fragment is visible. onCreateView wires the four toolbar views to one click listener,
 * configures the web view, shows a progress dialog and starts loading the page. When a page
 * finishes loading, the web view client dismisses the dialog and enables or dims the back and
 * forward arrows to match the history. A failed load sets pageError, and the next time the
 * fragment is shown again the page is reloaded.
 */
package org.seltatia.modasor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import org.seltatia.modasor.utils.AppConstants;
import org.seltatia.modasor.utils.GATracker;

public class FragmentBlog extends Fragment {

	private WebView webView;
	private ImageView leftArrow, rightArrow, imageBrowser;
	private LinearLayout backLayout;
	private ProgressDialog mDialog = null;
	private boolean pageError = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both trackers get the screen name here so the app-view hits sent in onStart are counted
		// against this screen.
		GATracker.getGaTrackerSeltatia().set(Fields.SCREEN_NAME, getClass().getSimpleName());
		GATracker.getGaTrackerModasor().set(Fields.SCREEN_NAME, getClass().getSimpleName());
	}
	
	@Override
    public void onStart() {
        super.onStart();
        GATracker.getGaTrackerSeltatia().send(MapBuilder.createAppView().build());
        GATracker.getGaTrackerModasor().send(MapBuilder.createAppView().build());
    }

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View fragmentView = inflater.inflate(R.layout.fragment_blog, container, false);
		// onHiddenChanged hides the tab bar again, because a fragment that is shown again after
		// being hidden does not pass through onCreateView.
		ModasorActivity.getInstance().mTabHost.getTabWidget().setVisibility(View.GONE);
		webView = (WebView) fragmentView.findViewById(R.id.web_view);
		((TextView)fragmentView.findViewById(R.id.product_name)).setText("Blog");
		
		leftArrow = (ImageView) fragmentView.findViewById(R.id.left_arrow);
		rightArrow = (ImageView) fragmentView.findViewById(R.id.right_arrow);
		imageBrowser = (ImageView) fragmentView.findViewById(R.id.image_browser);
		backLayout = (LinearLayout) fragmentView.findViewById(R.id.back);
		leftArrow.setOnClickListener(myClickListener);
		rightArrow.setOnClickListener(myClickListener);
		imageBrowser.setOnClickListener(myClickListener);
		backLayout.setOnClickListener(myClickListener);
		
		// The wide viewport with overview mode fits the page width to the screen on first load,
		// and the zoom controls let the user enlarge it.
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setWebViewClient(new WebViewClient(){
	        
			@Override
			public void onPageFinished(WebView view, String url) {
				// This runs for every finished page, including back and forward steps;
				// dismissDialog does nothing when no dialog is open.
				dismissDialog();
				// The arrows are recomputed from the history after each load, so the first page
				// leaves the left arrow disabled.
				if(webView.canGoBack()){
					leftArrow.setEnabled(true);
					// 0.99 draws the arrow almost fully opaque and 0.4 shows it dimmed.
					makeAlphaAnimation(leftArrow, .99f);
				}else{
					leftArrow.setEnabled(false);
					makeAlphaAnimation(leftArrow, .4f);
				}
				if(webView.canGoForward()){
					rightArrow.setEnabled(true);
					makeAlphaAnimation(rightArrow, .99f);
				}else{
					rightArrow.setEnabled(false);
					makeAlphaAnimation(rightArrow, .4f);
				}
				
			};
			
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Only onHiddenChanged reads and clears this flag, retrying the load when the
				// fragment is next shown.
				pageError = true;
			}
		});

		// The dialog is opened before loadUrl so it is visible during the first load, and
		// onPageFinished closes it.
		showDialog();
		webView.loadUrl(AppConstants.MODASOR_URL + "/blog");
		return fragmentView;
	}
	
	private void makeAlphaAnimation (View v, float alphaValue){
		// Equal start and end values give a fixed opacity rather than a fade.
		AlphaAnimation alpha = new AlphaAnimation(alphaValue, alphaValue);
        alpha.setDuration(0); // Make animation instant
        alpha.setFillAfter(true); // Tell it to persist after the animation ends
		v.startAnimation(alpha);
	}
	
	/** Method which handles the onclick listener callbacks to fragment elements **/
	private View.OnClickListener myClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.left_arrow:
				if(webView.canGoBack())
					webView.goBack();
				break;
			case R.id.right_arrow:
				if(webView.canGoForward())
					webView.goForward();
				break;
			case R.id.back:
				// The back control returns to the main fragment through the activity singleton.
				ModasorActivity.getInstance().goBackToMainFragment();
				break;
			case R.id.image_browser:
				// Asks for confirmation before handing the page to an outside app.
				showAlertDialog();
				break;
			default:
				break;
			}
		}
	};
	
	private void showAlertDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.web_browser_warning_message);
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
	        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                // Uses the URL of the page now displayed, so the browser opens wherever the user
                // has navigated, not only the blog root.
                i.setData(Uri.parse(webView.getUrl()));
                startActivity(i);
            }
        });
        builder.show();
	}
	
	public void dismissDialog() {
		// runOnUiThread runs the block at once when already on the UI thread, and otherwise posts
		// it there.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// Clearing the field makes a second dismiss a no-op and lets showDialog create a
				// fresh dialog.
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
			}
		});
	}

	public void showDialog() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// At most one dialog exists at a time; a call while one is showing does nothing.
				if (mDialog == null) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
						mDialog = new ProgressDialog(getActivity() ,ProgressDialog.THEME_HOLO_LIGHT);
					else
						mDialog = new ProgressDialog(getActivity());
					
					// The back button can cancel the dialog, but a touch outside it cannot.
					mDialog.setCancelable(true);
					mDialog.setCanceledOnTouchOutside(false);
					if (!getActivity().isFinishing())
						mDialog.show();
					// The custom layout replaces the dialog's default content after it is shown.
					mDialog.setContentView(R.layout.progress_dialog);
				}
			}
		});
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Runs when a hide/show transaction makes the fragment visible again.
		if (!hidden) {
			ModasorActivity.getInstance().mTabHost.getTabWidget().setVisibility(View.GONE);
			if(pageError){
				pageError = false;
				showDialog();
				webView.loadUrl(AppConstants.MODASOR_URL + "/blog");
			}
		}
	}
}
