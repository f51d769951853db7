/*
 * Shows the user's favorite products. The ids saved as a JSON array in the default shared
 * preferences are joined into a comma list and sent to the server through HttpProcessor, with this
 * fragment as the callback. httpRequestFinished turns each entry of the reply into a Product. It
 * then appends them, on the UI thread, to the product list held by the SharedData singleton and
 * sets a new LazyAdapter over that list. The shared list is cleared before each request, on view
 * creation and whenever the fragment is shown again, so each load starts empty. With no saved ids,
 * the list is hidden and a "no items" layout is shown.
 */
package org.seltatia.modasor;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.seltatia.modasor.adapters.LazyAdapter;
import org.seltatia.modasor.items.Product;
import org.seltatia.modasor.utils.AppConstants;
import org.seltatia.modasor.utils.GATracker;
import org.seltatia.modasor.utils.SharedData;

public class FragmentFavorites extends Fragment implements HttpRequestInterface{	
	
	private LazyAdapter lazyAdapter;
	/**
	 * Replaced by the array length only on a Success reply. Otherwise the earlier value, 60 at
	 * first, is still handed to SharedData.
	 */
	public int totalProductCount = 60;
	private TextView totalProductText;
	private int screenWidth;
	private int columnWidth;
	private ListView lv;
	private boolean mLoadMore = true;
	private String requestUrl;
	private SharedPreferences mPrefs;
	private LinearLayout noFavoritesLayout;
	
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_favorites, container, false);
		// The tab bar stays hidden while this fragment is on screen.
		ModasorActivity.getInstance().mTabHost.getTabWidget().setVisibility(View.GONE);
			
		// Must be set before loadFavorites below, which reads its favorites from mPrefs.
		mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		requestUrl = loadFavorites();

		totalProductText = (TextView)fragmentView.findViewById(R.id.total_products);
			 	
		getScreenDimensions();
		// A third of the screen width, for example 1080 px gives 360, passed to LazyAdapter when
		// it is built.
		columnWidth = (int)(screenWidth / 3.00);	    
		lv = (ListView) fragmentView.findViewById(R.id.list);	
		noFavoritesLayout  = (LinearLayout)fragmentView.findViewById(R.id.no_items_found);
	    	      
	    // Emptied before the request so the reply's products are not appended to a previous load.
	    SharedData.getInstance().getProductList().clear();
	    makeHttpRequestWithParams(requestUrl, 0, true);
	    
		return fragmentView;
	}	
	
	/**
	 * A non-null, non-empty id list leads to a request and shows the list. Otherwise no request is
	 * made and the empty-state layout is shown. lv and noFavoritesLayout must already be found,
	 * which onCreateView does before calling this. The request type passed is null, and
	 * httpRequestFinished here does not branch on it.
	 */
	private void makeHttpRequestWithParams(String productIds, int startLoc, boolean showDialog){
		
		if(productIds != null && productIds != ""){
			
			
			String url = AppConstants.SERVER_URL + AppConstants.GET_MULTI_PRODUCTS + productIds;		
			String urlWithStart = url + "&" + AppConstants.START_LOC + startLoc;
			
			System.out.println(" ===MAKE REQUEST - 1(URL):" + urlWithStart);
			
			HttpProcessor.getInstance(this).sendHttpRequest(getActivity(), url, showDialog, null, "-1");
			
			lv.setVisibility(View.VISIBLE);
			noFavoritesLayout.setVisibility(View.GONE);
		}
		else{
			
			lv.setVisibility(View.GONE);
			noFavoritesLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Joins the saved ids with commas, for example [12,40,7] becomes "12,40,7". A missing key
	 * reads as "[]" and gives "", which makeHttpRequestWithParams treats as no favorites. If
	 * parsing throws, the ids joined before the failure are returned.
	 */
	private String loadFavorites(){
		
		String result = "";
		
    	try {
			JSONArray jsonArray = new JSONArray( mPrefs.getString(getString(R.string.favorites_json_array_key),"[]"));	
			for(int i = 0; i<jsonArray.length(); i++){	
				result += jsonArray.getInt(i); 
				// No comma after the last id, so the list never ends in a separator.
				if(i != jsonArray.length() - 1)
					result += ",";
				
			}	
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return result;
	}
	
	private void getScreenDimensions(){
		
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		screenWidth = metrics.widthPixels;	
	}

	/**
	 * Expects results.result to hold a status string. On "Success", results.message is the product
	 * array. On "Failure", results.message is text shown in a toast. Without a product array the
	 * method returns after storing the count, so the screen is not updated.
	 */
	@Override
	public void httpRequestFinished(String requestType, String infoPos,JSONObject result) {
		
		if(result != null){	
			
			JSONArray jsonArrayProducts = null;	
			JSONObject jsonObj = null;			
			final ArrayList<Product> products = new ArrayList<Product>();
			String formatText;
			
			try {
				
				JSONObject jsonResults = result.getJSONObject("results");
				String resultInner = jsonResults.getString("result");
				
				if(resultInner.contains("Success")){
					
					jsonArrayProducts = jsonResults.getJSONArray("message");		
					totalProductCount =  jsonArrayProducts.length();	
					
				}else if(resultInner.contains("Failure")){

					final String message = jsonResults.getString("message");	
					getActivity().runOnUiThread(new Runnable(){
						
						public void run() {
							Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
						}
					});				
				}
				
			// Built before the early return below, but shown only when products arrived.
			formatText = String.format(getString(R.string.products_found), totalProductCount);
				
			SharedData.getInstance().setTotalProductCount(totalProductCount);
				
			if(jsonArrayProducts == null)
				return;
				
	        int productsLength = jsonArrayProducts.length();
	        int productRows;
	        
	        // Row count is length divided by 3, rounded up. For example, 7 products give 3 rows
	        // and indices 0 to 8. Indices 7 and 8 throw in getJSONObject and are skipped by the
	        // empty catch, as is any entry with a missing field or an unparseable price.
	        if(productsLength % 3 == 0){
	        	
	        	productRows = productsLength / 3;
	        }
	        else{
	        	
	        	productRows = productsLength / 3 + 1;
	        }
	      
	        for(int i = 0; i < productRows; i++)
	        {
		       	for(int j = 0; j < 3; j++){
		       		
		       		try{
		       			
		       			// Row i, column j maps to array index i * 3 + j.
		       			jsonObj = jsonArrayProducts.getJSONObject(i * 3 + j);
		    			jsonObj = jsonObj.getJSONObject("product");
		       
		    	        int id = jsonObj.getInt("id");
		    	        
		    	        String name = jsonObj.getString("name"); 
		    	        
		    	        // Prices arrive as strings. A NumberFormatException lands in the inner
		    	        // catch and drops only this product.
		    	        double nprice = Double.parseDouble(jsonObj.getString("nprice"));
		    	        
		    	        double bprice = Double.parseDouble(jsonObj.getString("bprice"));
		    	                 						
						String productURL = jsonObj.getString("urunURL");		
										
						String trud = jsonObj.getString("trud");
						
						// Reduce the shop link to the name between "www." and the next dot
						try{
								      
								Uri trudUrl = Uri.parse(trud);								
								
								if(trudUrl != null)
								{
									// A link with a scheme has its shop in the host; a bare "www.shop.com"
									// parses as a path.
									trud = trudUrl.getHost() != null ? trudUrl.getHost() : trudUrl.getPath();
									
									int ind = trud.indexOf("www.");
									
									if(ind > -1){
										trud = trud.substring(ind + 4);
									
										ind = trud.indexOf(".");
									
										if(ind > -1)
											trud = trud.substring(0, ind);
									}
								}
								
						} catch (Exception e) {
					      e.printStackTrace();
					    }
						
					    // Capitalizes the first letter, so "example" becomes "Example". An empty
					    // value throws here, and the product is dropped by the catch below.
					    String trudName = trud.substring(0,1).toUpperCase() + trud.substring(1);		
	
						String brandName = jsonObj.getString("brand_name");			
	
						String smallImgUrl = jsonObj.getString("imageAddressTH");		
						String bigImgUrl = jsonObj.getString("resimServerAdresi");		
						String description = jsonObj.getString("aciklama"); 
						String slug = jsonObj.getString("slug");	
					
						Product product = new Product(id, name, nprice, bprice, productURL, 
								trudName, brandName, smallImgUrl, bigImgUrl, description, slug);
						
						products.add(product);
		       			
		       		}
		       		catch(Exception e){

		       		}
					
		            } 	     		           	
		        }	
	        
	        // The products join the shared list on the UI thread, and the adapter is rebuilt over it
	        // on every response.
	        getActivity().runOnUiThread(new Runnable(){

				public void run() {                         	
						SharedData.getInstance().getProductList().addAll(products);
						totalProductText.setText(formatText);
		            	lazyAdapter = new LazyAdapter(getActivity(), columnWidth, SharedData.getInstance().getProductList());
		        	    lv.setAdapter(lazyAdapter);
		        	    mLoadMore = true;
		            }	             		            	
				});			       
			}
				catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
	 		}
		}	
	
	/**
	 * Favorites may change while this fragment is hidden, so on being shown again it re-reads the
	 * preferences and reloads.
	 */
	public void onHiddenChanged( boolean hidden ) {
    	
	if(hidden == false){

			// Clearing and notifying removes the old items at once. The reply then refills the
			// same list instead of extending it.
			SharedData.getInstance().getProductList().clear();
			// The list view still holds the adapter over the shared list.
			if(lazyAdapter != null)
				lazyAdapter.notifyDataSetChanged();
			ModasorActivity.getInstance().mTabHost.getTabWidget().setVisibility(View.GONE);
			mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			makeHttpRequestWithParams(loadFavorites(), 0, true);	
		       	
	     	} 	
	    }
}
