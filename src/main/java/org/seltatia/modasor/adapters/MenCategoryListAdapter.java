package org.seltatia.modasor.adapters;

import android.app.Activity;

import java.util.ArrayList;

import org.seltatia.modasor.items.Men;
import org.seltatia.modasor.utils.AppConstants;

/**
 * A row per men's category; a tap opens its products for men (gender 1).
 */
public class MenCategoryListAdapter extends NameListAdapter<Men> {

	public MenCategoryListAdapter(Activity activity, ArrayList<Men> categories) {
		super(activity, categories);
	}

	@Override
	String getName(Men category) {
		return category.getName();
	}

	@Override
	String getFilter(Men category) {
		return AppConstants.CATEGORY_ARR + category.getId() + "&" + AppConstants.GET_GENDER + 1;
	}
}
