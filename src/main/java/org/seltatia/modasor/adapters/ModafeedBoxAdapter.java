/*
 * Binds ModafeedBox items to modafeed_box_item views and keeps the three child views in a
 * ViewHolder tag, so recycled rows skip findViewById. Each bind sets the title, the description
 * and a size-by-size image through ImageLoader. It also replaces the row's click listener with one
 * bound to the current box. openBox picks the target: product params first, then the link,
 * otherwise nothing.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.seltatia.modasor.ProductListActivity;
import org.seltatia.modasor.R;
import org.seltatia.modasor.WebViewActivity;
import org.seltatia.modasor.items.ModafeedBox;
import org.seltatia.modasor.utils.AppConstants;

/**
 * The home feed's boxes: a square image of the given size, a title and a description. A box
 * with params opens those products; a box with only a link opens the link.
 */
public class ModafeedBoxAdapter extends BaseAdapter {

	private Activity mActivity;
	private ArrayList<ModafeedBox> boxes;
	/**
	 * Side in pixels of the square image, used both for its layout params and for the scaled
	 * download.
	 */
	private int size;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;

	public ModafeedBoxAdapter(Activity activity, ArrayList<ModafeedBox> boxes, int size) {
		mActivity = activity;
		this.boxes = boxes;
		this.size = size;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	@Override
	public int getCount() {
		return boxes.size();
	}

	@Override
	public Object getItem(int position) {
		return boxes.get(position);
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
			vi = inflater.inflate(R.layout.modafeed_box_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) vi.findViewById(R.id.modafeed_image);
			// Layout params are set only when a view is inflated. Recycled rows keep theirs, which
			// is correct because size is fixed for the adapter's lifetime.
			holder.image.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			holder.title = (TextView) vi.findViewById(R.id.modafeed_title);
			holder.description = (TextView) vi.findViewById(R.id.modafeed_desc);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		final ModafeedBox box = boxes.get(position);
		holder.title.setText(box.getTitle());
		holder.description.setText(box.getDescription());
		imageLoader.DisplayImage(box.getImageUrl(), mActivity, "FragmentMain", holder.image, size, size);
		// The listener is replaced on every bind, so a recycled row opens the box it now shows.
		vi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openBox(box);
			}
		});
		return vi;
	}

	private void openBox(ModafeedBox box) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		// Params win when both params and a link are set. The url holds only the endpoint and page
		// size, SERVER_URL followed by "products?count=24"; the params go separately under the
		// "filter" key.
		if (box.getParams().length() > 0) {
			intent.setClass(mActivity, ProductListActivity.class);
			b.putString("url", AppConstants.SERVER_URL + AppConstants.GET_PRODUCTS + AppConstants.GET_COUNT
					+ AppConstants.REQUEST_LIST_NUMBER);
			b.putString("filter", box.getParams());
		} else if (box.getLinkUrl().length() > 0) {
			// The link is passed under the key "urunUrl", with the box title as "name".
			intent.setClass(mActivity, WebViewActivity.class);
			b.putString("urunUrl", box.getLinkUrl());
			b.putString("name", box.getTitle());
		} else {
			// A box with neither params nor a link is inert: tapping it starts nothing.
			return;
		}
		intent.putExtras(b);
		mActivity.startActivity(intent);
	}

	static class ViewHolder {
		ImageView image;
		TextView title;
		TextView description;
	}
}
