/*
 * Lays out products three per row in triple_image_item. getCount rounds up, and getView fills each
 * cell from index position*3+col, hiding cells past the end of the list. Images are loaded at
 * column width, with a height of 4/3 of it. A tap starts ProductInfoActivity for a result, passing
 * the whole list, the tapped index and a filter string taken from the host activity.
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

import java.util.ArrayList;

import org.seltatia.modasor.ProductInfoActivity;
import org.seltatia.modasor.ProductListActivity;
import org.seltatia.modasor.R;
import org.seltatia.modasor.items.Product;

/**
 * Product grid: one row per three products, each cell the product's small image. A tap opens the
 * product pager at that product.
 */
public class LazyAdapter extends BaseAdapter {

	/** The request code ProductListActivity handles as PRODUCT_INFO_ACTIVITY. */
	private static final int PRODUCT_INFO_ACTIVITY = 1;
	/**
	 * The cell ids in column order; an id's place in this array is the col used in the index
	 * arithmetic.
	 */
	private static final int[] CELLS = { R.id.image1, R.id.image2, R.id.image3 };

	private Activity mActivity;
	private int columnWidth;
	private ArrayList<Product> products;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;

	public LazyAdapter(Activity activity, int columnWidth, ArrayList<Product> products) {
		mActivity = activity;
		this.columnWidth = columnWidth;
		this.products = products;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	@Override
	public int getCount() {
		// Ceiling of size/3: 7 products give (7+2)/3 = 3 rows, and 0 products give none.
		return (products.size() + 2) / 3;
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
		if (vi == null) {
			vi = inflater.inflate(R.layout.triple_image_item, null);
			// Product images are 3:4, as wide as a column.
			int height = columnWidth * 4 / 3;
			for (int id : CELLS)
				vi.findViewById(id).setLayoutParams(new LinearLayout.LayoutParams(columnWidth, height));
		}

		for (int col = 0; col < 3; col++) {
			ImageView image = (ImageView) vi.findViewById(CELLS[col]);
			final int index = position * 3 + col;
			// With 7 products, row 2 maps to indices 6, 7 and 8. The last two cells are hidden and
			// lose their listeners, which a recycled row would otherwise keep from an earlier
			// item.
			if (index >= products.size()) {
				image.setVisibility(View.INVISIBLE);
				image.setOnClickListener(null);
				continue;
			}
			image.setVisibility(View.VISIBLE);
			// The image is scaled to exactly the cell size, with integer division; a 240-pixel
			// column gives 320 pixels of height.
			imageLoader.DisplayImage(products.get(index).getSmallImageUrl(), mActivity, "LazyAdapter", image,
					columnWidth, columnWidth * 4 / 3);
			image.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openProduct(index);
				}
			});
		}
		return vi;
	}

	private void openProduct(int index) {
		Intent intent = new Intent(mActivity, ProductInfoActivity.class);
		Bundle b = new Bundle();
		b.putInt("position", index);
		b.putParcelableArrayList("productList", products);
		// The "type" extra comes from ProductListActivity's current filter when that is the host,
		// and otherwise from the "filter" extra the host was started with. With neither, no "type"
		// is put.
		Bundle extras = mActivity.getIntent().getExtras();
		if (mActivity instanceof ProductListActivity)
			b.putString("type", ((ProductListActivity) mActivity).getFilterUrl());
		else if (extras != null)
			b.putString("type", extras.getString("filter"));
		intent.putExtras(b);
		mActivity.startActivityForResult(intent, PRODUCT_INFO_ACTIVITY);
	}
}
