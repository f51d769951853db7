package org.seltatia.modasor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.seltatia.modasor.adapters.CampaignListAdapter;
import org.seltatia.modasor.items.CampaignStores;
import org.seltatia.modasor.items.Campaigns;
import org.seltatia.modasor.utils.AppConstants;
import org.seltatia.modasor.utils.GATracker;

/**
 * Lists campaigns that still have items (count > 0) and lets the user filter them by store.
 */
public class FragmentCampaigns extends Fragment implements HttpRequestInterface{

	private ListView lv;
	private CampaignListAdapter adapter;
	/**
	 * campaignList holds every available campaign. mFilteredCampaignList is what the list view
	 * shows. The three store lists hold one entry per distinct storeID, in first-seen order.
	 */
	private ArrayList<Campaigns> campaignList = new ArrayList<Campaigns>();
	private ArrayList<Campaigns> mFilteredCampaignList = new ArrayList<Campaigns>();
	private ArrayList<Integer> mStoreIDList = new ArrayList<Integer>();
	private ArrayList<String> mStoreNameList = new ArrayList<String>();
	private ArrayList<CampaignStores> mCampaignStoreList = new ArrayList<CampaignStores>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GATracker.getGaTrackerSeltatia().set(Fields.SCREEN_NAME, getClass().getSimpleName());
		GATracker.getGaTrackerModasor().set(Fields.SCREEN_NAME, getClass().getSimpleName());
	}
	
	@Override
    public void onStart() {
        super.onStart();
        GATracker.getGaTrackerSeltatia().send(MapBuilder.createAppView().build());
        GATracker.getGaTrackerModasor().send(MapBuilder.createAppView().build());
    }

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View fragmentView = inflater.inflate(R.layout.fragment_campaigns, container, false);
		ModasorActivity.getInstance().mTabHost.getTabWidget().setVisibility(View.GONE);
		lv = (ListView) fragmentView.findViewById(R.id.list);
		ImageView filterBtn = (ImageView) fragmentView.findViewById(R.id.filter_campaigns);
		filterBtn.setOnClickListener(myClickListener);
		
		makeHttpRequestWithParams();

		return fragmentView;

	}
	
	private void makeHttpRequestWithParams() {
        String url = AppConstants.SERVER_URL + AppConstants.GET_CAMPAIGNS;
        System.out.println("===MAIN FRAGMENT URL:" + url);
        // The callback ignores the "-1" info position.
        HttpProcessor.getInstance(FragmentCampaigns.this).sendHttpRequest(getActivity(), url, true, null, "-1");
	}
	
	/**
	 * Callback which is called when http request finishes and returns json
	 * object. Parses the campaigns, fills the store lists and updates the
	 * listview
	 * 
	 * @param requestType
	 *            The type of the request which was send earlier
	 * @param infoPos
	 *            Not used -> set to -1
	 * @param result
	 *            The JSON returned as a JSON object
	 */
	@Override
	public void httpRequestFinished(String requestType,String infoPos, JSONObject result) {

		// A null result leaves the current lists and the list view as they are.
		if (result == null) { /* There is an exception from server */

		} else {
			try {
				JSONArray jsonResults = result.getJSONArray("results");
				// Every list is rebuilt from each response, so a repeated request does not
				// duplicate entries. A JSONException partway through leaves them partly filled and
				// skips updateUI.
				campaignList.clear();
				mFilteredCampaignList.clear();
				mStoreIDList.clear();
				mStoreNameList.clear();

				mCampaignStoreList.clear();
				
				for (int i = 0; i < jsonResults.length(); i++) {
					JSONObject innerJsonObj = jsonResults.getJSONObject(i);
					JSONObject campaignObj = innerJsonObj.getJSONObject("campaign");
					int storeID = campaignObj.getInt("storeID");
					int campaignID = campaignObj.getInt("campaignID");
					int count = campaignObj.getInt("count");
					String imageLink = campaignObj.getString("imageLink");
					String storeName = campaignObj.getString("storeName");
					String campaignName = campaignObj.getString("campaignName");
					
					// Spaces are encoded so the link is a valid URL, e.g. "new shoes.jpg" becomes
					// "new%20shoes.jpg".
					imageLink = imageLink.replace(" ", "%20");

					// Campaigns with a count of zero or less are dropped and never reach the store
					// filter.
					if (count > 0) { /* Show only available campaigns */
						// The storeName field is treated as a URL and reduced to a short name, or kept
						// as it is when it has no "www." form.
						Campaigns campaign = new Campaigns(storeID, campaignID, getStoreName(storeName), campaignName, imageLink, count);
						campaignList.add(campaign);
						mFilteredCampaignList.add(campaign);
					}
				}
				
				// Stores are deduplicated by storeID, and the name comes from the first campaign
				// seen. Every store starts checked, so the first list shows all campaigns.
				for (int i = 0; i < campaignList.size(); i++) {
					if (!mStoreIDList.contains(campaignList.get(i).getStoreID())) {
						
						int storeID = campaignList.get(i).getStoreID();
						String storeName = campaignList.get(i).getStoreName();

						mStoreIDList.add(storeID);
						mStoreNameList.add(storeName);
						
						CampaignStores stores = new CampaignStores(storeID, storeName, true);
						mCampaignStoreList.add(stores);
					}
				}

				updateUI();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Gets the store name of the campaign / product
	 * 
	 * @param url
	 *            The url from which to parse the store name ( Ex.
	 *            http://www.store.com/something..)
	 * @return Returns the capitalized store name if (url contains www.
	 *         and .(dot) as prefix and postfix respectively) , the url itself otherwise.
	 */
	private String getStoreName(String url) {
		int ind = url.indexOf("www.");
		if (ind > -1) {
			String value = url.substring(ind + "www.".length());
			ind = value.indexOf(".");
			if (ind > -1) {
				value = value.substring(0, ind);
				return value.substring(0, 1).toUpperCase() + value.substring(1);
			}
		}
		return url;
	}
	
	/** Method which handles the onclick listener callbacks to fragment elements **/
	private View.OnClickListener myClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			AlertDialog.Builder builder;
			// Theme_DeviceDefault exists only from API 14.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog));
			}else{
				builder= new AlertDialog.Builder(getActivity());
			}
			
			String[] storeNames = new String[mCampaignStoreList.size()];
			// Dialog toggles change only this copy. Only OK writes them back to the stores, so
			// Cancel discards them.
			final boolean[] checks = new boolean[mCampaignStoreList.size()] ;
			
			for (int i = 0; i < mCampaignStoreList.size(); i++) {
				storeNames[i] = mCampaignStoreList.get(i).getStoreName();
				checks[i] = mCampaignStoreList.get(i).getChecked();
			}
			
			builder.setTitle(R.string.pick_campaign_store_title)
				       .setMultiChoiceItems(storeNames, checks,
				               new DialogInterface.OnMultiChoiceClickListener() {
				           @Override
							public void onClick(DialogInterface dialog, int which,
				                   boolean isChecked) {
				        	   checks[which] = isChecked;
				        	   
				           }
				       })
				       .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				               // Store the picked stores and filter the campaigns by them
				               for (int i = 0; i < mCampaignStoreList.size(); i++) {
				            	   mCampaignStoreList.get(i).setChecked(checks[i]);
								}
				               
				               mFilteredCampaignList.clear();
				               
				               // The filtered list keeps the order of campaignList. Store IDs are
				               // unique, so each campaign is added at most once. Unchecking every
				               // store gives an empty list.
				               for (int j = 0; j < campaignList.size(); j++) {
				            	   for (int j2 = 0; j2 < mCampaignStoreList.size(); j2++) {
					            	   if(mCampaignStoreList.get(j2).getChecked()){
					            		   if(mCampaignStoreList.get(j2).getStoreID() == campaignList.get(j).getStoreID()){
					            			   mFilteredCampaignList.add(campaignList.get(j));
					            		   }
					            	   }
				            	   }
				               }
				               updateUI();
				           }
				       })
				       .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {}
				       });
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	};
	
	@Override
	public void onHiddenChanged(boolean hidden){
		if(! hidden){
			ModasorActivity.getInstance().mTabHost.getTabWidget().setVisibility(View.GONE);
			// Fetch again only when nothing is stored. This includes a response in which no
			// campaign had a positive count.
			if(campaignList.size() == 0){
				makeHttpRequestWithParams();
			}
		}
	}
	
	/** Method which updates the listview data **/
	private void updateUI() {

		// A new adapter is built over a copy of the filtered list, so a later response that refills
		// the list on the HTTP callback's thread does not change the rows shown. This runs on the
		// UI thread because updateUI is called from the HTTP callback.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				adapter = new CampaignListAdapter(getActivity(),new ArrayList<Campaigns>(mFilteredCampaignList));
				lv.setAdapter(adapter);
			}
		});
	}
}
