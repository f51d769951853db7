/*
 * Home screen: a header view and a paged list of feed boxes fetched from the server, plus four
 * shortcut views that each open ProductListActivity with their own filter tag. onCreateView builds
 * the adapter over modafeedBoxList, installs the scroll listener and requests page 0.
 * httpRequestFinished appends each page's boxes on the UI thread. mLoadMore gates paging: it is
 * cleared when a page is requested and set again only when a full page of 12 arrives, so a shorter
 * page ends paging. The static instance set in onCreate lets outside code reach this fragment, for
 * example to call connectivityChanged.
 */
package org.seltatia.modasor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.seltatia.modasor.adapters.ModafeedBoxAdapter;
import org.seltatia.modasor.items.ModafeedBox;
import org.seltatia.modasor.utils.AppConstants;
import org.seltatia.modasor.utils.GATracker;

public class FragmentMain extends Fragment implements HttpRequestInterface{

	/**
	 * Set in onCreate. getInstance throws until that has happened.
	 */
	private static FragmentMain instance;
	private static final int SWIPE_MIN_DISTANCE = 70;
	private static final int SWIPE_THRESHOLD_VELOCITY = 120;

	private GestureDetector gestureDetector;
	private ArrayList<ModafeedBox> modafeedBoxList = new ArrayList<ModafeedBox>();
	
	private ModafeedBoxAdapter modafeedAdapter;
	
	private View fragmentView;
	private ListView lv;
	private LinearLayout topView;
	private ImageView defaultFlipperView;
	private LinearLayout comesTodayView;
	private LinearLayout topSellerView;
	private LinearLayout mostDiscountedView;
	private LinearLayout mostLikedView;
	private int screenWidth;	
	/**
	 * Request kinds chosen in makeHttpRequestWithParams.
	 */
	private final int MODAFEED_REQUEST = 0;
	private final int CAROUSEL_REQUEST = 1;
	private int flipperLayoutHeight=0;
	private int viewFlipperChildCount = 0;
	private boolean mLoadMore = true;
	private boolean connectionEstablished = true;
	
	/**
	 * Throws a RuntimeException if called before any FragmentMain has run onCreate.
	 */
	public static final FragmentMain getInstance() {
		if(instance == null) { 
			
				throw new RuntimeException("ModasorActivity not instantiated yet");	
	}
		return instance;
	}
			
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		instance=this;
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
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.fragment_main, container, false);
		
		// Inflated without a parent because it is attached to the list as a header below.
		topView = (LinearLayout)inflater.inflate(R.layout.fragment_main_top_new,null);		
		getScreenDimensions();
		
		defaultFlipperView=new ImageView(ModasorActivity.getInstance().getApplicationContext());
		int height = (int) (screenWidth / 2.91);
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				  RelativeLayout.LayoutParams.MATCH_PARENT, height);	
		defaultFlipperView.setBackgroundColor(Color.BLACK);
		
		lv = (ListView)fragmentView.findViewById(R.id.list);
		
		// onCreateView runs on the UI thread, where runOnUiThread runs the action at once. The
		// header is therefore added before setAdapter below.
		getActivity().runOnUiThread(new Runnable() {
		    public void run() {
				lv.addHeaderView(topView);
		    }
		});

		// 30% of the screen width, for example 1080 px gives 324, passed to the adapter.
		int size=(int) (0.30*screenWidth);
		modafeedAdapter=new ModafeedBoxAdapter(getActivity(), modafeedBoxList, size);
		lv.setAdapter(modafeedAdapter);			
			
		setListeners();
		// An offline start is recorded so that connectivityChanged reloads once the network
		// returns. The first request is still sent.
		if(!checkConnection())
		{
			connectionEstablished=false;
		}
		makeHttpRequestWithParams(MODAFEED_REQUEST,0);

		comesTodayView=(LinearLayout)fragmentView.findViewById(R.id.comes_today);
		comesTodayView.setOnClickListener(clickListener);
		// Each shortcut keeps its filter string in its tag, which clickListener reads back.
		comesTodayView.setTag(AppConstants.CAME_TODAY);

		topSellerView=(LinearLayout)fragmentView.findViewById(R.id.top_sellers);
		topSellerView.setOnClickListener(clickListener);
		topSellerView.setTag(AppConstants.SORT_ORDER+"5");

		mostDiscountedView=(LinearLayout)fragmentView.findViewById(R.id.most_discounted);
		mostDiscountedView.setOnClickListener(clickListener);
		// Discount and sort order are joined with "&" as two query parts in one filter.
		mostDiscountedView.setTag(AppConstants.DISCOUNT+"&"+AppConstants.SORT_ORDER+"4");

		mostLikedView=(LinearLayout)fragmentView.findViewById(R.id.most_liked);
		mostLikedView.setOnClickListener(clickListener);
		mostLikedView.setTag(AppConstants.SORT_ORDER+"0");
		return fragmentView;
	}	
	
	/**
	 * The feed request appends startPos as the page number. The carousel request ignores startPos.
	 * The tag string is matched in httpRequestFinished to tell replies apart.
	 */
	private void makeHttpRequestWithParams(int type,int startPos)
	{
		String url;
		switch(type)
		{
			case MODAFEED_REQUEST:
				url=AppConstants.SERVER_URL+AppConstants.GET_MODAFEED_BOXES+startPos;
				System.out.println("===MAIN FRAGMENT URL:"+url);
				HttpProcessor.getInstance(this).sendHttpRequest(getActivity(), url, false, "ModaFeedBoxes", "-1");
			break;			
			case CAROUSEL_REQUEST:
				url=AppConstants.SERVER_URL+AppConstants.GET_CAROUSEL;
				System.out.println("===MAIN FRAGMENT URL:"+url);
				HttpProcessor.getInstance(this).sendHttpRequest(getActivity(), url, false, "CarouselBoxes", "-1");
			break;
			default:
			break;
		}
	}
	
	private void setListeners()
	{
		lv.setOnScrollListener( new AbsListView.OnScrollListener() {
			
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem, 
						int visibleItemCount, int totalItemCount) {			
				
				// Fetch the next page of 12 boxes once 60% of the list has been scrolled
				boolean loadMore = firstVisibleItem +visibleItemCount >= (int)((totalItemCount-1)*0.60);
				// totalItemCount includes the header, so totalItemCount-1 counts boxes. With 12
				// boxes, the threshold is (int)(12*0.60) = 7. Paging also needs more boxes than
				// are visible, so a list that fits on screen does not page.
				if(loadMore && totalItemCount>1 && visibleItemCount<totalItemCount-1 && mLoadMore){
					// Cleared before sending so further scroll events cannot request the same page
					// again until a reply re-enables it.
					mLoadMore = false;
					// Page index is boxes loaded divided by 12, for example 24 boxes request page
					// 2. This assumes every earlier page held 12.
					makeHttpRequestWithParams(MODAFEED_REQUEST,((totalItemCount-1)/12));
				}
			}
		});	
	}
	
	/**
	 * Every shortcut opens the same product-list URL. They differ only in the filter passed along.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {	
	
		public void onClick(View v) {
			
			String filterString=v.getTag().toString();
			
			String url= AppConstants.SERVER_URL+AppConstants.GET_PRODUCTS+ 
						AppConstants.GET_COUNT + AppConstants.REQUEST_LIST_NUMBER;
						
			startActivityWithType(url,filterString);
		}
	};
	
	/**
	 * ProductListActivity receives the URL and filter as the extras "url" and "filter".
	 */
	private void startActivityWithType(String url,String filterString)
	{
		Intent intent = new Intent();
		intent.setClass(ModasorActivity.getInstance(), ProductListActivity.class);
		Bundle extras=new Bundle();
		extras.putString("url",url);
		extras.putString("filter",filterString);
		intent.putExtras(extras);
		startActivity(intent);				
	}

	@Override
	public void httpRequestFinished(String requestType, String infoPos,
			JSONObject result) {
		// Only feed-box replies are parsed. Other tags or a null result are ignored.
		if(requestType!=null&&result!=null)
		{
		  if(requestType.equals("ModaFeedBoxes"))
		  {				
			try {
				// Expects "results" to be an array whose items each hold a "box" object.
				JSONArray json=result.getJSONArray("results");
					final ArrayList<ModafeedBox> boxes=new ArrayList<ModafeedBox>();
					for(int i=0;i<json.length();i++)
					{
						JSONObject box=json.getJSONObject(i).getJSONObject("box");
						// Removing "amp;" turns an escaped "&amp;" into "&".
						String imageUrl=box.getString("imageURL").replace("amp;","");
						String title=box.getString("title").replace("amp;","");
						String desc=box.getString("description").replace("amp;","");
						String params=box.getString("params").replace("amp;","");
						String linkUrl=box.getString("linkURL").replace("amp;","");
						// Spaces in the image URL are escaped as %20.
						imageUrl=imageUrl.replace(" ", "%20");
						ModafeedBox modafeedBox=new ModafeedBox(imageUrl, linkUrl,params,title,desc);
						boxes.add(modafeedBox);
					}
					
					// Boxes go into the list the adapter already holds, on the UI thread, so
					// notifying it is enough to show them.
					if(json.length() != 0){
						
					    getActivity().runOnUiThread(new Runnable(){	
					    	public void run() { 
					    	    modafeedBoxList.addAll(boxes);
					    	    modafeedAdapter.notifyDataSetChanged();
					    	    // A full page of 12 means more may follow. A shorter page leaves
					    	    // mLoadMore false, so no further pages are requested.
					    	    if(json.length() == 12){
					    	    	mLoadMore = true;
					    	    } 
					    	}
					    });		            	
					}		
			} catch (JSONException e) {
				e.printStackTrace();
			}
		  }
		}
	}
	
    /**
     * Online only when an active network exists and is both connected and available.
     */
    private boolean checkConnection() {

        ConnectivityManager conMgr = (ConnectivityManager) ModasorActivity.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        
        if (activeNetwork != null) {
            if (activeNetwork.isConnected() && activeNetwork.isAvailable())
                return true;
        }
        return false;
    }
    
    public void connectivityChanged(NetworkInfo eventInfo)
    {
        // Acts only on a CONNECTED event after an offline start, and only once, since
        // connectionEstablished is set true first. It then requests the carousel and feed page 0.
        if (eventInfo.getState() == NetworkInfo.State.CONNECTED) 
        {
        	if(!connectionEstablished)
        	{
        		connectionEstablished=true;
        		makeHttpRequestWithParams(CAROUSEL_REQUEST, -1);
        		makeHttpRequestWithParams(MODAFEED_REQUEST, 0);
        	}
        }        
    }
    
    @Override
    public void onDestroyView()
    {
    	super.onDestroyView();
    }
    
    /**
     * Stores the display width in pixels, which sizes the header and the feed boxes.
     */
    private void getScreenDimensions(){
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    screenWidth = metrics.widthPixels;	
	}
}
