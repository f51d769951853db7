/*
 * Binds CheckedListItem rows to the ctv_list_item layout and shows the check image only for
 * checked items. The enabled flag is fixed at construction and applies to every row at once,
 * through isEnabled, each view's enabled state and a zero-length alpha animation. Toggling is left
 * to the caller: it flips an item's checked value and lets the list redraw, so getView picks up
 * the change.
 */
package org.seltatia.modasor.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.seltatia.modasor.R;
import org.seltatia.modasor.items.CheckedListItem;

/**
 * Checked rows (ctv_list_item) for a list sorted by name. It sets no click listener: the list's
 * item listener toggles the rows. Rows are dimmed and disabled when the list is not enabled.
 */
public class AlphabeticListAdapter extends BaseAdapter {

	private ArrayList<CheckedListItem> items;
	private boolean enabled;
	private LayoutInflater inflater;

	public AlphabeticListAdapter(Activity activity, ArrayList<CheckedListItem> items, boolean enabled) {
		this.items = items;
		this.enabled = enabled;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list can be given to the adapter before its data
		// exists.
		return items != null ? items.size() : 0;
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
	public boolean isEnabled(int position) {
		return enabled;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null) {
			vi = inflater.inflate(R.layout.ctv_list_item, null);
			((GradientDrawable) vi.findViewById(R.id.image).getBackground()).setColor(Color.TRANSPARENT);
		}
		((TextView) vi.findViewById(R.id.title)).setText(items.get(position).getName());
		ImageView image = (ImageView) vi.findViewById(R.id.image);
		// A recycled row may still show the check of its previous item, so the image is cleared
		// explicitly for unchecked items.
		if (items.get(position).getChecked())
			image.setImageResource(R.drawable.checked);
		else
			image.setImageDrawable(null);

		// A zero-duration animation with fill-after holds the alpha at 0.5 when the list is
		// disabled and 1.0 otherwise, without touching the view's own alpha property.
		AlphaAnimation alpha = new AlphaAnimation(enabled ? 1.0f : 0.5f, enabled ? 1.0f : 0.5f);
		alpha.setDuration(0);
		alpha.setFillAfter(true);
		vi.startAnimation(alpha);
		vi.setEnabled(enabled);
		return vi;
	}
}
