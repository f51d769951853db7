/*
 * Shows a swipeable full-screen gallery of products, one page per product. It starts at the
 * position and list handed in by the launching intent and shows the visible item's name, store,
 * price and a current/total counter. Pager page selection and arrow taps go through
 * leftSwipeAction and rightSwipeAction. These move mLastVisiblePosition one step, refresh the
 * labels, download the current and neighbouring images through DownloadImageTask, and recycle
 * bitmaps two pages behind. Nearing the end of the loaded list sends a paged server request, and
 * httpRequestFinished appends the returned products and placeholder pages. Other actions toggle
 * favourites stored as a JSON array in shared preferences, open the purchase page, share a link,
 * show an info overlay, and relay a filter result back to the caller.
 */
package org.seltatia.modasor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.seltatia.modasor.items.Filter;
import org.seltatia.modasor.items.Product;
import org.seltatia.modasor.ui.ViewPagerAdapter;
import org.seltatia.modasor.utils.AppConstants;
import org.seltatia.modasor.utils.GATracker;
import org.seltatia.modasor.utils.SharedData;

public class ProductInfoActivity extends Activity implements HttpRequestInterface {

	/**
	 * Set in onCreate and cleared in onDestroy; serves as the Context for intents, animations and
	 * HttpProcessor calls, so those paths expect the activity to be alive.
	 */
	private static ProductInfoActivity instance;

	private TextView productQueue;
	private Button purchaseBtn;
	private ImageButton favoriteBtn;
	private ImageButton infoButton;
	private ImageButton shareButton;
	private ImageView homeButton;
	private RelativeLayout imageLayout;
	private RelativeLayout imageLayoutNoLabel;
	private SharedPreferences mPrefs;
	private LayoutInflater inflater;

	/**
	 * Finger-down position for the info and share buttons, compared on release to tell a tap from
	 * a drag.
	 */
	private float mLastTouchedX, mLastTouchedY;
	private View transparentView;
	private GestureDetector extraInfoGestureDetector;

	private TextView textName;
	private TextView textTrud;
	private TextView textPrice;

	/**
	 * Number of downloaded bitmaps allowed before recycleBitmapIfNeeded frees one; with 3, the
	 * visible page and its two neighbours can stay loaded.
	 */
	private final int MAXIMUM_BITMAP_NUMBER = 3;

	/**
	 * Direction of the last position change: LEFT_SWIPE is recorded on a move to a higher index
	 * and RIGHT_SWIPE on a move to a lower one; recycleBitmapIfNeeded uses it to pick the page to
	 * free.
	 */
	private final int NO_SWIPE = 0;
	private final int LEFT_SWIPE = 1;
	private final int RIGHT_SWIPE = 2;
	private int lastSwipeAction = NO_SWIPE;
	/**
	 * Count of downloaded bitmaps held by pages, raised after every finished download and lowered
	 * for each recycled one.
	 */
	private int totalBitmapNumber = 0;

	/**
	 * True while a paged product request is in flight, so leftSwipeAction sends at most one at a
	 * time; httpRequestFinished clears it.
	 */
	private boolean mLoadMore = false;
	private ProgressDialog mDialog = null;

	/**
	 * Products behind the pages, index for index with the pager; replaced by the intent's list in
	 * onCreate and extended by each server reply.
	 */
	private ArrayList<Product> productList = new ArrayList<Product>();

	/**
	 * Request code that onActivityResult matches to recognise the filter screen's answer.
	 */
	private final int MAIN_FILTER_ACTIVITY = 0;

	/**
	 * Product type from the intent, inserted into the paged request URL.
	 */
	private String type;

	private ViewPager pager = null;
	private ViewPagerAdapter pagerAdapter = null;

	/**
	 * Index of the page whose product the labels, favourite button, share and purchase actions
	 * refer to.
	 */
	private int mLastVisiblePosition;

	/**
	 * Page being examined by makeTripleImageRequest; trySingleRequestIfNeeded downloads this
	 * field's position, so it must be set before that call.
	 */
	private int mCurrentRequestPosition;

	/**
	 * Total product count taken from SharedData; used for the counter text and to stop paging once
	 * the loaded list would reach it.
	 */
	private int mTotalProductCount = 0;

	private LinearLayout slideLeftImage;

	private LinearLayout slideRightImage;

	/**
	 * Size of the image area, measured by the global layout listener in onCreate; zero until the
	 * first layout, and DownloadImageTask only downscales once both are positive.
	 */
	private int IMAGE_MAX_WIDTH = 0;
	private int IMAGE_MAX_HEIGHT = 0;

	private Button filterButton;

	
	/**
	 * Where the last finger-down on the pager happened; an up at exactly the same point counts as
	 * a tap.
	 */
	private float mViewPagerX;


	private float mViewPagerY;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_info);
		GATracker.getGaTrackerSeltatia().set(Fields.SCREEN_NAME,
				this.getClass().getSimpleName());
		GATracker.getGaTrackerModasor().set(Fields.SCREEN_NAME,
				this.getClass().getSimpleName());
		instance = this;

		// The launching intent must supply these extras; with no extras at all getExtras() returns
		// null and this line throws.
		int position = getIntent().getExtras().getInt("position");
		productList = getIntent().getExtras().getParcelableArrayList(
				"productList");
		type = getIntent().getExtras().getString("type");

		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		mTotalProductCount = SharedData.getInstance().getTotalProductCount();
		mLastVisiblePosition = position;

		pagerAdapter = new ViewPagerAdapter();
		pager = (ViewPager) findViewById(R.id.view_pager);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		slideLeftImage = (LinearLayout) findViewById(R.id.slide_left_image);
		slideRightImage = (LinearLayout) findViewById(R.id.slide_right_image);

		// Only consulted while the info overlay is shown, to close it on a single tap.
		extraInfoGestureDetector = new GestureDetector(
				new MyExtraInfoGestureDetector());

		// One placeholder page per received product, so pager indices match productList indices
		// from the start.
		initArrays(0, productList.size());

		pager.setAdapter(pagerAdapter);

		textName = (TextView) findViewById(R.id.product_name);
		textTrud = (TextView) findViewById(R.id.product_trud);
		textPrice = (TextView) findViewById(R.id.product_price);

		productQueue = (TextView) findViewById(R.id.product_queue);
		favoriteBtn = (ImageButton) findViewById(R.id.favorite);
		infoButton = (ImageButton) findViewById(R.id.info);
		shareButton = (ImageButton) findViewById(R.id.share);

		homeButton = (ImageView) findViewById(R.id.home_button);

		filterButton = (Button) findViewById(R.id.filter_btn);

		imageLayoutNoLabel = (RelativeLayout) findViewById(R.id.image_layout_no_label);

		// Width and height of the image area are not known until layout, so they are read once, in
		// the first global layout callback.
		ViewTreeObserver viewTreeObserver = imageLayoutNoLabel
				.getViewTreeObserver();
		if (viewTreeObserver.isAlive()) {
			viewTreeObserver
					.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// remove the listener so that the callback
							// executes only once
							imageLayoutNoLabel.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);

							IMAGE_MAX_WIDTH = imageLayoutNoLabel.getWidth();
							IMAGE_MAX_HEIGHT = imageLayoutNoLabel.getHeight();
							System.out
									.println("VIEW TREE OBSERVER WIDTH:"
											+ IMAGE_MAX_WIDTH + ", HEIGHT:"
											+ IMAGE_MAX_HEIGHT);
						}
					});
		}

		// The pager jumps to the start position and the labels are filled before images are
		// requested, since makeTripleImageRequest works from mLastVisiblePosition.
		showFlipperViewAtPosition(mLastVisiblePosition);

		// If the area size is still zero when one of these downloads decodes, that image keeps its
		// full size.
		makeTripleImageRequest();

		purchaseBtn = (Button) findViewById(R.id.purchase_button);

		imageLayout = (RelativeLayout) findViewById(R.id.image_layout);

		// Listeners are attached last because they use purchaseBtn and imageLayout, which are
		// looked up just above.
		setListeners();
	}

	/**
	 * An app view hit is sent to both trackers each time the screen becomes visible.
	 */
	@Override
	public void onStart() {
		super.onStart();
		GATracker.getGaTrackerSeltatia().send(
				MapBuilder.createAppView().build());
		GATracker.getGaTrackerModasor().send(
				MapBuilder.createAppView().build());
	}

	/**
	 * Opening the options menu launches the filter screen instead of showing a menu; the
	 * superclass's return value is passed through.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		startFilterActivity();

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only a RESULT_OK answer from the filter screen is handled: the chosen filter is passed
	 * unchanged to this activity's own caller and this screen closes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == MAIN_FILTER_ACTIVITY) {
			if (resultCode == RESULT_OK) {
				Filter mainFilter = data.getExtras().getParcelable("filter");

				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();

				bundle.putParcelable("filter", mainFilter);
				resultIntent.putExtras(bundle);

				// When hosted inside a parent activity, the result is set on the parent so it
				// reaches the caller.
				if (getParent() == null) {
					setResult(RESULT_OK, resultIntent);
				} else {
					getParent().setResult(RESULT_OK, resultIntent);
				}
				finish();
			}
		}
	}

	/**
	 * Returns the view the adapter holds for a pager index; callers cast it to ImageView, as every
	 * page added by initArrays is one.
	 */
	public View getPageAtPosition(int position) {
		return pagerAdapter.getView(position);
	}

	/**
	 * Asks the server for the next batch starting at startLoc, the number of products already
	 * loaded, e.g. 20 when 20 are loaded; the reply is parsed in httpRequestFinished, the
	 * HttpRequestInterface callback this class implements.
	 */
	private void makeHttpRequestWithParams(int startLoc) {
		String url = AppConstants.SERVER_URL + AppConstants.GET_PRODUCTS + type + "&" + AppConstants.GET_COUNT
				+ AppConstants.REQUEST_LIST_NUMBER + "&" + AppConstants.START_LOC + startLoc;

		System.out.println(" ===MAKE MULTIPLE PRODUCT REQUEST - 1(URL):" + url);

		HttpProcessor.getInstance(instance).sendHttpRequest(instance, url,
				false, null, "-1");
	}

	/**
	 * Starts a background download of the product's big image. The new ImageView only receives the
	 * bitmap inside the task; the pager page itself is updated by setPagerImage for the same
	 * position.
	 */
	private void getSingleImageTask(int position) {

		ImageView imageView = new ImageView(this);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(params);

		new DownloadImageTask(imageView, position).execute(productList.get(
				position).getBigImageUrl());
	}

	/**
	 * Makes the visible page and each existing neighbour hold, or fetch, a downloaded image, and
	 * shows each arrow only where a neighbour exists. Example: at position 0 of 5 pages, pages 0
	 * and 1 are checked and only the right arrow is visible.
	 */
	private void makeTripleImageRequest() {

		mCurrentRequestPosition = mLastVisiblePosition;

		ImageView imageCurrent = (ImageView) getPageAtPosition(mCurrentRequestPosition);
		// The cast requires each page drawable to be a BitmapDrawable.
		Bitmap bitmapCurrent = ((BitmapDrawable) imageCurrent.getDrawable())
				.getBitmap();
		if (bitmapCurrent == null)
			getSingleImageTask(mCurrentRequestPosition);
		else if (!imageCurrent.getTag(R.string.image_tag).toString()
				.contains("loaded")) {
			getSingleImageTask(mCurrentRequestPosition);
		}

		// mCurrentRequestPosition is set before each neighbour check because
		// trySingleRequestIfNeeded downloads that field's position rather than its argument.
		if (mLastVisiblePosition > 0) {
			mCurrentRequestPosition = mLastVisiblePosition - 1;
			slideLeftImage.setVisibility(View.VISIBLE);
			trySingleRequestIfNeeded(mCurrentRequestPosition);
		} else {
			slideLeftImage.setVisibility(View.INVISIBLE);
		}

		if (mLastVisiblePosition < (pagerAdapter.getCount() - 1)) {
			mCurrentRequestPosition = mLastVisiblePosition + 1;
			slideRightImage.setVisibility(View.VISIBLE);
			trySingleRequestIfNeeded(mCurrentRequestPosition);
		} else {
			slideRightImage.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * A neighbour page is fetched when it has no bitmap or still carries the default placeholder
	 * tag; a page with a bitmap and the loaded tag is left alone.
	 */
	private void trySingleRequestIfNeeded(int pos) {
		ImageView image = (ImageView) getPageAtPosition(pos);
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		if (bitmap == null) {
			getSingleImageTask(mCurrentRequestPosition);
		} else if (image.getTag(R.string.image_tag).toString()
				.contains("default")) {
			getSingleImageTask(mCurrentRequestPosition);
		}
	}

	/**
	 * Copies the filter data from ProductListActivity.getInstance(). With no product list behind
	 * the pager (opened from the favourites tab) there is nothing to filter, and this does nothing.
	 */
	private void startFilterActivity() {
		if (ProductListActivity.instance == null)
			return;
		Intent intent = new Intent(instance, MainFilterActivity.class);

		Bundle b = new Bundle();

		b.putParcelableArrayList("brandList", ProductListActivity
				.getInstance().getBrandList());
		b.putParcelableArrayList("storeList", ProductListActivity
				.getInstance().getStoreList());
		b.putParcelableArrayList("categoryList",
				ProductListActivity.getInstance().getCategoryList());
		b.putDouble("minPrice", ProductListActivity.getInstance()
				.getMinPrice());
		b.putDouble("maxPrice", ProductListActivity.getInstance()
				.getMaxPrice());
		b.putParcelable("mainFilter", ProductListActivity.getInstance()
				.getMainFilter());
		b.putParcelable("baseFilter", ProductListActivity.getInstance()
				.getBaseFilter());

		intent.putExtras(b);
		startActivityForResult(intent, MAIN_FILTER_ACTIVITY);
	}

	/**
	 * Click handler for the purchase and favourite views, acting on the product at
	 * mLastVisiblePosition.
	 */
	public void onClickedProductInfo(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.purchase_button:
			Intent intent = new Intent(instance, WebViewActivity.class);

			Bundle b = new Bundle();

			// The product URL goes Base64-encoded into the u parameter of COOKIE_URL and the
			// product id into i; WebViewActivity receives that address as urunUrl, plus the
			// product name.
			String productUrl = productList.get(mLastVisiblePosition)
					.getProductUrl();
			String base64 = null;
			try {
				// UTF-8 is always supported, so the catch is not reached in practice.
				base64 = Base64.encodeToString(productUrl.getBytes("UTF-8"), Base64.DEFAULT);

				String cookieUrl = AppConstants.COOKIE_URL
						+ "i="
						+ productList.get(mLastVisiblePosition).getId()
						+ "&u=" + base64;

				b.putString("urunUrl", cookieUrl);
				b.putString("name", productList.get(mLastVisiblePosition)
						.getName());

				intent.putExtras(b);
				instance.startActivity(intent);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			break;

		case R.id.favorite:
			// checkIfInFavorites both reports the saved state and repaints the button;
			// toggleFavoritesImage then flips that state.
			boolean isFavorite = checkIfInFavorites(productList
					.get(mLastVisiblePosition).getId());
			toggleFavoritesImage(isFavorite);

			break;
		}
	}

	/**
	 * Rewrites the stored favourites array without productId, dropping every copy of the id;
	 * stored text that cannot be parsed leaves the preferences unchanged.
	 */
	private void removeFromFavorites(int productId) {
		try {
			JSONArray jsonArray = new JSONArray(mPrefs.getString(
					getString(R.string.favorites_json_array_key), "[]"));
			ArrayList<Integer> list = new ArrayList<Integer>();
			int i;
			for (i = 0; i < jsonArray.length(); i++) {
				list.add(jsonArray.getInt(i));
			}

			ArrayList<Integer> tmpList = new ArrayList<Integer>();
			for (i = 0; i < list.size(); i++) {
				if (productId != list.get(i)) {
					tmpList.add(list.get(i));
				}
			}

			JSONArray jsonArray1 = new JSONArray(tmpList);

			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(getString(R.string.favorites_json_array_key),
					jsonArray1.toString());
			editor.commit();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends the id without checking for duplicates; toggleFavoritesImage only calls it after
	 * checkIfInFavorites found none. An event goes to both trackers after saving.
	 */
	private void addToFavorites(int productId) {
		try {
			JSONArray jsonArray = new JSONArray(mPrefs.getString(
					getString(R.string.favorites_json_array_key), "[]"));
			jsonArray.put(productId);

			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(getString(R.string.favorites_json_array_key),
					jsonArray.toString());
			editor.commit();

			GATracker.getGaTrackerSeltatia().send(
					MapBuilder.createEvent("favorite",
							"favButtonPressed", "favor", null).build());

			GATracker.getGaTrackerModasor().send(
					MapBuilder.createEvent("favorite",
							"favButtonPressed", "favor", null).build());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scans the saved array for the id and paints the button pink on a hit, white otherwise;
	 * unparseable storage counts as not a favourite. Example: stored [4,9] with id 9 gives true.
	 */
	private boolean checkIfInFavorites(int productId) {
		try {
			JSONArray jsonArray = new JSONArray(mPrefs.getString(
					getString(R.string.favorites_json_array_key), "[]"));
			for (int i = 0; i < jsonArray.length(); i++) {
				if (jsonArray.getInt(i) == productId) {
					favoriteBtn.setImageResource(R.drawable.favorites_pink_52);
					return true;
				}
			}
			favoriteBtn.setImageResource(R.drawable.favorites_white);
			return false;

		} catch (JSONException e) {
			favoriteBtn.setImageResource(R.drawable.favorites_white);
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * isFavorite is the state before the click: a favourite is removed and shown white, otherwise
	 * it is added and shown pink.
	 */
	private void toggleFavoritesImage(boolean isFavorite) {
		if (isFavorite) {
			removeFromFavorites(productList.get(mLastVisiblePosition).getId());
			favoriteBtn.setImageResource(R.drawable.favorites_white);
		} else {
			addToFavorites(productList.get(mLastVisiblePosition).getId());
			favoriteBtn.setImageResource(R.drawable.favorites_pink_52);
		}
	}

	/**
	 * Shares a link built as MODASOR_URL/urun/slug/id for the visible product through the system
	 * chooser, then logs a share event to both trackers.
	 */
	private void shareProductInfo() {

		final String[] whiteListCommunication = { "com.twitter.android",
				"com.twidroid", "com.handmark.tweetcaster", "com.thedeck.android",
				"com.facebook.katana", "com.google.android.gm",
				"com.whatsapp" };

		final Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		String text = AppConstants.MODASOR_URL + "/urun/"
				+ productList.get(mLastVisiblePosition).getSlug() + "/"
				+ productList.get(mLastVisiblePosition).getId();
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);

		final ImageView view = (ImageView) getPageAtPosition(mLastVisiblePosition); 
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();

		this.startActivity(Intent.createChooser(sendIntent, "Payla\u015f"));

		GATracker.getGaTrackerSeltatia().send(
				MapBuilder.createEvent("social", "socialShareAction",
						"share", null).build());

		GATracker.getGaTrackerModasor().send(
				MapBuilder.createEvent("social", "socialShareAction",
						"share", null).build());
	}

	/**
	 * An invisible purchase button means the info overlay is open, so Back first closes the
	 * overlay and only a second Back leaves the screen.
	 */
	@Override
	public void onBackPressed() {
		if (purchaseBtn.getVisibility() == View.INVISIBLE) {
			imageLayout.removeView(transparentView);
			purchaseBtn.setVisibility(View.VISIBLE);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Parses a product page reply: each results.products[i].product entry becomes a Product added
	 * to both SharedData's list and this activity's list, then matching placeholder pages are
	 * created. Example: 20 loaded and 10 returned gives initArrays(20, 30).
	 */
	@Override
	public void httpRequestFinished(String requestType, final String infoPos,
			JSONObject result) {
		if (result != null)
			try {
				JSONObject jsonResults = result.getJSONObject("results");
				JSONArray jsonArrayProducts = jsonResults
						.getJSONArray("products");
				int productsLength = jsonArrayProducts.length();
				// Captured before appending, so the new pages start at the old end of the list.
				final int oldArraySize = productList.size();
				for (int i = 0; i < productsLength; i++) {
					JSONObject jsonObj = jsonArrayProducts.getJSONObject(i);
					jsonObj = jsonObj.getJSONObject("product");
					int id = jsonObj.getInt("id");
					String name = jsonObj.getString("name");
					double nprice = Double.parseDouble(jsonObj
							.getString("nprice"));
					double bprice = Double.parseDouble(jsonObj
							.getString("bprice"));
					String productURL = jsonObj.getString("urunURL");
					String trud = jsonObj.getString("trud");

					// reduce the store address to its capitalized domain name
					try {
						Uri trudUrl = Uri.parse(trud);
						if (trudUrl != null) {
							// A link with a scheme has its shop in the host; a bare
							// "www.shop.com" parses as a path.
							trud = trudUrl.getHost() != null ? trudUrl.getHost() : trudUrl.getPath();
							int ind = trud.indexOf("www.");
							if (ind > -1) {
								trud = trud.substring(ind + 4);
								ind = trud.indexOf(".");
								if (ind > -1)
									trud = trud.substring(0, ind);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					// Upper-cases the first letter, so shop becomes Shop.
					trud = trud.substring(0, 1).toUpperCase() + trud.substring(1);
					String brandName = jsonObj.getString("brand_name");
					String smallImgUrl = jsonObj.getString("imageAddressTH");
					String bigImgUrl = jsonObj.getString("resimServerAdresi");
					String description = jsonObj.getString("aciklama");
					String slug = jsonObj.getString("slug");

					Product product = new Product(id, name, nprice, bprice,
							productURL, trud, brandName, smallImgUrl,
							bigImgUrl, description, slug);

					SharedData.getInstance().getProductList().add(product);
					productList.add(product);
				}

				final int newArraySize = productList.size();
				// Pages are added on the UI thread because the adapter and its views belong to it.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						initArrays(oldArraySize, newArraySize);
					}
				});
			} catch (JSONException e) {
				// On malformed JSON the message is handed to HttpProcessor and no pages are added.
				HttpProcessor.getInstance(instance).setStackTrace(
						e.getMessage());
				e.printStackTrace();
			}
		// A failed or malformed answer ends the load too, so a later swipe near the end asks again.
		mLoadMore = false;
	}

	/**
	 * Closes the progress dialog from any thread by posting to the UI thread; clearing the field
	 * makes later calls do nothing until a new dialog is set.
	 */
	public void dismissDialog() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
			}
		});
	}

	/**
	 * Keeps at most MAXIMUM_BITMAP_NUMBER decoded images. Once the count is exceeded, it recycles
	 * the page two steps behind the travel direction. Example: at position 10 after a forward
	 * swipe it frees page 8, while 9, 10 and 11 stay loaded. A freed page is left with a null
	 * bitmap, so it is downloaded again when it comes back into range. Out-of-range pages at the
	 * list ends are caught and ignored.
	 */
	private void recycleBitmapIfNeeded() {
		try {
			if (totalBitmapNumber > MAXIMUM_BITMAP_NUMBER) {
				Bitmap bitmap = null;
				if (lastSwipeAction == LEFT_SWIPE) {
					ImageView image = (ImageView) getPageAtPosition(mLastVisiblePosition
							- MAXIMUM_BITMAP_NUMBER + 1);
					if (image != null) {
						bitmap = ((BitmapDrawable) image.getDrawable())
								.getBitmap();
						doRecycle(bitmap);
						image.setImageBitmap(null);
						totalBitmapNumber--;

						System.out
								.println(" TOTAL BITMAP DECREASED TO(LEFT):"
										+ totalBitmapNumber);
					}
				} else if (lastSwipeAction == RIGHT_SWIPE) {
					// On a move back the page two ahead is freed, e.g. page 12 when at position
					// 10.
					ImageView image = (ImageView) getPageAtPosition(mLastVisiblePosition
							+ MAXIMUM_BITMAP_NUMBER - 1);
					if (image != null) {
						bitmap = ((BitmapDrawable) image.getDrawable())
								.getBitmap();
						doRecycle(bitmap);
						image.setImageBitmap(null);

						System.out
								.println(" TOTAL BITMAP DECREASED TO(RIGHT):"
										+ totalBitmapNumber);
						totalBitmapNumber--;
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Downloads and decodes one image in the background, then on the UI thread stores it in the
	 * page at position, counts it, and lets recycleBitmapIfNeeded free an old one.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		private ImageView bmImage;
		int position;

		public DownloadImageTask(ImageView bmImage, int position) {
			this.bmImage = bmImage;
			this.position = position;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			String urldisplay = params[0];
			Bitmap mIcon = null;
			try {
				URL url = new URL(urldisplay);
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();

				// first pass only reads the image bounds
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;

				BitmapFactory.decodeStream(input, null, o);

				// Doubles the sample size while one more halving would still cover the area.
				// Example: a 2000x1600 image for a 480x400 area gives scale 4 and a 500x400
				// bitmap, since halving again would give a width of 250, below 480.
				int scale = 1;
				if (IMAGE_MAX_HEIGHT > 0 && IMAGE_MAX_WIDTH > 0) {
					while (o.outWidth / scale / 2 >= IMAGE_MAX_WIDTH
							&& o.outHeight / scale / 2 >= IMAGE_MAX_HEIGHT) {
						scale *= 2;
					}
				}

				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				o2.inPurgeable = true;
				o2.inInputShareable = true;
				input.close();
				connection.disconnect();

				// The first stream was consumed by the bounds pass, so the image is requested a
				// second time for the real decode.
				connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.connect();
				input = connection.getInputStream();
				mIcon = BitmapFactory.decodeStream(input, null, o2);
				input.close();
				connection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any exception leaves the result null, and the page then receives a null bitmap.
			return mIcon;
		}

		@Override
		protected void onPostExecute(final Bitmap result) {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					bmImage.setImageBitmap(result);
					setPagerImage(result, position);
					// The count is raised before the limit check, so the fourth held bitmap
					// triggers a recycle: 3 becomes 4, which exceeds 3.
					totalBitmapNumber++;
					System.out.println(" TOTAL BITMAP INCREASED TO:"
							+ totalBitmapNumber);
					recycleBitmapIfNeeded();
				}
			});

		}
	}

	/**
	 * Moves the pager and fills the labels for position, and repaints the favourite button; the
	 * counter is 1-based against SharedData's total, e.g. position 0 of 120 reads 1/120.
	 */
	private void showFlipperViewAtPosition(int position) {

		pager.setCurrentItem(position, true);

		checkIfInFavorites(productList.get(position).getId());
		productQueue.setText("" + (position + 1) + "/" + mTotalProductCount);
		textName.setText(productList.get(position).getName());
		textPrice.setText(Double
				.toString(productList.get(position).getNPrice()) + "TL");
		textTrud.setText(productList.get(position).getTrud());
	}

	/**
	 * Adds placeholder pages for indices start through end-1, tagged default so the image requests
	 * know they still need a download.
	 */
	private void initArrays(int start, int end) {

		for (int i = start; i < end; i++) {
			ImageView image = new ImageView(this);
			image.setImageResource(R.drawable.load_large);
			image.setTag(R.string.image_tag, "default");
			pagerAdapter.addView(image, i);
		}
		pagerAdapter.notifyDataSetChanged();
	}

	/**
	 * Marks the page loaded so makeTripleImageRequest does not fetch it again while it holds this
	 * bitmap.
	 */
	private void setPagerImage(Bitmap bmp, int position) {
		ImageView image = (ImageView) getPageAtPosition(position);
		image.setTag(R.string.image_tag, "loaded");
		image.setImageBitmap(bmp);
	}

	private void setListeners() {

		filterButton.setOnClickListener(myClickListener);
		homeButton.setOnClickListener(myClickListener);
		slideLeftImage.setOnClickListener(myClickListener);
		slideRightImage.setOnClickListener(myClickListener);

		// Returning false for everything except a detected tap lets the pager keep handling
		// swipes; the tap's up event is consumed.
		pager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();
				float curX = event.getX();
				float curY = event.getY();

				if (action == MotionEvent.ACTION_UP) {

					// a tap without movement opens the extra info view
					if (curX == mViewPagerX && curY == mViewPagerY) {
						showProductExtraInfoView();
						return true;
					}

				} else if (action == MotionEvent.ACTION_DOWN) {

					mViewPagerX = curX;
					mViewPagerY = curY;

				}

				return false;
			}
		});

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				System.out.println(" PAGE SCROLLED selected:" + page
						+ ", last pos:" + mLastVisiblePosition
						+ ", PAGE COUNT:" + pagerAdapter.getCount());

				// A higher page means a forward move and goes to leftSwipeAction, a lower one goes
				// to rightSwipeAction, and each moves one step. When those methods set the pager
				// to the page they just reached, a callback finds page equal to
				// mLastVisiblePosition and does nothing.
				if (page > mLastVisiblePosition) {
					leftSwipeAction();
				} else if (page < mLastVisiblePosition) {
					rightSwipeAction();
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// The overlay view is inflated once and reused; showProductExtraInfoView refills and
		// attaches it each time it opens.
		transparentView = inflater.inflate(R.layout.transparent_purchase_view,
				null);

		// While the overlay is open, events the detector reports handled, like the closing single
		// tap, return false, and all others are consumed by the overlay.
		transparentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (purchaseBtn.getVisibility() == View.INVISIBLE) {
					return !extraInfoGestureDetector.onTouchEvent(event);
				}

				return false;
			}
		});

		infoButton.setOnTouchListener(myTouchListener);
		shareButton.setOnTouchListener(myTouchListener);
	}

	/**
	 * Closes the overlay on a single tap and brings the purchase button back, the same change Back
	 * and the info button make.
	 */
	private class MyExtraInfoGestureDetector extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			imageLayout.removeView(transparentView);
			purchaseBtn.setVisibility(View.VISIBLE);
			return true;
		}
	}

	/**
	 * Fills the overlay with the visible product's store, name, prices and description, with
	 * bprice struck through. It then covers the image area and hides the purchase button, which
	 * the rest of the class reads as the overlay being open.
	 */
	private void showProductExtraInfoView() {
		TextView trudName = (TextView) transparentView
				.findViewById(R.id.trud_name);
		trudName.setText(productList.get(mLastVisiblePosition).getTrud());

		TextView transProductName = (TextView) transparentView
				.findViewById(R.id.transparent_product_name);
		transProductName.setText(productList.get(mLastVisiblePosition)
				.getName());

		TextView nPriceText = (TextView) transparentView
				.findViewById(R.id.product_nprice);
		nPriceText.setText(Double.toString(productList.get(mLastVisiblePosition)
				.getNPrice()) + "TL");

		TextView bPriceText = (TextView) transparentView
				.findViewById(R.id.product_bprice);
		bPriceText.setText(Double.toString(productList.get(mLastVisiblePosition)
				.getBPrice()) + "TL");
		bPriceText.setPaintFlags(bPriceText.getPaintFlags()
				| Paint.STRIKE_THRU_TEXT_FLAG);

		TextView descText = (TextView) transparentView
				.findViewById(R.id.desc_text);
		descText.setText(productList.get(mLastVisiblePosition).getDescription());

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		imageLayout.addView(transparentView, params);
		purchaseBtn.setVisibility(View.INVISIBLE);
	}

	/**
	 * Moves one product forward if a next page exists, first requesting more products when within
	 * five of the loaded end. Example: 20 loaded, total 100, position 15: 20 >= 20 and 20 < 100,
	 * so a request starting at 20 is sent.
	 */
	private void leftSwipeAction() {
		System.out.println("==== VIEW FLIPPER CHILD:" + pagerAdapter.getCount());
		if (mLastVisiblePosition < (pagerAdapter.getCount() - 1)) {

			// load the next page of products when nearing the end of the list, also when the
			// pager opened within the last five loaded products
			if (((mLastVisiblePosition + 5) >= productList.size())
					&& (mLastVisiblePosition + 5) < mTotalProductCount
					&& !mLoadMore) {
				mLoadMore = true;
				makeHttpRequestWithParams(productList.size());
			}

			if (mLastVisiblePosition < productList.size()) {
				++mLastVisiblePosition;
				productQueue.setText(""+(mLastVisiblePosition + 1) + "/" + mTotalProductCount);

				textName.setText("");
				textPrice.setText("");
				textTrud.setText("");

				this.showFlipperViewAtPosition(mLastVisiblePosition);
				this.makeTripleImageRequest();
				
				lastSwipeAction = LEFT_SWIPE;
			}
		}
	}

	/**
	 * Moves one product back unless already at the first; no loading happens here, since the list
	 * only grows at its end.
	 */
	private void rightSwipeAction() {

		if (mLastVisiblePosition > 0) {
			--mLastVisiblePosition;

			productQueue.setText(""+(mLastVisiblePosition + 1) + "/" + mTotalProductCount);

			textName.setText("");
			textPrice.setText("");
			textTrud.setText("");

			this.showFlipperViewAtPosition(mLastVisiblePosition);
			this.makeTripleImageRequest();
			
			lastSwipeAction = RIGHT_SWIPE;
		}
	}

	/**
	 * Frees the bitmap's pixel memory; the caller clears the ImageView right after, so the
	 * recycled bitmap is not drawn.
	 */
	private void doRecycle(Bitmap bmp) {

		if (bmp != null) {
			bmp.recycle();
		}

	}

	/**
	 * Walks the view tree, detaching each background drawable's callback and removing every child
	 * of each group after its children are processed.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	/**
	 * Releases the view tree and the static instance, so the finished activity is not held through
	 * the class field.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindDrawables(findViewById(R.id.RootView));
		instance = null;
		System.gc();
	}

	/**
	 * Shared by the info and share buttons. It plays press and release animations, and a release
	 * counts as a tap when it lies within ten percent of the release coordinate from the down
	 * point. Example: a release at x 200 allows under 20 pixels of horizontal movement.
	 */
	private View.OnTouchListener myTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			int id = v.getId();

			float curX = event.getX();
			float curY = event.getY();

			if (action == MotionEvent.ACTION_DOWN) {

				Animation animationUpDown = AnimationUtils.loadAnimation(
						instance, R.anim.click_down_anim);

				v.startAnimation(animationUpDown);

				mLastTouchedX = curX;
				mLastTouchedY = curY;
			}
			if (action == MotionEvent.ACTION_UP) {

				Animation animationUpDown = AnimationUtils.loadAnimation(
						instance, R.anim.click_up_anim);
				v.startAnimation(animationUpDown);

				float diffX = Math.abs(curX - mLastTouchedX);
				float thresholdX = 0.1f * curX;

				float diffY = Math.abs(curY - mLastTouchedY);
				float thresholdY = 0.1f * curY;

				if ((diffX < thresholdX) && (diffY < thresholdY)) {
					switch (id) {

					case R.id.info:
						// The info button toggles the overlay, using the purchase button's
						// visibility as the open flag.
						if (purchaseBtn.getVisibility() == View.VISIBLE) {
							showProductExtraInfoView();
						} else {
							imageLayout.removeView(transparentView);
							purchaseBtn.setVisibility(View.VISIBLE);
						}
						break;
					case R.id.share:
						shareProductInfo();
						break;
					}

				}
			}
			return false;
		}
	};

	/**
	 * Handles the filter, home and arrow views; the left arrow steps back through rightSwipeAction
	 * and the right arrow steps forward through leftSwipeAction.
	 */
	private View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.filter_btn) {
				startFilterActivity();
			} else if (id == R.id.home_button) {
				Intent intent = new Intent(ProductInfoActivity.this,
						ModasorActivity.class);
				// With CLEAR_TOP, if the home activity is already in the task, activities above
				// it, this one included, are finished; the extra home=pressed goes with it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle b = new Bundle();

				b.putString("home", "pressed");
				intent.putExtras(b);
				startActivity(intent);
			} else if (id == R.id.slide_left_image) {
				rightSwipeAction();
			} else if (id == R.id.slide_right_image) {
				leftSwipeAction();
			}
		}
	};

}
