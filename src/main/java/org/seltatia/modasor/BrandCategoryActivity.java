/*
 * Lists brands fetched from the server in a fast-scrolling indexed list; tapping one opens a
 * product list filtered to that brand. onCreate binds the adapter to the brandList field and then
 * sends the request. httpRequestFinished parses the response off the list and swaps the parsed
 * brands into brandList on the UI thread. There they are sorted by Turkish collation before the
 * adapter is notified. Click positions index brandList directly, which works because the adapter
 * was given this same list.
 */
package org.seltatia.modasor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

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
import org.seltatia.modasor.adapters.BrandCategoryListAdapter;
import org.seltatia.modasor.items.Brand;
import org.seltatia.modasor.ui.IndexableListView;
import org.seltatia.modasor.utils.AppConstants;
import org.seltatia.modasor.utils.GATracker;

public class BrandCategoryActivity extends Activity implements HttpRequestInterface {

	private BrandCategoryActivity instance;
	/**
	 * This is the same list object handed to the adapter, so it must be changed in place and never
	 * reassigned.
	 */
	private ArrayList<Brand> brandList = new ArrayList<Brand>();
	private IndexableListView lv;
	private BrandCategoryListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand_category);
		instance = this;
		GATracker.getGaTrackerSeltatia().set(Fields.SCREEN_NAME, getClass().getSimpleName()); 
		GATracker.getGaTrackerModasor().set(Fields.SCREEN_NAME, getClass().getSimpleName()); 
		lv = (IndexableListView) findViewById(R.id.list);
		adapter = new BrandCategoryListAdapter(this, brandList);
		lv.setFastScrollEnabled(true);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(listener);
		// Issued last, once the adapter and listener exist; the reply comes back through
		// httpRequestFinished.
		makeHttpRequestWithParams();
	}
	
	@Override
	public void onStart() {
	  super.onStart();
	  GATracker.getGaTrackerSeltatia().send(MapBuilder.createAppView().build());
	  GATracker.getGaTrackerModasor().send(MapBuilder.createAppView().build());
	}
	
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			
			// The position maps straight to brandList, which the adapter displays in its sorted
			// order.
			int brandId = brandList.get(position).getId();
    		// For a brand with id 42 the filter is BRAND_ARR followed by "42". The URL is built
    		// from fixed constants, so only the filter varies per brand.
    		String filterString = AppConstants.BRAND_ARR + brandId;
    		String url = AppConstants.SERVER_URL + AppConstants.GET_PRODUCTS + 
    				AppConstants.GET_COUNT + AppConstants.REQUEST_LIST_NUMBER;
    		startActivityWithType(url, filterString);
		}
		
    };
    
    /**
     * A Turkish-locale Collator orders letters such as Ç, Ğ, İ, Ö, Ş and Ü by Turkish rules rather
     * than by raw char codes. A collator is fetched on every comparison.
     */
    private void sortList(){
    	Collections.sort(brandList, new Comparator<Brand>(){
    		public int compare(Brand brand1, Brand brand2){
    			Collator trCollator = Collator.getInstance(new Locale("tr","TR"));
    			return trCollator.compare(brand1.getBrandName(), brand2.getBrandName());
    		}
    	});
    }
	
	private void makeHttpRequestWithParams() {
		
  		// limit=1000 caps how many brands the server is asked to return.
  		String url = AppConstants.SERVER_URL + AppConstants.GET_POPULAR_BRANDS + "limit=1000";
		System.out.println("===CATEGORY FRAGMENT URL:" + url);
  		HttpProcessor.getInstance(this).sendHttpRequest(this, url, true, null, "-1");
  	}
	
	@Override
    public void httpRequestFinished(String requestType, String infoPos, JSONObject result) {
    	try {
    		if(result != null) {
    			JSONArray jsonResults = result.getJSONArray("results");
    			final ArrayList<Brand> brands = new ArrayList<Brand>();
    			for (int i = 0; i < jsonResults.length(); ++i) {
    				JSONObject brandObj = jsonResults.getJSONObject(i).getJSONObject("brand");
    				int brandID = brandObj.getInt("id");
    				String brandName = brandObj.getString("name");
    				Brand brand = new Brand(brandID, brandName);
    				brands.add(brand);
    			}
    			// The list the adapter reads changes only on the UI thread, together with
    			// notifyDataSetChanged. It is cleared before refilling so a repeated response does not
    			// duplicate brands.
    			runOnUiThread(new Runnable() {

    				@Override
    				public void run() {
    					brandList.clear();
    					brandList.addAll(brands);
    					sortList();
    					adapter.notifyDataSetChanged();
    				}
    			});
    		}
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    }
	
	/**
	 * ProductListActivity receives the request URL under "url" and the brand filter under
	 * "filter".
	 */
	private void startActivityWithType(String url, String filterString) {
		Intent intent = new Intent();
		intent.setClass(this, ProductListActivity.class);
		Bundle bundle = new Bundle();
	    bundle.putString("url", url);
	    bundle.putString("filter", filterString);
	    intent.putExtras(bundle);
	    startActivity(intent);
    }
}
