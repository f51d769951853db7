/*
 * Lets the user pick colors for the shared filter held by MainFilterActivity. The color list and
 * enabled flag arrive as extras and are shown in received order, with no sorting, through a
 * CheckedListAdapter. onPressed writes the comma-joined ids of the checked colors to the filter,
 * or null when all or none are checked. It then returns a summary and the list as the result and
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

import java.util.ArrayList;

import org.seltatia.modasor.adapters.CheckedListAdapter;
import org.seltatia.modasor.items.CheckedListItem;
import org.seltatia.modasor.utils.GATracker;

public class ColorFilterActivity extends Activity {

	/**
	 * This field is replaced by the caller's list in onCreate; onPressed reads its checked flags.
	 */
	ArrayList<CheckedListItem> colorList = new ArrayList<CheckedListItem>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_color_filter);
		GATracker.getGaTrackerSeltatia().set(Fields.SCREEN_NAME, getClass().getSimpleName()); 
		GATracker.getGaTrackerModasor().set(Fields.SCREEN_NAME, getClass().getSimpleName()); 
		ListView lv = (ListView) findViewById(R.id.list);
		// The intent must carry extras holding "colorList" and "enabled".
		colorList = getIntent().getExtras().getParcelableArrayList("colorList");
		boolean enabled = getIntent().getExtras().getBoolean("enabled");
		CheckedListAdapter adapter = new CheckedListAdapter(this, colorList, enabled);
		lv.setAdapter(adapter);
	}
	
	@Override
	public void onStart() {
	  super.onStart();
	  GATracker.getGaTrackerSeltatia().send(MapBuilder.createAppView().build());
	  GATracker.getGaTrackerModasor().send(MapBuilder.createAppView().build());
	}
	
	private String concatResult(String result, String str) {
        return (result == null) ? str : (result + "," + str);
    }
	
	/**
	 * The ids are joined with commas: (null, 2) gives "2", then ("2", 5) gives "2,5".
	 */
	private String concatResult(String result, int id) {
        return (result == null) ? Integer.toString(id) : (result + "," + id);
	}
	
	/**
	 * An empty list counts as all checked, and so leads to no color filter.
	 */
	private boolean isAllChecked() {
    	for(int i = 0; i < colorList.size(); i++)
    		if(colorList.get(i).getChecked() == false)
    			return false;
    	return true;
    }
	
	private boolean isNoneChecked() {
    	for(int i = 0; i < colorList.size(); i++)
    		if(colorList.get(i).getChecked() == true)
    			return false;
    	return true;
    }
	
	public void onPressed(View v) {
		String colorArrString = null;
		String summary = null;
		// For example, with colors 2 and 5 of four checked, the filter becomes "2,5" and the
		// summary joins their names.
		if(isAllChecked() || isNoneChecked()) {
			// All or none selected: no color filter
			MainFilterActivity.getInstance().mainFilter.setColorArr(null);
		} else {
			for(int i = 0; i < colorList.size(); i++) {
				if(colorList.get(i).getChecked()) {
					colorArrString = concatResult(colorArrString, colorList.get(i).getId());
					summary = concatResult(summary, colorList.get(i).getName());
				}
			}
			MainFilterActivity.getInstance().mainFilter.setColorArr(colorArrString);
		}
		// Only the cleared-filter branch leaves summary null, which selects the "all" text.
		if(summary == null)
			summary = getString(R.string.summary_all);
		
	    Intent resultIntent = new Intent();
		Bundle bundle = new Bundle();
	    bundle.putString("summary", summary);
	    bundle.putSerializable("colorList", colorList);
	    resultIntent.putExtras(bundle);
	    // When hosted inside a parent activity, the result goes to the parent.
	    if(getParent() == null)
		    setResult(Activity.RESULT_OK, resultIntent);
	    else 
	    	getParent().setResult(Activity.RESULT_OK, resultIntent);
	    finish(); 
	}

}
