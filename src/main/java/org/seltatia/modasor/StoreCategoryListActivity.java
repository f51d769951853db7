/*
 * Requests the store list from the server on create. It builds a Store from each "results" entry's
 * "store" object, with the name's first letter capitalized, and sorts the stores with a Turkish
 * collator. It then shows them through StoreCategoryListAdapter, with httpRequestFinished as the
 * only place the list is filled.
 */
package org.seltatia.modasor;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.seltatia.modasor.adapters.StoreCategoryListAdapter;
import org.seltatia.modasor.items.Store;
import org.seltatia.modasor.utils.AppConstants;
import org.seltatia.modasor.utils.GATracker;

public class StoreCategoryListActivity extends Activity implements
		HttpRequestInterface {

	private ArrayList<Store> storeList = new ArrayList<Store>();
	private StoreCategoryListAdapter adapter;
	private StoreCategoryListActivity instance;
	private ListView lv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_category_list);

		GATracker.getGaTrackerSeltatia().set(Fields.SCREEN_NAME,
				getClass().getSimpleName());
		GATracker.getGaTrackerModasor().set(Fields.SCREEN_NAME,
				getClass().getSimpleName());

		instance = this;
		lv = (ListView) findViewById(R.id.list);
		

		makeHttpRequestWithParams();

	}

	@Override
	public void onStart() {
		super.onStart();

		GATracker.getGaTrackerSeltatia().send(
				MapBuilder.createAppView().build());
		GATracker.getGaTrackerModasor().send(
				MapBuilder.createAppView().build());

	}

	private void makeHttpRequestWithParams() {
		String url = AppConstants.SERVER_URL + AppConstants.GET_STORE;

		// This activity is the callback, so the response arrives in httpRequestFinished.
		HttpProcessor.getInstance(instance).sendHttpRequest(this, url,
				true, null, "-1");

	}

	@Override
	public void httpRequestFinished(String requestType, String infoPos,
			JSONObject result) {
		if (result != null) {
			try {
				// Dizenin icindeki object'ler , bunlari teker teker dondur
				JSONArray jsonResults = result.getJSONArray("results");
				// Cleared first so a repeated response replaces the list instead of appending to
				// it.
				storeList.clear();
				for (int i = 0; i < jsonResults.length(); i++) {
					// item'lar iceriyor. Isimleri ve idleri almak yeterli
					JSONObject storeObj = jsonResults.getJSONObject(i)
							.getJSONObject("store");

					int id = storeObj.getInt("id");
					String trud = storeObj.getString("name");
					// Only the first letter is changed, e.g. "shop" becomes "Shop".
					String name = trud.substring(0, 1).toUpperCase() + trud.substring(1);
					
					Store store = new Store(id, name, null);
					storeList.add(store);
				}

				// Sorts by getTrud() with Turkish collation, so for example "ç" falls between "c"
				// and "d" rather than after "z".
				Collections.sort(storeList, new Comparator<Store>() {
					@Override
					public int compare(Store store1, Store store2) {
						Collator trCollator = Collator.getInstance(new Locale(
								"tr", "TR"));
						return trCollator.compare(store1.getTrud(), store2.getTrud());
					}
				});
				
				// The adapter is created and attached on the main thread once the whole list is
				// sorted.
				runOnUiThread(new Runnable() {
					public void run() {
						adapter = new StoreCategoryListAdapter(instance,
								storeList);
						lv.setAdapter(adapter);
						
					}
				});

			} catch (JSONException e) {

				// A parse failure mid-loop leaves storeList partly filled and the list view
				// unchanged.
				e.printStackTrace();
			}
		}

	}

}
