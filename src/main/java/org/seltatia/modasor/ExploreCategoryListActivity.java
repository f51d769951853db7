/*
 * Shows a fixed list of category titles, built locally and with no request, through
 * ExploreCategoryListAdapter. Both analytics trackers get the class name as the screen name in
 * onCreate, and an app view is sent on each onStart.
 */
package org.seltatia.modasor;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.Arrays;

import org.seltatia.modasor.adapters.ExploreCategoryListAdapter;
import org.seltatia.modasor.utils.GATracker;

public class ExploreCategoryListActivity extends Activity {

	private ArrayList<String> titles;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explore_category_list);
		GATracker.getGaTrackerSeltatia().set(Fields.SCREEN_NAME, getClass().getSimpleName()); 
		GATracker.getGaTrackerModasor().set(Fields.SCREEN_NAME, getClass().getSimpleName());

	    ListView lv = (ListView) findViewById(R.id.list);
	    // This must run before the adapter is created, because it assigns the titles field the
	    // adapter receives.
	    formCategoryList();
	    ExploreCategoryListAdapter adapter = new ExploreCategoryListAdapter(this, titles);
	    lv.setAdapter(adapter);
	}
	
	@Override
	public void onStart() {
	  super.onStart();
	  GATracker.getGaTrackerSeltatia().send(MapBuilder.createAppView().build());
	  GATracker.getGaTrackerModasor().send(MapBuilder.createAppView().build());
	}
	
	
	/**
	 * There are seven titles, hard-coded in display order. They are copied into a new ArrayList
	 * because Arrays.asList returns a fixed-size view.
	 */
	private void formCategoryList() {
		String[] categories = {"En Beğenilenler", "Bugün Gelenler", "En Çok Satanlar", 
				"En Çok Düşenler", "50 TL Altı", "100 TL Altı", "Premium"};
		titles = new ArrayList<String>(Arrays.asList(categories));
	}

}
