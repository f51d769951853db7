/*
 * Lists the explore titles and opens a product list for the tapped one. When a row is tapped,
 * getHttpUrl maps its position to a URL and also writes the matching query into the shared field
 * filterString. The click listener reads that field right afterwards and passes both values to
 * startActivityWithType, which starts ProductListActivity with the "url" and "filter" extras, as
 * CampaignListAdapter does. Only positions 0 to 6 have a mapping.
 */
package org.seltatia.modasor.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.seltatia.modasor.ProductListActivity;
import org.seltatia.modasor.R;
import org.seltatia.modasor.utils.AppConstants;

/*
 * Lists the explore categories; each one opens a filtered product list
 */
public class ExploreCategoryListAdapter extends BaseAdapter {

	private Activity mActivity;
	private ArrayList<String> titles;
	private static LayoutInflater inflater = null;
	/**
	 * Holds the filter of the most recent click; getHttpUrl sets it and the click listener reads
	 * it, so it is empty until the first tap.
	 */
	private String filterString = "";

	public ExploreCategoryListAdapter(Activity activity, ArrayList<String> titles) {
		mActivity = activity;
		this.titles = titles;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return titles!=null ? titles.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		if (convertView == null) {

			vi = inflater.inflate(R.layout.normal_list_item, null);

			holder = new ViewHolder();
			holder.title = (TextView) vi.findViewById(R.id.title);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		vi.setTag(R.string.type_tag, position);
		vi.setOnClickListener(clickListener);
		holder.title.setText(titles.get(position));
		return vi;
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			int position = (Integer)v.getTag(R.string.type_tag);
			// getHttpUrl must run before filterString is passed on, because getHttpUrl is what
			// sets the field for this position.
			String url = getHttpUrl(position);
			startActivityWithType(url, filterString);
		}
	};

	static class ViewHolder {
		TextView title;
	}

	// Returns the product list url for the row and sets the matching filterString
	private String getHttpUrl(int position) {
		String url;
		// All seven cases build the same URL; only the filter differs. Position 4 gives
		// "maxPrice=50&minPrice=0", position 5 covers 50 to 100, and position 6 starts at 300 with
		// 999999 as its upper bound.
		switch (position) {
		case 0:
			url = AppConstants.SERVER_URL + AppConstants.GET_PRODUCTS + AppConstants.GET_COUNT + AppConstants.REQUEST_LIST_NUMBER;
			filterString = AppConstants.SORT_ORDER + "0";
			break;
		case 1:
			url = AppConstants.SERVER_URL + AppConstants.GET_PRODUCTS + AppConstants.GET_COUNT + AppConstants.REQUEST_LIST_NUMBER;
			filterString = AppConstants.CAME_TODAY;
			break;
		case 2:
			url = AppConstants.SERVER_URL + AppConstants.GET_PRODUCTS + AppConstants.GET_COUNT + AppConstants.REQUEST_LIST_NUMBER;
			filterString = AppConstants.SORT_ORDER + "5";
			break;
		case 3:
			url = AppConstants.SERVER_URL + AppConstants.GET_PRODUCTS + AppConstants.GET_COUNT + AppConstants.REQUEST_LIST_NUMBER;
			filterString = AppConstants.SORT_ORDER + "4";
			break;
		case 4:
			url = AppConstants.SERVER_URL + AppConstants.GET_PRODUCTS + AppConstants.GET_COUNT + AppConstants.REQUEST_LIST_NUMBER;
			filterString = "maxPrice=50&minPrice=0";
			break;
		case 5:
			url = AppConstants.SERVER_URL + AppConstants.GET_PRODUCTS + AppConstants.GET_COUNT + AppConstants.REQUEST_LIST_NUMBER;
			filterString = "maxPrice=100&minPrice=50";
			break;
		case 6:
			url = AppConstants.SERVER_URL + AppConstants.GET_PRODUCTS + AppConstants.GET_COUNT + AppConstants.REQUEST_LIST_NUMBER;
			filterString = "maxPrice=999999&minPrice=300";
			break;
		default:
			// A position past 6 returns an empty URL and leaves filterString as it was after the
			// previous click.
			url = "";
		}
		return url;
	}
	
	/**
	 * The filterString parameter hides the field of the same name; the caller passes the field's
	 * current value.
	 */
	private void startActivityWithType(String url, String filterString){
		
		Intent intent = new Intent();
        intent.setClass(mActivity, ProductListActivity.class);
        Bundle b = new Bundle();
		b.putString("url", url);
		b.putString("filter", filterString);
		intent.putExtras(b);
        mActivity.startActivity(intent);
	}
}
