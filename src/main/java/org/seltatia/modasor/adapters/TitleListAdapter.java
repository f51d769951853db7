/*
 * Uses each string unchanged as its row text; without a filter override, rows get no click
 * listener of their own.
 */
package org.seltatia.modasor.adapters;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Rows of plain titles; the list's item listener handles taps.
 */
public class TitleListAdapter extends NameListAdapter<String> {

	public TitleListAdapter(Activity activity, ArrayList<String> titles) {
		super(activity, titles);
	}

	@Override
	String getName(String title) {
		return title;
	}
}
