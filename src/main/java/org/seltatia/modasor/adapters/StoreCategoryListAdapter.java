/*
 * Labels each row with the store's trud and gives it a "shopArr=" filter on the store id; id 12
 * gives "shopArr=12", which the base adapter opens on tap.
 */
package org.seltatia.modasor.adapters;

import android.app.Activity;

import java.util.ArrayList;

import org.seltatia.modasor.items.Store;
import org.seltatia.modasor.utils.AppConstants;

/**
 * A row per store; a tap opens the store's products.
 */
public class StoreCategoryListAdapter extends NameListAdapter<Store> {

	public StoreCategoryListAdapter(Activity activity, ArrayList<Store> stores) {
		super(activity, stores);
	}

	@Override
	String getName(Store store) {
		return store.getTrud();
	}

	@Override
	String getFilter(Store store) {
		return AppConstants.SHOP_ARR + store.getId();
	}
}
