/*
 * Handles the open of a Parse push notification, records it with ParseAnalytics, and routes from
 * the JSON payload under "com.parse.Data". With a "p" field, the first recognised ID key in its
 * text is rewritten into a filter prefix, and ProductListActivity opens with a fixed products URL
 * and that filter. Without "p", ModasorActivity opens.
 */
package org.seltatia.modasor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.parse.ParseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;
import org.seltatia.modasor.utils.AppConstants;
import org.seltatia.modasor.utils.GATracker;

public class ParsePushActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GATracker.getGaTrackerSeltatia().set(Fields.SCREEN_NAME, this.getClass().getSimpleName());
		ParseAnalytics.trackAppOpened(getIntent());

		try {
			Intent intent = getIntent();
			if (intent != null){
				Bundle extras = intent.getExtras();
				if (extras != null) {
					String jsonData = extras.getString("com.parse.Data");
					if (jsonData != null){
						JSONObject jsonObject = new JSONObject(jsonData); 
						if (jsonObject != null) {
							if (jsonObject.has("p")) {
								String notificationText = jsonObject.getString("p");
								// Every push uses the same URL; only the filter varies.
								String serverUrl = AppConstants.SERVER_URL+AppConstants.GET_PRODUCTS+AppConstants.GET_COUNT+AppConstants.REQUEST_LIST_NUMBER;
								if (notificationText != null) {
									// Only the first key found, in the order collectionID,
									// brandID, kategoriID, storeID, is rewritten. Every "key="
									// occurrence is replaced by its prefix, so "brandID=12"
									// becomes AppConstants.BRAND_ARR followed by "12". Text with
									// none of the keys is passed on unchanged.
									if (notificationText.contains("collectionID")) {
										notificationText = notificationText.replace("collectionID=", AppConstants.COLLECTION_ARR);
									} else if (notificationText.contains("brandID")){
										notificationText = notificationText.replace("brandID=", AppConstants.BRAND_ARR);
									} else if(notificationText.contains("kategoriID")){
										notificationText = notificationText.replace("kategoriID=", AppConstants.CATEGORY_ARR);
									} else if(notificationText.contains("storeID")){
										notificationText = notificationText.replace("storeID=", AppConstants.SHOP_ARR);
									}
									startActivityWithType(serverUrl, notificationText);
								}else {
									String emptyFilter = "";
									startActivityWithType(serverUrl, emptyFilter);
								}
							} else { 
								// No "p" field in the payload
								Intent mainIntent = new Intent(this, ModasorActivity.class);
								startActivity(mainIntent);
							}
						}
					}	
				}
			}
		}
		catch (JSONException e) {	
		}
		// Sits outside the try, so this screen always closes, even after bad JSON or missing
		// extras, where no activity is started.
		finish();
	}

	@Override
	public void onStart() {
		super.onStart();
		GATracker.getGaTrackerSeltatia().send(MapBuilder.createAppView().build());
	}

	/**
	 * The extras go out as "url" and "filter" for ProductListActivity to read.
	 */
	private void startActivityWithType(String serverUrl, String notificationText){
		Intent productListIntent = new Intent();
		productListIntent.setClass(this, ProductListActivity.class);

		Bundle bundle = new Bundle();
		bundle.putString("url", serverUrl);
		bundle.putString("filter", notificationText);

		productListIntent.putExtras(bundle);					
		startActivity(productListIntent);
	}
}
