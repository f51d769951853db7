/*
 * Backs a checkbox-style list in which each row shows a name and a check image sized to one
 * twelfth of the screen width. Tapping a row flips the item's checked flag and its image together.
 * The row's position tag links a clicked view back to its CheckedListItem, and getView draws the
 * mark from the model, so recycled rows show the right state. The enabled flag passed to the
 * constructor dims every row to half opacity and disables it.
 */
package org.seltatia.modasor.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.seltatia.modasor.R;
import org.seltatia.modasor.items.CheckedListItem;

public class CheckedListAdapter extends BaseAdapter {

	private Activity mActivity;
	private ArrayList<CheckedListItem> items;
	private boolean enabled;
	private static LayoutInflater inflater = null;
	private int screenWidth = 0;
	

	public CheckedListAdapter(Activity activity, ArrayList<CheckedListItem> items, boolean enabled) {
		mActivity = activity;
		this.items = items;
		this.enabled = enabled;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// screenWidth must be measured before any getView call, because the check image size is
		// derived from it.
		getScreenDimensions();
	}

	@Override
	public int getCount() {
		return items!=null ? items.size() : 0;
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
		ViewHolder holder;
		if (convertView == null) {

			vi = inflater.inflate(R.layout.ctv_list_item, null);

			holder = new ViewHolder();
			holder.title = (TextView) vi.findViewById(R.id.title);
			holder.image = (ImageView) vi.findViewById(R.id.image);
			// The image is a square one twelfth of the screen width; on a screen 1080 px wide that
			// is 90 by 90 px.
			android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth/12, screenWidth/12);
			holder.image.setLayoutParams(params);
			// The cast requires the image's background to be a GradientDrawable; its fill is set
			// to transparent.
			GradientDrawable drawable = (GradientDrawable)holder.image.getBackground();
			drawable.setColor(Color.TRANSPARENT);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		vi.setOnClickListener(clickListener);
		// The position tag is reset on every bind, so a recycled row points at the item it now
		// shows.
		vi.setTag(R.string.type_tag, position);
		holder.title.setText(items.get(position).getName());
		setChecked(holder.image, items.get(position).getChecked());
		// Disabled rows take no clicks, so their items cannot be toggled; the 0.5 alpha shows that
		// state.
		if(!enabled){
			setAlpha(vi, 0.5f);
			vi.setEnabled(false);
		}else{
			setAlpha(vi, 1.0f);
			vi.setEnabled(true);
		}
		
		return vi;
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			
			int position = (Integer)v.getTag(R.string.type_tag);
			boolean checked = items.get(position).getChecked();
			// The holder comes from the default tag set in getView, which gives direct access to
			// this row's image.
			ViewHolder holder = (ViewHolder) v.getTag();
			// The image and the model are both updated here without notifyDataSetChanged; the
			// model change keeps the mark right after the row is recycled.
			setChecked(holder.image, !checked);
			
			items.get(position).setChecked(!checked);
	
		}
	};

	static class ViewHolder {
		TextView title;
		ImageView image;
	}
	
	/**
	 * Same fixed-opacity technique as in WebViewActivity: an instant animation held with
	 * fillAfter.
	 */
	private void setAlpha(View v, float value){
		AlphaAnimation alpha = new AlphaAnimation(value, value);
		alpha.setDuration(0); // Make animation instant
		alpha.setFillAfter(true); // Tell it to persist after the animation ends
		v.startAnimation(alpha);
	}
	
	private void getScreenDimensions() {
		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		System.out.println(" ====SCREEN WIDTH:"+screenWidth);
	}
	
	private void setChecked(ImageView image, boolean checked){
		if(image != null){
			if(checked){
				image.setImageResource(R.drawable.checked);
			}else{
				// A null drawable removes the check mark and leaves only the transparent
				// background.
				image.setImageDrawable(null);
			}
		}
	}
	
}
