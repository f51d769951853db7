/*
 * Lets the user pick brands for the shared filter held by MainFilterActivity. The caller supplies
 * the brand list and an enabled flag as extras, and the list is sorted by Turkish collation before
 * being shown. When enabled, tapping a row flips that item's checked flag and its checkmark.
 * onPressed turns the checked items into a comma-joined id string, clearing the filter when all or
 * none are checked. It then returns a summary and the updated list as the result and finishes.
 */
package org.seltatia.modasor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.seltatia.modasor.adapters.AlphabeticListAdapter;
import org.seltatia.modasor.items.CheckedListItem;
import org.seltatia.modasor.ui.IndexableListView;
import org.seltatia.modasor.utils.GATracker;

public class BrandFilterActivity extends Activity {

	private ArrayList<CheckedListItem> brandList = new ArrayList<CheckedListItem>();
	private IndexableListView lv;
	private AlphabeticListAdapter adapter;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand_filter);
		GATracker.getGaTrackerSeltatia().set(Fields.SCREEN_NAME, getClass().getSimpleName()); 
		GATracker.getGaTrackerModasor().set(Fields.SCREEN_NAME, getClass().getSimpleName()); 
		lv = (IndexableListView) findViewById(R.id.list);
		// This replaces the empty initial list with the caller's list; the intent must carry
		// extras.
		brandList = getIntent().getExtras().getParcelableArrayList("brandList");
		boolean enabled = getIntent().getExtras().getBoolean("enabled");
		// The list is sorted in place before the adapter is built, so row positions match
		// brandList indices in the click listener.
		initList();
		adapter = new AlphabeticListAdapter(this, brandList, enabled);
		lv.setFastScrollEnabled(true);
		lv.setAdapter(adapter);
		// Without the listener, rows in a disabled list cannot be toggled.
		if(enabled)
			lv.setOnItemClickListener(listener);
	}
	
	@Override
	public void onStart() {
	  super.onStart();
	  GATracker.getGaTrackerSeltatia().send(MapBuilder.createAppView().build());
	  GATracker.getGaTrackerModasor().send(MapBuilder.createAppView().build());
	}
	
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// The model flag is what onPressed reads; the row image is updated directly instead of
			// through notifyDataSetChanged.
			boolean checked = brandList.get(position).getChecked();
			brandList.get(position).setChecked(!checked);
			ImageView image = (ImageView) v.findViewById(R.id.image);
        	setChecked(image, !checked);
		}
    };
    
	private void initList() {
		Collections.sort(brandList, new Comparator<CheckedListItem>() {
			public int compare(CheckedListItem item1, CheckedListItem item2) {
				Collator trCollator = Collator.getInstance(new Locale("tr","TR"));
				return trCollator.compare(item1.getName(), item2.getName());
			}
		});
	}
	
	/**
	 * A null image is ignored. Unchecking clears the drawable rather than setting a different
	 * image.
	 */
	private void setChecked(ImageView image, boolean checked) {
    	if(image != null) {
	    	if(checked)
	    		image.setImageResource(R.drawable.checked);
	    	else
	    		image.setImageDrawable(null);
    	}
    }
	
	/**
	 * A null accumulator starts the list. For example, (null, "A") gives "A", then ("A", "B")
	 * gives "A,B".
	 */
	private String concatResult(String result, String str) {
        return (result == null) ? str : (result + "," + str);
    }
	
	/**
	 * Same joining for ids: (null, 7) gives "7", then ("7", 12) gives "7,12".
	 */
	private String concatResult(String result, int id) {
        return (result == null) ? Integer.toString(id) : (result + "," + Integer.toString(id));
    }
	
	/**
	 * Returns true for an empty list, as isNoneChecked also does, so an empty list counts as no
	 * filter.
	 */
	private boolean isAllChecked() {
    	for(int i = 0; i < brandList.size(); i++)
    		if(brandList.get(i).getChecked() == false)
    			return false;
    	return true;
    }
	
	private boolean isNoneChecked() {
    	for(int i = 0; i < brandList.size(); i++)
    		if(brandList.get(i).getChecked() == true)
    			return false;
    	return true;
    }
	
	public void onPressed(View v) {
		String brandArrString = null;
		String summary = null;
		// Checking everything and checking nothing both mean no restriction. For example, with two
		// of three brands checked, ids 3 and 8 give "3,8", and the summary joins their two names.
		if(isAllChecked() || isNoneChecked()) {
			// All or none selected: no brand filter
			MainFilterActivity.getInstance().mainFilter.setBrandArr(null);
		} else {
			for(int i = 0; i < brandList.size(); i++) {
				if(brandList.get(i).getChecked()) {
					brandArrString = concatResult(brandArrString, brandList.get(i).getId());
					summary = concatResult(summary, brandList.get(i).getName());
				}
			}
			MainFilterActivity.getInstance().mainFilter.setBrandArr(brandArrString);
		}
		// Only the all-or-none branch leaves summary null, so it falls back to the "all" text.
		if(summary == null)
			summary = getString(R.string.summary_all);
		
	    Intent resultIntent = new Intent();
		Bundle bundle = new Bundle();
	    bundle.putString("summary", summary);
	    // The list is returned with its updated checked flags so the caller can reopen this screen
	    // with the same selection.
	    bundle.putSerializable("brandList", brandList);
	    resultIntent.putExtras(bundle);
	    // When this activity is embedded in a parent, the result is set on the parent instead.
	    if(getParent() == null)
		    setResult(Activity.RESULT_OK, resultIntent);
	    else 
	    	getParent().setResult(Activity.RESULT_OK, resultIntent);
	    finish(); 
	}
	
}
