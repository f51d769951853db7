/*
 * Shows a fixed list of women's clothing categories. onCreate calls produceStaticWomenList to fill
 * womenList with id and name pairs, then gives that list to WomenCategoryListAdapter as the
 * ListView's source. As on the other screens, the screen name is set on both analytics trackers in
 * onCreate and the view is sent in onStart.
 */
package org.seltatia.modasor;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;

import org.seltatia.modasor.adapters.WomenCategoryListAdapter;
import org.seltatia.modasor.items.Women;
import org.seltatia.modasor.utils.GATracker;

public class WomenCategoryListActivity extends Activity {
	
	private ArrayList<Women> womenList = new ArrayList<Women>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_women_category_list);
		
		//google analytics, Dimension Tracking
		GATracker.getGaTrackerSeltatia().set(Fields.SCREEN_NAME, getClass().getSimpleName());
		GATracker.getGaTrackerModasor().set(Fields.SCREEN_NAME, getClass().getSimpleName());
		
		
		ListView lv = (ListView)findViewById(R.id.list);
		// The list is filled before the adapter is created, so the ListView has its rows from the
		// first layout.
		produceStaticWomenList();
		WomenCategoryListAdapter adapter = new WomenCategoryListAdapter(this, womenList);
		lv.setAdapter(adapter);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Report the screen view to Analytics
		GATracker.getGaTrackerSeltatia().send(MapBuilder.createAppView().build());
		GATracker.getGaTrackerModasor().send(MapBuilder.createAppView().build());

	}
	
	private void produceStaticWomenList(){
		// Clearing first means a repeated call rebuilds the list instead of appending duplicates.
		womenList.clear();
		
		// The order of these calls is the on-screen order; the ids are not sorted and cover 1 to
		// 21 except 16, each once.
		addWomen(9, "Elbise");
		addWomen(2, "Ayakkab\u0131");
		addWomen(7, "\u00c7anta");
		addWomen(13, "\u0130\u00e7 Giyim");
		addWomen(6, "Ceket");
		addWomen(15, "Pantolon");
		addWomen(18, "\u015eort");
		addWomen(4, "Bikini & Mayo");
		addWomen(5, "Bluz & T-shirt");
		addWomen(14, "Mont");
		addWomen(21, "Triko & H\u0131rka");
		addWomen(10, "Etek");
		addWomen(11, "G\u00f6mlek");
		addWomen(19, "Spor Giyim");
		addWomen(12, "G\u00f6zl\u00fck");
		addWomen(17, "Saat");
		addWomen(20, "Tak\u0131");
		addWomen(8, "\u00c7antalar");
		addWomen(1, "Aksesuar");
		addWomen(3, "Kozmetik");
	}
	
	/**
	 * Wraps one id and name pair in a Women item and appends it to womenList.
	 */
	private void addWomen(int id, String name){
		Women women = new Women(id, name);
		womenList.add(women);
	}
	
}
