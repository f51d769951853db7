/*
 * Base for single-text lists. Subclasses give each item's text through getName and may give a
 * product filter through getFilter. getView sets the text and, only when the filter is not null,
 * adds a row click listener that opens ProductListActivity with the first-page url and that
 * filter.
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

/**
 * Rows of one name each (normal_list_item). A row whose item has a product filter opens the
 * product list with it; the others leave taps to the list's own item listener.
 */
abstract class NameListAdapter<T> extends BaseAdapter {

	private final Activity mActivity;
	private final ArrayList<T> items;
	private final LayoutInflater inflater;

	NameListAdapter(Activity activity, ArrayList<T> items) {
		mActivity = activity;
		this.items = items;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	abstract String getName(T item);

	/** The filter a tap on the row opens the product list with, or null. */
	String getFilter(T item) {
		// The default null leaves rows without a listener; subclasses override this to make their
		// rows open products.
		return null;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is; the title is rewritten on every bind.
		View vi = convertView != null ? convertView : inflater.inflate(R.layout.normal_list_item, null);
		((TextView) vi.findViewById(R.id.title)).setText(getName(items.get(position)));

		// The filter is computed on each bind and captured in the listener, so a tap sends the
		// filter of the item the row shows at that moment.
		final String filter = getFilter(items.get(position));
		if (filter != null) {
			vi.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, ProductListActivity.class);
					Bundle b = new Bundle();
					// SERVER_URL followed by "products?count=24", the first page of 24; the filter
					// travels as a separate extra.
					b.putString("url", AppConstants.SERVER_URL + AppConstants.GET_PRODUCTS + AppConstants.GET_COUNT
							+ AppConstants.REQUEST_LIST_NUMBER);
					b.putString("filter", filter);
					intent.putExtras(b);
					mActivity.startActivity(intent);
				}
			});
		}
		return vi;
	}
}
