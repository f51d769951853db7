/*
 * Shows campaign banners in a list and opens a product list filtered to the tapped campaign.
 * getView reuses rows through a ViewHolder, loads each banner with ImageLoader, and tags the row
 * with its store and campaign IDs. The shared click listener reads those tags back and builds a
 * filter string and a product-list URL from AppConstants. startActivityWithType then starts
 * ProductListActivity with both values as the "url" and "filter" extras.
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

import java.util.ArrayList;

import org.seltatia.modasor.ProductListActivity;
import org.seltatia.modasor.R;
import org.seltatia.modasor.items.Campaigns;
import org.seltatia.modasor.utils.AppConstants;

public class CampaignListAdapter extends BaseAdapter {

	private Activity mActivity;
	private ArrayList<Campaigns> campaigns;
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;

	public CampaignListAdapter(Activity activity, ArrayList<Campaigns> campaigns) {
		mActivity = activity;
		this.campaigns = campaigns;
		inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(mActivity.getApplicationContext());
	}

	@Override
	public int getCount() {
		return campaigns.size();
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
		// A row is inflated only when no recycled view is offered; the holder stored in the
		// default tag spares findViewById on later binds.
		if (convertView == null) {

			vi = inflater.inflate(R.layout.campaign_list_item, null);

			holder = new ViewHolder();
			holder.image = (ImageView) vi.findViewById(R.id.image);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		
		// Resource ids serve as tag keys. The tags are rewritten on every bind because a recycled
		// row still carries the IDs of the position it last showed.
		vi.setTag(R.string.type_tag, campaigns.get(position).getStoreID());
		vi.setTag(R.string.type_tag_second, campaigns.get(position).getCampaignID());
		vi.setOnClickListener(clickListener);
		imageLoader.DisplayImage(campaigns.get(position).getImageLink(), mActivity, "FragmentCampaigns", holder.image, -1, -1);
		return vi;
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// For example, campaign 12 in store 3 gives CAMP_ID + "12&" + SHOP_ARR + "3".
			int storeId = (Integer) v.getTag(R.string.type_tag);
			int campaignId = (Integer) v.getTag(R.string.type_tag_second);
			String filterString = AppConstants.CAMP_ID + campaignId + "&" + AppConstants.SHOP_ARR + storeId;
			// The URL is the same for every campaign; only the filter string tells them apart.
			String url = AppConstants.SERVER_URL + AppConstants.GET_PRODUCTS + AppConstants.GET_COUNT + AppConstants.REQUEST_LIST_NUMBER;
			startActivityWithType(url, filterString);
		}
	};
	
	static class ViewHolder {
		ImageView image;
	}
	
	private void startActivityWithType(String url, String filterString){
		
		Intent intent = new Intent();
        intent.setClass(mActivity, ProductListActivity.class);
        Bundle b = new Bundle();
		b.putString("url", url);
		b.putString("filter", filterString);
		intent.putExtras(b);
        mActivity.startActivity(intent);
	}
}
