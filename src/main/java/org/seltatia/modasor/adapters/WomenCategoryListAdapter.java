/*
 * Labels each row with the category name and gives it a filter on its id with gender 0; for
 * example, id 3 gives "categoryArr=3&gender=0", which the base adapter opens on tap.
 */
package org.seltatia.modasor.adapters;

import android.app.Activity;

import java.util.ArrayList;

import org.seltatia.modasor.items.Women;
import org.seltatia.modasor.utils.AppConstants;

/**
 * A row per women's category; a tap opens its products for women (gender 0).
 */
public class WomenCategoryListAdapter extends NameListAdapter<Women> {

	public WomenCategoryListAdapter(Activity activity, ArrayList<Women> categories) {
		super(activity, categories);
	}

	@Override
	String getName(Women category) {
		return category.getName();
	}

	@Override
	String getFilter(Women category) {
		return AppConstants.CATEGORY_ARR + category.getId() + "&" + AppConstants.GET_GENDER + 0;
	}
}
