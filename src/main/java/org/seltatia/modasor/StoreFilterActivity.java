/*
 * Shows the store checklist passed in the intent's "storeList" extra, sorted with a Turkish
 * collator and enabled according to the "enabled" extra. onPressed turns the checked items into a
 * comma-separated id string stored as the main filter's storeArr. When every item or no item is
 * checked, storeArr is set to null instead. It returns a summary of the checked names and the list
 * with its check states, then finishes.
 */
package org.seltatia.modasor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.seltatia.modasor.adapters.CheckedListAdapter;
import org.seltatia.modasor.items.CheckedListItem;
import org.seltatia.modasor.utils.GATracker;

public class StoreFilterActivity extends Activity {

	private ArrayList<CheckedListItem> storeList = new ArrayList<CheckedListItem>();
	private CheckedListAdapter adapter;
	private ListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_filter);

		GATracker.getGaTrackerSeltatia().set(Fields.SCREEN_NAME,
				getClass().getSimpleName());
		GATracker.getGaTrackerModasor().set(Fields.SCREEN_NAME,
				getClass().getSimpleName());

		lv = (ListView) findViewById(R.id.list);
		// Replaces the initial empty list with the one from the intent, so extras must be present.
		storeList = getIntent().getExtras().getParcelableArrayList("storeList");

		boolean enabled = getIntent().getExtras().getBoolean("enabled");

		Collections.sort(storeList, new Comparator<CheckedListItem>() {
			@Override
			public int compare(CheckedListItem i1, CheckedListItem i2) {
				Collator trCollator = Collator.getInstance(new Locale("tr",
						"TR"));
				return trCollator.compare(i1.getName(), i2.getName());
			}
		});

		adapter = new CheckedListAdapter(this, storeList, enabled);
		lv.setAdapter(adapter);

	}

	@Override
	public void onStart() {
		super.onStart();

		GATracker.getGaTrackerSeltatia().send(MapBuilder.createAppView().build());
		GATracker.getGaTrackerModasor().send(
				MapBuilder.createAppView().build());
	}

	/**
	 * Joins with commas, starting from null: null and "A" give "A", then "A" and "B" give "A,B".
	 */
	private String concatResult(String result, String str) {
		return (result == null) ? str : result + "," + str;
	}

	/**
	 * Same joining for ids: null and 3 give "3", then "3" and 7 give "3,7".
	 */
	private String concatResult(String result, int id) {
		return (result == null) ? Integer.toString(id) : result + "," + id;
	}

	/**
	 * An empty list counts as all checked, and isNoneChecked also returns true for it.
	 */
	private boolean isAllChecked() {
		for (int i = 0; i < storeList.size(); i++) {
			if (!storeList.get(i).getChecked())
				return false;
		}

		return true;
	}

	private boolean isNoneChecked() {
		for (int i = 0; i < storeList.size(); i++) {
			if (storeList.get(i).getChecked())
				return false;
		}

		return true;
	}

	public void onPressed(View v) {
		String storeArrString = null;
		String summary = null;

		// All or none checked means no store selection is kept, and summary stays null so it
		// becomes summary_all below.
		if (isAllChecked() || isNoneChecked()) {
			MainFilterActivity.getInstance().mainFilter.setStoreArr(null);
		} else {

			for (int i = 0; i < storeList.size(); i++) {
				if (storeList.get(i).getChecked()) {
					storeArrString = concatResult(storeArrString, storeList
							.get(i).getId());
					summary = concatResult(summary, storeList.get(i).getName());
				}
			}

			MainFilterActivity.getInstance().mainFilter
					.setStoreArr(storeArrString);
		}

		if (summary == null)
			summary = getString(R.string.summary_all);

		Intent resultIntent = new Intent();

		Bundle bundle = new Bundle();
		bundle.putString("summary", summary);
		// The list goes back with its current check states alongside the summary.
		bundle.putSerializable("storeList", storeList);

		resultIntent.putExtras(bundle);

		// The result is set on the parent activity when there is one, otherwise on this activity.
		if (getParent() == null)
			setResult(Activity.RESULT_OK, resultIntent);

		else
			getParent().setResult(Activity.RESULT_OK, resultIntent);

		finish();
	}

}
