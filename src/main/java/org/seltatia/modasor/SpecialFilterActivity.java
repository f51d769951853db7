/*
 * Shows two checkable options, "comes today" and "discounts only", seeded from the shared filter
 * in MainFilterActivity.getInstance().mainFilter. onPressed writes the checked states back to that
 * filter. It then returns a "summary" string in the result intent and finishes, so
 * MainFilterActivity must already exist when this screen opens.
 */
package org.seltatia.modasor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;

import org.seltatia.modasor.adapters.CheckedListAdapter;
import org.seltatia.modasor.items.CheckedListItem;
import org.seltatia.modasor.utils.GATracker;

public class SpecialFilterActivity extends Activity {

	/**
	 * The order matters: onPressed reads index 0 as comes-today and index 1 as discounts-only.
	 */
	private ArrayList<CheckedListItem> specials = new ArrayList<CheckedListItem>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_filter);

		GATracker.getGaTrackerSeltatia().set(Fields.SCREEN_NAME,
				getClass().getSimpleName());
		GATracker.getGaTrackerModasor().set(Fields.SCREEN_NAME,
				getClass().getSimpleName());
		
		ListView lv = (ListView) findViewById(R.id.list);
		
		CheckedListItem comesToday = new CheckedListItem(getString(R.string.comes_today), -1, MainFilterActivity.getInstance().mainFilter.getComesToday());
		CheckedListItem discountsOnly = new CheckedListItem(getString(R.string.discounts_only), -1, MainFilterActivity.getInstance().mainFilter.getDiscountsOnly());
		
		specials.add(comesToday);
		specials.add(discountsOnly);
		
		CheckedListAdapter adapter = new CheckedListAdapter(this, specials, true);
		lv.setAdapter(adapter);
		
		
	}
	
	@Override
	public void onStart() {
		super.onStart();

		GATracker.getGaTrackerSeltatia().send(
				MapBuilder.createAppView().build());
		GATracker.getGaTrackerModasor().send(
				MapBuilder.createAppView().build());
	}
	
	/**
	 * Summary cases: both checked gives the two labels joined by a comma, one checked gives that
	 * label alone, none gives summary_all.
	 */
	public void onPressed(View v) {
		String summary;
		
		if(specials.get(0).getChecked()) {
			if(specials.get(1).getChecked()) {
				summary = getString(R.string.comes_today) + "," + getString(R.string.discounts_only);
			} else {
				summary = getString(R.string.comes_today);
			}
		} else if(specials.get(1).getChecked()) {
			summary = getString(R.string.discounts_only);
		} else {
			summary = getString(R.string.summary_all);
		}
		
		MainFilterActivity.getInstance().mainFilter.setComesToday(specials.get(0).getChecked());
		MainFilterActivity.getInstance().mainFilter.setDiscountsOnly(specials.get(1).getChecked());
		
		Intent resultIntent = new Intent();
		
		Bundle bundle = new Bundle();
		bundle.putString("summary", summary);
			
		resultIntent.putExtras(bundle);
		
		// The result is set on the parent activity when there is one, otherwise on this activity.
		if(getParent() == null)
			setResult(Activity.RESULT_OK, resultIntent);
		
		else
			getParent().setResult(Activity.RESULT_OK, resultIntent);
		
		finish();
	}
}
