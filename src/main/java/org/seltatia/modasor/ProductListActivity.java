/*
 * Shows a scrolling product grid of three products per row, loaded page by page from a server,
 * with a banner and a filter screen. onCreate builds the request URL from the intent's "url" and
 * optional "filter" extras and sends it through HttpProcessor. Replies arrive in
 * httpRequestFinished: a null request type means a product page and any other type means the
 * banner. Parsed products are appended to the product list in SharedData, then copied into the
 * adapter's list on the UI thread. Scrolling asks for the next offset, and a result from the
 * filter screen rebuilds the query and reloads from offset 0.
 */
package org.seltatia.modasor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.seltatia.modasor.adapters.LazyAdapter;
import org.seltatia.modasor.items.CheckedListItem;
import org.seltatia.modasor.items.Filter;
import org.seltatia.modasor.items.Product;
import org.seltatia.modasor.utils.AppConstants;
import org.seltatia.modasor.utils.GATracker;
import org.seltatia.modasor.utils.SharedData;

public class ProductListActivity extends Activity implements HttpRequestInterface {
	/**
	 * Set in onCreate and cleared in onDestroy; getInstance throws while it is null, and both
	 * request helpers pass it to HttpProcessor.
	 */
	static ProductListActivity instance = null;
	private ListView lv;

	private String requestUrl;
	private String mainRequestUrl;
	private Filter mainFilter;
	private Filter baseFilter;
	private ArrayList<CheckedListItem> brandList = new ArrayList<CheckedListItem>();
	private ArrayList<CheckedListItem> storeList = new ArrayList<CheckedListItem>();
	private ArrayList<CheckedListItem> categoryList = new ArrayList<CheckedListItem>();
	private double minPrice;
	private double maxPrice;
	private LazyAdapter lazyAdapter;
	private ArrayList<Product> mProductList = new ArrayList<Product>();
	/**
	 * Stops duplicate page requests: the scroll listener sets it to false when it asks for a page,
	 * and only the UI update after a reply sets it back to true.
	 */
	private boolean mLoadMore = true;
	/**
	 * Both request codes are handled the same way in onActivityResult.
	 */
	final private int MAIN_FILTER_ACTIVITY = 0;
	final private int PRODUCT_INFO_ACTIVITY = 1;
	private TextView totalProductText;

	/**
	 * Taken from the "stats" block of each product reply; while it is 0 the scroll listener never
	 * asks for another page.
	 */
	private int mTotalProduct = 0;
	/**
	 * Holds the intent's filter string at first, then the string rebuilt by createFilterString
	 * after each filter result.
	 */
	private String filterUrl;
	private ImageView bannerImage;
	private String bannerLink;
	private int screenWidth;
	private int columnWidth;

	public final static ProductListActivity getInstance() {
		if (instance == null) {
			throw new RuntimeException("ProductListActivity not instantiated yet");
		}
		return instance;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_products_images_list);

		GATracker.getGaTrackerSeltatia().set(Fields.SCREEN_NAME, getClass().getSimpleName());
		
		GATracker.getGaTrackerModasor().set(Fields.SCREEN_NAME, getClass().getSimpleName());

		instance = this;
		// The shared list collects products across pages, so it is emptied here to make a new
		// screen start with no leftovers.
		SharedData.getInstance().getProductList().clear();
		
		// Get filter URL, if there is any
		filterUrl = getIntent().getExtras().getString("filter");
		System.out.println("FILTER URL -1 :"+filterUrl);
		// Both extras are read from getExtras() without a null check, so the starting intent must
		// carry a bundle.
		mainRequestUrl = getIntent().getExtras().getString("url");

		
		// The base filter reflects only the filter string the screen was opened with; it is sent
		// to the filter screen so that screen can compare against it.
		baseFilter = new Filter();
		if (filterUrl != null) {
			parseFilterFromUrl(filterUrl, baseFilter);
		}
		// mainFilter is the same object as baseFilter until onActivityResult replaces it with the
		// parcel the filter screen returns.
		mainFilter = baseFilter;
		requestUrl = mainRequestUrl;
		if(filterUrl!=null)
			requestUrl += "&" + filterUrl;

		// Set banner identifiers
		bannerImage = (ImageView) findViewById(R.id.banner_image);
		totalProductText = (TextView) findViewById(R.id.total_products);

		getScreenDimensions();
		// Each of the three columns gets a third of the screen width; for example, 1080 pixels
		// gives 360.
		columnWidth = (int)(screenWidth/3.0);
		
		lv = (ListView) findViewById(R.id.list);

		// A null request type sends the reply to the product branch of httpRequestFinished. Offset
		// 0 loads the first page, and the status display is shown.
		makeHttpRequestWithParams(requestUrl, 0, true,null);

		// Filling adapter list
		fillProductList();

		// The adapter keeps mProductList itself, so fillProductList refills that same object in
		// place and notifyDataSetChanged is enough to show new rows.
		lazyAdapter = new LazyAdapter(ProductListActivity.instance, columnWidth, mProductList);
		lv.setAdapter(lazyAdapter);

		String bannerUrl = AppConstants.SERVER_URL + AppConstants.GET_BANNER;
		// Any non-null request type, here "banner", routes the reply to the banner branch of
		// httpRequestFinished.
		makeHttpRequestWithoutParams(bannerUrl, "banner");


		// Load the next page once the list is scrolled far enough.
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Each list row holds three products.
				boolean loadMore = firstVisibleItem + visibleItemCount >= (int) (0.6 * totalItemCount);
				// totalItemCount counts rows. With 10 rows the threshold is (int) 6.0 = 6, so a
				// request starts once the first visible row plus the visible count reaches 6.
				if (loadMore && totalItemCount > 0 && visibleItemCount < totalItemCount && mLoadMore) {
					mLoadMore = false;
					// The next offset is rows times three. With 10 rows it is 30, and it is only
					// requested while 30 is below the server's product total.
					if(mTotalProduct > 0 && totalItemCount * 3 < mTotalProduct )
						makeHttpRequestWithParams(requestUrl, totalItemCount * 3, false,null);
				}
			}
		});
	}

	/**
	 * Copies the shared list element by element into the adapter's list. Clearing and refilling
	 * keeps the same list object that the adapter holds.
	 */
	private void fillProductList() {
		mProductList.clear();
		
		for(int i=0; i < SharedData.getInstance().getProductList().size(); i++)
			mProductList.add(SharedData.getInstance().getProductList().get(i));
		
	}

	@Override
	public void onStart() {
		super.onStart();
		GATracker.getGaTrackerSeltatia().send(MapBuilder.createAppView().build());
		GATracker.getGaTrackerModasor().send(MapBuilder.createAppView().build());

	}

	/**
	 * Opens the filter screen each time the system prepares the options menu, so the menu key
	 * works as a filter button.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		startFilterActivity();
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * bannerLink is only set after a banner reply has been parsed.
	 */
	public void onBannerPressed(View v) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(bannerLink));
		startActivity(i);
	}
	
	public void onDestroy(){
		super.onDestroy();
		instance = null;
		System.gc();
	}

	/**
	 * The returned "filter" parcel becomes mainFilter. The shared list is cleared and the rebuilt
	 * query is loaded from offset 0. mProductList keeps its old rows until that reply calls
	 * fillProductList.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == MAIN_FILTER_ACTIVITY || requestCode == PRODUCT_INFO_ACTIVITY ) {
			if (resultCode == Activity.RESULT_OK) {
				mainFilter = data.getExtras().getParcelable("filter");
				SharedData.getInstance().getProductList().clear();
				String filterString = createFilterString(mainFilter);
				filterUrl = filterString;
				// Request filtered data from server.
				if (filterString != null)
					requestUrl = mainRequestUrl + "&" + filterString;
				else
					requestUrl = mainRequestUrl;

				System.out.println(" MAIN REQUEST URL:"+mainRequestUrl);
				System.out.println(" FILTER URL:"+filterString);
				System.out.println(" FILTERED REQUEST URL:"+requestUrl);
				
				makeHttpRequestWithParams(requestUrl, 0, true,null);
			} // Do nothing if there is no new filter defined
		}
	}

	/**
	 * Appends the start offset as the last parameter. For example, offset 30 adds "&" + START_LOC
	 * + "30", so sUrl must already contain a query.
	 */
	public void makeHttpRequestWithParams(String sUrl, int startLoc,
			boolean showStatus,String requestType) {

		String mUrl = sUrl + "&" + AppConstants.START_LOC + startLoc;
		
		System.out.println(" ===MAKE REQUEST - 1(URL):"+ mUrl);

		HttpProcessor.getInstance(instance).sendHttpRequest(this, mUrl,
				showStatus, requestType, "-1");
	}
	
	/**
	 * Sends the URL unchanged, with no offset and no status display.
	 */
	public void makeHttpRequestWithoutParams(String sUrl, String requestType) {

		System.out.println(" ===MAKE REQUEST - 1(URL):"+ sUrl);
		HttpProcessor.getInstance(instance).sendHttpRequest(this, sUrl, false,
				requestType, "-1");

	}

	private void getScreenDimensions(){
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;	
	}
	
	/**
	 * Downloads a bitmap off the UI thread and shows it in the given view. Any exception is
	 * printed and leaves the result null.
	 */
	private class DownloadImageTask extends AsyncTask<Object, Void, Bitmap> {
		private ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		protected Bitmap doInBackground(Object... params) {
			String urldisplay = (String) params[0];
			Bitmap mIcon = null;
			try {
				URL url = new URL(urldisplay);
				HttpURLConnection con = (HttpURLConnection) url
						.openConnection();
				con.setDoInput(true);
				con.connect();
				InputStream inputStream = con.getInputStream();

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				options.inInputShareable = true;

				inputStream.close();
				con.disconnect();

				con = (HttpURLConnection) url.openConnection();
				con.setDoInput(true);
				con.connect();
				inputStream = con.getInputStream();

				mIcon = BitmapFactory.decodeStream(inputStream, null, options);
				inputStream.close();
				con.disconnect();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return mIcon;
		}

		/**
		 * Sets the bitmap, null or not, and makes the view visible.
		 */
		protected void onPostExecute(final Bitmap result) {
			runOnUiThread(new Runnable() {
				public void run() {
					bmImage.setImageBitmap(result);

					bmImage.setVisibility(View.VISIBLE);

				}
			});
		}
	}

	/**
	 * A non-null request type is treated as a banner reply and uses only the first entry of "ads".
	 * Otherwise the reply is a product page: stats first, then products, then a posted UI update,
	 * then the brand, store and category lists used by the filter screen.
	 */
	@Override
	public void httpRequestFinished(String requestType, String infoPos, JSONObject result) {
		
		try {
			
			if(requestType != null){
				
				if(result == null)
					return;
				
				System.out.println("jdoe"+result.toString());
				
				JSONArray jsonArrayAds = result.getJSONArray("ads");
				
				if(jsonArrayAds == null)
					return;
				
				int adsLength = jsonArrayAds.length();
				
				if(adsLength <=0)
					return;
				
				// A missing field in the first ad ends the banner handling without a change to the
				// screen.
				try{
				JSONObject jsonObj = jsonArrayAds.getJSONObject(0);

				String bannerImageUrl = jsonObj.getString("imageURL");

				bannerLink = jsonObj.getString("link");

				new DownloadImageTask(bannerImage)
				.execute(bannerImageUrl);
				
				}catch(Exception e){
					return;
				}
				
				return;
			}
				
			
			if(result == null)
				return;

			JSONObject jsonResults = 
					result.getJSONObject("results");

			JSONArray jsonArrayProducts = jsonResults.getJSONArray("products");

			JSONArray jsonArrayStats = jsonResults.getJSONArray("stats");

			// The count and price range sit in an object named "stats" inside the first element of
			// the "stats" array.
			JSONObject jsonStats = jsonArrayStats.getJSONObject(0);
			
			// Set total product count for further use
			jsonStats = jsonStats.getJSONObject("stats");

				// The count is parsed first. If it fails, mTotalProduct keeps its previous value;
				// if a price fails, the count already parsed stays. Either failure sets both
				// prices to -1.
				try{
					this.mTotalProduct = Integer.parseInt(jsonStats.getString(AppConstants.PRODUCT_COUNT));
					this.minPrice = Double.parseDouble(jsonStats.getString(AppConstants.MIN_PRICE));
					this.maxPrice = Double.parseDouble(jsonStats.getString(AppConstants.MAX_PRICE));
				}catch(NumberFormatException e){
					this.minPrice = -1;
					this.maxPrice = -1;
				}
				
				SharedData.getInstance().setTotalProductCount(this.mTotalProduct);
				
				// The found-count text is built before the products are parsed, so it only
				// reflects the stats.
				final String formatText = String
					.format(ProductListActivity.this.getString(R.string.products_found), this.mTotalProduct);

			
			if(jsonArrayProducts == null)
				return;

			int productsLength = jsonArrayProducts.length();

			// Ceiling of products over three: 10 products give 4 rows and 12 give 4.
			int rowCount =
				((productsLength % 3) == 0) 
				? 
				(productsLength / 3) 
				: 
				(productsLength / 3) + 1 ;

			JSONObject jsonObj;
			// Rows and columns only work out the array index row*3+col. For 10 products, indexes
			// 10 and 11 throw, and the inner catch skips them.
			for (int rowInt = 0; rowInt < rowCount; rowInt++) {
				for (int colInt = 0; colInt < 3; colInt++) {

					// Reach every object dynamically
					// Use counters/loop calculate pos.

					try{
						// Any failure while reading one product skips only that product; the rest
						// of the page is still added.
						jsonObj = jsonArrayProducts
								.getJSONObject((rowInt * 3) + colInt);
					jsonObj = jsonObj.getJSONObject("product");

					int id = jsonObj.getInt("id");
					String name = jsonObj.getString("name");
					double nprice = Double.parseDouble(jsonObj
							.getString("nprice"));
					double bprice = Double.parseDouble(jsonObj
							.getString("bprice"));
					String urunUrl = jsonObj.getString("urunURL");
					String trud = jsonObj.getString("trud");

										try { 
										    Uri trudUrl = Uri.parse(trud);
										    if(trudUrl!=null) {
										        // A link with a scheme has its shop in the host; a bare
										        // "www.shop.com" parses as a path.
										        trud = trudUrl.getHost() != null ? trudUrl.getHost() : trudUrl.getPath();
										        int ind = trud.indexOf("www.");
										        if(ind > -1) {
										            trud = trud.substring(ind+4);
										            ind = trud.indexOf(".");
											        if(ind > -1) 
										            trud = trud.substring(0,ind);
										        }
										    }
										}  catch(Exception e)
										{
											e.printStackTrace();
										}
										
									
									// An empty name throws here, and the catch below drops that
									// product.
									trud =trud.substring(0, 1).toUpperCase()+ trud.substring(1);
										
									
								
					String brandName = jsonObj.getString("brand_name");
					String smallImgUrl = jsonObj.getString("imageAddressTH");
					String bigImgUrl = jsonObj.getString("resimServerAdresi");
					String description = jsonObj.getString("aciklama");
					String slug = jsonObj.getString("slug");
				
					Product product = 
					new Product( id, name, nprice, bprice, urunUrl, trud,
							brandName, smallImgUrl, bigImgUrl, description,slug);
				
					SharedData.getInstance().getProductList().add(product);
					}catch(Exception e){
						continue;
					}

				}
			}

			// Tell handler to update with new array
			runOnUiThread(new Runnable() {
				// Runs on the UI thread: it updates the count text, copies the shared list into
				// the adapter's list, refreshes the grid and allows the next page request.
				public void run() {
					totalProductText.setText(formatText);
					fillProductList();
					lazyAdapter.notifyDataSetChanged();
					mLoadMore = true;
				}
			});


			// These lists are rebuilt from every product reply, including later pages. A missing
			// array throws JSONException, which is handled by the catch at the end.
			JSONArray jsonArrayBrands = jsonResults.getJSONArray("brands");
			JSONArray jsonArrayStores = jsonResults.getJSONArray("stores");
			JSONArray jsonArrayCategories = jsonResults
					.getJSONArray("categories");

			// Parse brands
			int brandsLength = jsonArrayBrands.length();

			brandList.clear();
			for (int i = 0; i < brandsLength; i++) {

				jsonObj = jsonArrayBrands.getJSONObject(i);
				jsonObj = jsonObj.getJSONObject("brand");
				
				String brandName = jsonObj.getString("brand_name");
				int brandId = jsonObj.getInt("id");
			
				CheckedListItem item = new CheckedListItem(brandName, brandId, false);

				brandList.add(item);
			}

			// Parse stores
			int storesLength = jsonArrayStores.length();

			storeList.clear();
			for (int i = 0; i < storesLength; i++) {
				jsonObj = jsonArrayStores.getJSONObject(i);
				jsonObj = jsonObj.getJSONObject("store");
				
												// Uses the same short-name reduction as products,
												// but a store keeps an empty name instead of being
												// dropped.
												String trud = jsonObj.getString("trud");

										try { 
										    Uri trudUrl = Uri.parse(trud);
										    if(trudUrl!=null) {
										        // A link with a scheme has its shop in the host; a bare
										        // "www.shop.com" parses as a path.
										        trud = trudUrl.getHost() != null ? trudUrl.getHost() : trudUrl.getPath();
										        int ind = trud.indexOf("www.");
										        if(ind > -1) {
										            trud = trud.substring(ind+4);
										            ind = trud.indexOf(".");
											        if(ind > -1) 
											        trud = trud.substring(0,ind);
										        }
										    }
										}  catch(Exception e)
										{
											e.printStackTrace();
										}
										
									
									// A store with an empty name keeps it.
									if(trud.length() > 0)
										trud =trud.substring(0, 1).toUpperCase()+ trud.substring(1);
					
				
				int storeId = jsonObj.getInt("storeID");
				
				CheckedListItem item = new CheckedListItem(trud, storeId, false);
				storeList.add(item);
			}

			int categoriesLength = jsonArrayCategories.length();

			categoryList.clear();
			for (int i = 0; i < categoriesLength; i++) {
				jsonObj = jsonArrayCategories.getJSONObject(i);
				
	
				jsonObj = jsonObj.getJSONObject("category");
				
				String categoryName  = jsonObj.getString("name");
				// The category id comes from "mainCatID", not "id".
				int catId = jsonObj.getInt("mainCatID");

				
				CheckedListItem item = new CheckedListItem(categoryName, catId, false);
				categoryList.add(item);
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
			runOnUiThread(new Runnable() {
				public void run() {
					fillProductList();
					lazyAdapter.notifyDataSetChanged();
					mLoadMore = true;
				}
			});
		}catch(NumberFormatException ex){
			fillProductList();
			lazyAdapter.notifyDataSetChanged();
			ex.printStackTrace();
		}
	}

	/**
	 * Sends the brand, store and category lists, the price bounds, the current request URL (under
	 * "type") and both filters. The result comes back in onActivityResult.
	 */
	private void startFilterActivity() {
		Intent intent = new Intent(instance,
				MainFilterActivity.class);

		Bundle b = new Bundle();
		b.putParcelableArrayList("brandList", brandList);
		b.putParcelableArrayList("storeList", storeList);
		b.putParcelableArrayList("categoryList", categoryList);
		b.putDouble("minPrice", minPrice);
		b.putDouble("maxPrice", maxPrice);
		b.putString("type", requestUrl);
		intent.putExtras(b);
		intent.putExtra("mainFilter", mainFilter);
		intent.putExtra("baseFilter", baseFilter);

		startActivityForResult(intent, MAIN_FILTER_ACTIVITY);
	}

	/**
	 * Home returns to ModasorActivity with FLAG_ACTIVITY_CLEAR_TOP and a "home" extra; the filter
	 * button opens the filter screen.
	 */
	public void onPressed(View v) {
		int id = v.getId();

		Bundle b = new Bundle();
		switch (id) {
		case R.id.home_button:
			Intent intent = new Intent(ProductListActivity.this, ModasorActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			b.putString("home", "pressed");
			intent.putExtras(b);
			startActivity(intent);
			break;
		case R.id.filter:
			startFilterActivity();
			break;
		}

	}

	/**
	 * Maps positions 0 to 3 to fixed price bands; any other position gives null. For example,
	 * position 2 gives min 100 and max 250, joined by "&".
	 */
	private String createPriceFilterString(int position) {
		String resultString;

		switch (position) {
		case 0:
			resultString = AppConstants.STRING_MIN_PRICE + "1&";
			resultString += AppConstants.STRING_MAX_PRICE + "50";
			break;
		case 1:
			resultString = AppConstants.STRING_MIN_PRICE + "50&";
			resultString += AppConstants.STRING_MAX_PRICE + "100";
			break;
		case 2:
			resultString = AppConstants.STRING_MIN_PRICE + "100&";
			resultString += AppConstants.STRING_MAX_PRICE + "250";
			break;
		case 3:
			resultString = AppConstants.STRING_MIN_PRICE + "250&";
			resultString += AppConstants.STRING_MAX_PRICE + "500";
			break;
		default:
			resultString = null;
			break;
		}

		return resultString;
	}

	/**
	 * Always starts from the filter string the screen was opened with, not from the last one. Each
	 * set option replaces its own key in that string or is added to the end, and options left
	 * unset keep whatever the original string had.
	 */
	private String createFilterString(Filter filter) {
		String result;
		result = getIntent().getExtras().getString("filter");

		if (filter.getPriceCheckPosition() != -1) {
			String priceString = createPriceFilterString(filter
					.getPriceCheckPosition());
			// Each key replaces only its own part, e.g. "minPrice=1" and "maxPrice=50" of
			// "minPrice=1&maxPrice=50".
			int split = priceString.indexOf("&");
			result = concatResult(result, AppConstants.STRING_MIN_PRICE,
					priceString.substring(0, split));
			result = concatResult(result, AppConstants.STRING_MAX_PRICE,
					priceString.substring(split + 1));
		}

		if (filter.getBrandArr() != null) {
			result = concatResult(result, AppConstants.BRAND_ARR,
					AppConstants.BRAND_ARR + filter.getBrandArr());
		}

		if (filter.getColorArr() != null) {
			result = concatResult(result, AppConstants.COLOR_ARR,
					AppConstants.COLOR_ARR + filter.getColorArr());
		}

		if (filter.getStoreArr() != null) {
			result = concatResult(result, AppConstants.SHOP_ARR,
					AppConstants.SHOP_ARR + filter.getStoreArr());
		}

		if (filter.getCategoryArr() != null) {
			result = concatResult(result, AppConstants.CATEGORY_ARR,
					AppConstants.CATEGORY_ARR + filter.getCategoryArr());
		}

		// If both genders are set, man wins and "1" is sent.
		if (filter.getGenderMan()) {
			result = concatResult(result, AppConstants.GET_GENDER,
					AppConstants.GET_GENDER + "1");
		} else if (filter.getGenderWoman()) {
			result = concatResult(result, AppConstants.GET_GENDER,
					AppConstants.GET_GENDER + "0");
		}

		if (filter.getComesToday()) {
			result = concatResult(result, AppConstants.CAME_TODAY,
					AppConstants.CAME_TODAY);
		}
		
		if (filter.getDiscountsOnly()) {
			result = concatResult(result, AppConstants.DISCOUNT,
					AppConstants.DISCOUNT);
		}
		
		// An ordering of 0 means no sort key is added.
		if (filter.getOrdering() != 0) {
			result = concatResult(result, AppConstants.SORT_ORDER,
					AppConstants.SORT_ORDER + filter.getOrdering());
		}

		return result;
	}

	/**
	 * Fills the filter from a query string using the value after each key. Gender "0" means woman
	 * and "1" means man; any other value leaves both gender flags untouched. For "came today" and
	 * "discount", only the presence of the key matters.
	 */
	private void parseFilterFromUrl(String filterString, Filter filter) {
		String str;

		str = checkStringIfExists(filterString, AppConstants.BRAND_ARR);
		System.out.println(" FORM FILTER/BRAND ARR:"+str);
		filter.setBrandArr(str);

		str = checkStringIfExists(filterString, AppConstants.CATEGORY_ARR);
		System.out.println(" FORM FILTER/CATEGORY ARR:"+str);
		filter.setCategoryArr(str);

		str = checkStringIfExists(filterString, AppConstants.SHOP_ARR);
		System.out.println(" FORM FILTER/SHOP ARR:"+str);
		filter.setStoreArr(str);

		str = checkStringIfExists(filterString, AppConstants.COLOR_ARR);
		System.out.println(" FORM FILTER/COLOR ARR:"+str);
		filter.setColorArr(str);

		str = checkStringIfExists(filterString, AppConstants.GET_GENDER);
		System.out.println(" FORM FILTER/GENDER:"+str);
		if (str == null) {
			filter.setGenderMan(false);
			filter.setGenderWoman(false);
		} else {
			if (str.equals("0")) {
				filter.setGenderMan(false);
				filter.setGenderWoman(true);
			} else {
				if (str.equals("1")) {
					filter.setGenderMan(true);
					filter.setGenderWoman(false);
				}
			}
		}

		str = checkStringIfExists(filterString, AppConstants.CAME_TODAY);
		System.out.println(" FORM FILTER/COMES TODAY:"+str);
		if (str == null) {
			filter.setComesToday(false);
		} else {
			filter.setComesToday(true);
		}
		
		str = checkStringIfExists(filterString, AppConstants.DISCOUNT);
		System.out.println(" FORM FILTER/DISCOUNT ONLY:"+str);
		if (str == null) {
			filter.setDiscountsOnly(false);
		} else {
			filter.setDiscountsOnly(true);
		}

		str = checkStringIfExists(filterString, AppConstants.SORT_ORDER);
		System.out.println(" FORM FILTER/ORDERING:"+str);
		if (str == null) {
			filter.setOrdering(0);
		} else {
			// A sort value that is not a number falls back to ordering 0.
			int ordering; 
			try{
				ordering = Integer.parseInt(str);
				filter.setOrdering(ordering);
			}catch(NumberFormatException e){
				e.printStackTrace();
				filter.setOrdering(0);
			}

		}
	}

	/**
	 * If result is null, returns str. If the key occurs in result, the text from the key up to the
	 * next "&" (or the end) is replaced by str. Otherwise "&" and str are appended. For example,
	 * with key "min=", result "a=2&min=5&b=3" and str "min=1" give "a=2&min=1&b=3".
	 */
	private String concatResult(String result, String replaces, String str) {

		if (str != null) {
			if (result == null)
				return str;

			if (replaces != null && result.contains(replaces)) {
				int startIndex = result.indexOf(replaces);
				int endIndex = result.indexOf("&", startIndex);

				if (endIndex != -1) {

					String tempString = result.substring(startIndex,
							endIndex);

					result = result.replaceFirst(tempString, str);
					return result;
				} else {
					// This iteration means str is the place on the end of the
					// string
					String tempString = result.substring(startIndex);

					result = result.replaceFirst(tempString, str);
					return result;
				}

			}
		}

		return result + "&" + str;
	}

	/**
	 * Returns the text between the first occurrence of the key and the next "&", or the end of the
	 * string, and null when the key is absent. For example, "x=1&k=7&y" with key "k=" gives "7".
	 * filterStr must not be null.
	 */
	private String checkStringIfExists(String filterStr, String str) {
		String s = null;

		if (filterStr.contains(str)) {

			int startInd = filterStr.indexOf(str) + str.length();
			String subString = filterStr.substring(startInd);

			int lastInd;
			if (subString.contains("&")) {
				lastInd = startInd + subString.indexOf("&");
			} else
				lastInd = filterStr.length();

			s = filterStr.substring(startInd, lastInd);
		}

		return s;
	}

	/** The filter string of the last product request, which the product pager pages with. */
	public String getFilterUrl() {
		return filterUrl;
	}

	public Filter getBaseFilter() {
		return baseFilter;
	}

	public Filter getMainFilter() {
		return mainFilter;
	}

	/**
	 * Gives 0 before any reply and -1 after a price that could not be parsed; the primitive value
	 * is boxed on return.
	 */
	public Double getMinPrice() {
		return minPrice;
	}

	public Double getMaxPrice() {
		return maxPrice;
	}

	/**
	 * Returns the field itself, so the caller sees the list as it is rebuilt by each product
	 * reply.
	 */
	public ArrayList<CheckedListItem> getBrandList() {
		return brandList;
	}

	public ArrayList<CheckedListItem> getCategoryList() {
		return categoryList;
	}

	public ArrayList<CheckedListItem> getStoreList() {
		return storeList;
	}


}
