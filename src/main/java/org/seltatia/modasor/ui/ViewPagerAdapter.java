/*
 * Keeps the pages as a list of ready-made views. instantiateItem attaches the view at a position
 * to the pager and destroyItem detaches it, with the view itself serving as the page key.
 */
package org.seltatia.modasor.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Shows the views it holds as the pager's pages, one view a page.
 */
public class ViewPagerAdapter extends PagerAdapter {

	private final ArrayList<View> views = new ArrayList<View>();

	public void addView(View view, int position) {
		// Inserts at the position and shifts later pages up by one; notifyDataSetChanged must
		// follow before the pager shows the change.
		views.add(position, view);
	}

	public View getView(int position) {
		return views.get(position);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		int index = views.indexOf(object);
		// A view still held reports its current index and a removed one reports POSITION_NONE, so
		// notifyDataSetChanged moves or drops pages to match.
		return index == -1 ? POSITION_NONE : index;
	}
}
