/*
 * Supplies only the row text: getName returns the brand name, and the inherited null filter leaves
 * rows without click listeners of their own.
 */
package org.seltatia.modasor.adapters;

import android.app.Activity;

import java.util.ArrayList;

import org.seltatia.modasor.items.Brand;

/**
 * A row per brand; BrandCategoryActivity's item listener opens the brand's products.
 */
public class BrandCategoryListAdapter extends NameListAdapter<Brand> {

	public BrandCategoryListAdapter(Activity activity, ArrayList<Brand> brands) {
		super(activity, brands);
	}

	@Override
	String getName(Brand brand) {
		return brand.getBrandName();
	}
}
