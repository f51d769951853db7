/*
 * Lets the user pick categories for the shared filter held by MainFilterActivity. The category
 * list and enabled flag come from the intent extras, and the list is sorted in place by Turkish
 * collation before a CheckedListAdapter shows it. No item click listener is attached here; enabled
 * is only passed to the adapter. onPressed sets the filter to the comma-joined ids of the checked
 * categories, or to null when all or none are checked. It returns a summary and the list, then
 * finishes.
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

public class CategoryFilterActivity extends Activity {

	private ArrayList<CheckedListItem> categoryList = new ArrayList<CheckedListItem>();
	private ListView lv;
	private CheckedListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_filter);
		GATracker.getGaTrackerSeltatia().set(Fields.SCREEN_NAME, getClass().getSimpleName()); 
		GATracker.getGaTrackerModasor().set(Fields.SCREEN_NAME, getClass().getSimpleName()); 
		lv = (ListView) findViewById(R.id.list);
		// This replaces the empty initial list; the intent must carry extras.
		categoryList = getIntent().getExtras().getParcelableArrayList("categoryList");
		boolean enabled = getIntent().getExtras().getBoolean("enabled");
		// The Turkish-locale collator orders names by Turkish letter rules. Sorting before the
		// adapter is built keeps displayed order and list indices the same.
		Collections.sort(categoryList, new Comparator<CheckedListItem>() {
			public int compare(CheckedListItem item1, CheckedListItem item2) {
				Collator trCollator = Collator.getInstance(new Locale("tr","TR"));
				return trCollator.compare(item1.getName(), item2.getName());
			}
		});
		adapter = new CheckedListAdapter(this, categoryList, enabled);
		lv.setAdapter(adapter);
	}
	
	@Override
	public void onStart() {
	  super.onStart();
	  GATracker.getGaTrackerSeltatia().send(MapBuilder.createAppView().build());
	  GATracker.getGaTrackerModasor().send(MapBuilder.createAppView().build());
	}
	
	/**
	 * A null accumulator starts the list: (null, "X") gives "X", and ("X", "Y") gives "X,Y".
	 */
	private String concatResult(String result, String str) {
        return (result == null) ? str : (result + "," + str);
    }
	
	/**
	 * The ids are joined the same way: (null, 4) gives "4", then ("4", 9) gives "4,9".
	 */
	private String concatResult(String result, int id) {
        return (result == null) ? Integer.toString(id) : (result + "," + id);
    }
	
	/**
	 * An empty list returns true here and in isNoneChecked, so it yields no filter.
	 */
	private boolean isAllChecked() {
    	for(int i = 0; i < categoryList.size(); i++)
    		if(categoryList.get(i).getChecked() == false)
    			return false;
    	return true;
    }
	
	private boolean isNoneChecked() {
    	for(int i = 0; i < categoryList.size(); i++)
    		if(categoryList.get(i).getChecked() == true)
    			return false;
    	return true;
    }
	
	public void onPressed(View v) {
		String categoryArrString = null;
		String summary = null;
		// With every item or no item checked, the filter is cleared and summary stays null.
		if(isAllChecked() || isNoneChecked()) {
			// All or none selected: no category filter
			MainFilterActivity.getInstance().mainFilter.setCategoryArr(null);
		} else {
			for(int i = 0; i < categoryList.size(); i++) {
				if(categoryList.get(i).getChecked()) {
					categoryArrString = concatResult(categoryArrString, categoryList.get(i).getId());
					summary = concatResult(summary, categoryList.get(i).getName());
				}
			}
			MainFilterActivity.getInstance().mainFilter.setCategoryArr(categoryArrString);
		}
		// The fallback summary applies only when the filter was cleared.
		if(summary == null)
			summary = getString(R.string.summary_all);
		
	    Intent resultIntent = new Intent();
		Bundle bundle = new Bundle();
	    bundle.putString("summary", summary);
	    // The returned list carries the current checked flags back to the caller.
	    bundle.putSerializable("categoryList", categoryList);
	    resultIntent.putExtras(bundle);
	    // An embedded activity reports its result through its parent.
	    if(getParent() == null)
		    setResult(Activity.RESULT_OK, resultIntent);
	    else 
	    	getParent().setResult(Activity.RESULT_OK, resultIntent);
	    finish(); 
	}

}
