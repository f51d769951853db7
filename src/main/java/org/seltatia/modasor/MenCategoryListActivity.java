/*
 * Shows a fixed, hard-coded list of Men items, each an id and a name, in a ListView through
 * MenCategoryListAdapter. It sets the Analytics screen name on two trackers in onCreate and sends
 * an app-view hit to both each time the screen starts.
 */
package org.seltatia.modasor;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;

import org.seltatia.modasor.adapters.MenCategoryListAdapter;
import org.seltatia.modasor.items.Men;
import org.seltatia.modasor.utils.GATracker;

public class MenCategoryListActivity extends Activity {

	private ArrayList<Men> menList = new ArrayList<Men>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_men_category_list);

		GATracker.getGaTrackerSeltatia().set(Fields.SCREEN_NAME,
				getClass().getSimpleName());
		GATracker.getGaTrackerModasor().set(Fields.SCREEN_NAME,
				getClass().getSimpleName());

		ListView lv = (ListView) findViewById(R.id.list);

		// The list must be filled before the adapter is built, since the adapter is handed this
		// same list.
		produceStaticMenList();

		MenCategoryListAdapter adapter = new MenCategoryListAdapter(this,
				menList);

		lv.setAdapter(adapter);

	}

	@Override
	public void onStart() {
		super.onStart();
		GATracker.getGaTrackerSeltatia().send(MapBuilder.createAppView().build());
		GATracker.getGaTrackerModasor().send(MapBuilder.createAppView().build());
	}

	/**
	 * Clearing first keeps a repeat call from adding duplicates. Ids are not in numeric order;
	 * insertion order is the order the items sit in the list given to the adapter.
	 */
	private void produceStaticMenList() {
		menList.clear();

		addMen(2, "Ayakkab\u0131");
		addMen(7, "\u00c7anta");
		addMen(13, "\u0130\u00e7 Giyim");
		addMen(6, "Ceket");
		addMen(15, "Pantolon");
		addMen(18, "\u015eort");
		addMen(5, "Bluz & T-shirt");
		addMen(19, "Spor Giyim");
		addMen(14, "Mont");
		addMen(21, "Triko & H\u0131rka");
		addMen(11, "G\u00f6mlek");
		addMen(4, "Mayo");
		addMen(12, "G\u00f6zl\u00fck");
		addMen(17, "Saat");
		addMen(20, "Tak\u0131");

	}

	/**
	 * Wraps one id and name pair and appends it to menList.
	 */
	private void addMen(int id, String name) {
		Men men = new Men(id, name);
		menList.add(men);
	}
}
