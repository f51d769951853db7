/*
 * Shows a fixed list of five category titles and opens a separate activity for the one tapped,
 * hiding the host activity's tab bar while visible. onCreateView builds the titles from string
 * resources and binds them through a TitleListAdapter. The item click listener maps the list
 * position to the activity to start, so the order in which titles are added must match the case
 * numbers.
 */
package org.seltatia.modasor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;

import org.seltatia.modasor.adapters.TitleListAdapter;
import org.seltatia.modasor.utils.GATracker;

public class FragmentCategories extends Fragment {

	private ListView lv;
	private TitleListAdapter adapter;
	private ArrayList<String> list = new ArrayList<String>();
	private Intent intent;
	/**
	 * Set to this fragment in onCreateView and used by the item listener to start activities; it
	 * stays null until the view has been created.
	 */
	private FragmentCategories instance;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GATracker.getGaTrackerSeltatia().set(Fields.SCREEN_NAME, getClass().getSimpleName());
		GATracker.getGaTrackerModasor().set(Fields.SCREEN_NAME, getClass().getSimpleName());
	}
	
	@Override
    public void onStart() {
        super.onStart();
        GATracker.getGaTrackerSeltatia().send(MapBuilder.createAppView().build());
        GATracker.getGaTrackerModasor().send(MapBuilder.createAppView().build());
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View fragmentView = inflater.inflate(R.layout.fragment_categories, container, false);
		ModasorActivity.getInstance().mTabHost.getTabWidget().setVisibility(View.GONE);
		instance = this;
		// Clearing first keeps the list at five entries when the view is created again.
		list.clear();
		list.add(getString(R.string.stores));
		list.add(getString(R.string.brands));
		list.add(getString(R.string.gender_women));
		list.add(getString(R.string.gender_men));
		list.add(getString(R.string.explore));
		
		lv = (ListView) fragmentView.findViewById(R.id.list);
		adapter = new TitleListAdapter(getActivity(), list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(myItemClickListener);

		return fragmentView;
	}

	
	
	/** 
	 * Method which handles the onclick listener callbacks to fragment elements
	 **/
	private AdapterView.OnItemClickListener myItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position equals the index in list: 0 stores, 1 brands, 2 women, 3 men, 4 explore;
			// tapping the third row, position 2, opens WomenCategoryListActivity.
			switch (position) {
			case 0:
				intent = new Intent(getActivity(), StoreCategoryListActivity.class);
				instance.startActivity(intent);
				break;
			case 1:
				intent = new Intent(getActivity(), BrandCategoryActivity.class);
				instance.startActivity(intent);
				break;
			case 2:
				intent = new Intent(getActivity(), WomenCategoryListActivity.class);
				instance.startActivity(intent);
				break;
			case 3:
				intent = new Intent(getActivity(), MenCategoryListActivity.class);
				instance.startActivity(intent);
				break;
			case 4:
				intent = new Intent(getActivity(), ExploreCategoryListActivity.class);
				instance.startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onHiddenChanged(boolean hidden){
		if(! hidden){
			// The tab bar is hidden again here, because showing a hidden fragment does not call
			// onCreateView.
			ModasorActivity.getInstance().mTabHost.getTabWidget().setVisibility(View.GONE);
		}
	}
	
	
}
