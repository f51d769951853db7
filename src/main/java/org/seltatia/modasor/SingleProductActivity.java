/*
 * Shows one product, fetched from the server by the int "id" extra of the launching intent. It
 * lets the user open an overlay with extra details, share a product link, open the purchase page
 * in WebViewActivity, and add or remove the product from favorites. Favorites are kept as a JSON
 * array of ids in the default SharedPreferences. onCreate binds the views, sets the favorite icon
 * from those preferences and sends the request. httpRequestFinished then fills the fields that the
 * overlay, share and purchase actions read, so before the response arrives those fields are still
 * null or zero. The image loads separately on a background AsyncTask.
 */
package org.seltatia.modasor;

import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import org.seltatia.modasor.utils.AppConstants;
import org.seltatia.modasor.utils.GATracker;

public class SingleProductActivity extends Activity implements HttpRequestInterface {
	/**
	 * Overlay inflated in initUI and laid over imageLayout. Its visibility is the state that
	 * toggleProductExtraInfoView and onBackPressed switch, and purchaseBtn is always set to the
	 * opposite visibility.
	 */
	private View transparentView;

	private int productID;
	private ImageButton infoButton;
	private ImageButton shareButton;
	private ImageButton favoriteBtn;
	private Button purchaseBtn;
	private String productURL;
	private RelativeLayout imageLayout;
	private ImageView imageView;
	private TextView textName, textTrud, textPrice;
	/**
	 * name, trudName and slug are set only by httpRequestFinished.
	 */
	private String name, trudName, slug;
	private double nPrice, bPrice;
	private String description;
	private String imgUrl;
	private SingleProductActivity instance;
	private SharedPreferences mPrefs;
	private LayoutInflater inflater;
	/**
	 * Dispatches by view id. The info button and the product image both toggle the overlay, so
	 * tapping the picture works like the info button.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			
			if (id == R.id.info) {       
		          toggleProductExtraInfoView();
		          
		    } else if (id == R.id.share) {   	
		    	shareProductInfo();
		          
		    } else if(id == R.id.favorite) {   	
		    	// checkIfInFavorites also repaints the icon. Its result is the state before this
		    	// click, and toggleFavoritesImage flips it: removes the id if present, adds it if
		    	// not.
		    	boolean isFavorite = checkIfInFavorites(productID);
		    	toggleFavoritesImage(isFavorite);
		    	
		    } else if (id == R.id.purchase_btn_main) {
		    	// productURL and name go under the keys "urunUrl" and "name". Both are null if the
		    	// product response has not arrived yet.
		    	Intent intent = new Intent(instance, WebViewActivity.class);
		    	Bundle b = new Bundle();
		    	b.putString("urunUrl", productURL);
		    	b.putString("name", name);
		    	
				intent.putExtras(b);
				
				instance.startActivity(intent);
				
		    }  else if (id == R.id.product_image) {
		    	toggleProductExtraInfoView();
		    } 
			
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_product);

		instance = this;

		GATracker.getGaTrackerSeltatia().set(Fields.SCREEN_NAME, getClass()
				.getSimpleName());
		GATracker.getGaTrackerModasor().set(Fields.SCREEN_NAME,
				getClass().getSimpleName());

		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Must run before checkIfInFavorites below, because that method sets the image on
		// favoriteBtn, which only initUI assigns.
		initUI();

		// The launching intent must carry extras. getInt returns 0 if the "id" key is absent, and
		// that 0 would then be requested.
		productID = getIntent().getExtras().getInt("id");
		// The return value is discarded; the call is made only to set the favorite icon.
		checkIfInFavorites(productID);
		makeHttpRequestWithParams(productID);

	}

	@Override
	public void onStart() {
		super.onStart();

		GATracker.getGaTrackerSeltatia().send(
				MapBuilder.createAppView().build());
		GATracker.getGaTrackerModasor().send(
				MapBuilder.createAppView().build());

	}

	private void makeHttpRequestWithParams(int id) {
		// The id is appended directly after GET_SINGLE_PRODUCT to form the request path.
		String url = AppConstants.SERVER_URL + AppConstants.GET_SINGLE_PRODUCT
				+ id;

		// This activity passes itself as the callback, so the response arrives in
		// httpRequestFinished.
		HttpProcessor.getInstance(this).sendHttpRequest(this, url, true, null,
				"-1");
	}

	private void initUI() {
		imageLayout = (RelativeLayout) findViewById(R.id.image_layout);
		imageView = (ImageView) findViewById(R.id.product_image);
		textName = (TextView) findViewById(R.id.product_name);
		textTrud = (TextView) findViewById(R.id.product_trud);
		textPrice = (TextView) findViewById(R.id.product_price);
		
		favoriteBtn = (ImageButton) findViewById(R.id.favorite);
		infoButton = (ImageButton) findViewById(R.id.info);
		shareButton = (ImageButton) findViewById(R.id.share);
		purchaseBtn = (Button) findViewById(R.id.purchase_btn_main);
		 
        imageView.setOnClickListener(clickListener);
        favoriteBtn.setOnClickListener(clickListener);
        infoButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        purchaseBtn.setOnClickListener(clickListener);

        // Inflated with no parent, so its fill-parent layout params are supplied explicitly when
        // it is added to imageLayout.
        transparentView = inflater.inflate(R.layout.transparent_purchase_view, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		imageLayout.addView(transparentView, params);
		
		// toggleProductExtraInfoView tests for INVISIBLE specifically, so the hidden overlay must
		// use INVISIBLE, not GONE, or the first toggle would not open it.
		transparentView.setVisibility(View.INVISIBLE);
		
		transparentView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleProductExtraInfoView();
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Back first closes an open overlay and restores the purchase button; it leaves the
		// activity only when the overlay is hidden.
		if(transparentView.getVisibility() == View.VISIBLE) {
			transparentView.setVisibility(View.INVISIBLE);
			purchaseBtn.setVisibility(View.VISIBLE);
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Handles only purchase_button, opening WebViewActivity with the same extras as
	 * purchase_btn_main in clickListener.
	 */
	public void onClickedProductInfo(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.purchase_button:
			Intent intent = new Intent(instance, WebViewActivity.class);
			Bundle b = new Bundle();
			b.putString("urunUrl", productURL);
			b.putString("name", name);
			
			intent.putExtras(b);
			instance.startActivity(intent);
			

			break;
		}
	}

	/**
	 * The overlay texts are refilled on every opening, so they show the latest values from
	 * httpRequestFinished.
	 */
	private void toggleProductExtraInfoView() {

		if (transparentView.getVisibility() == View.INVISIBLE) {
			transparentView.setVisibility(View.VISIBLE);
			TextView trudName = (TextView) transparentView
					.findViewById(R.id.trud_name);
			trudName.setText(this.trudName);

			TextView transProductName = (TextView) transparentView
					.findViewById(R.id.transparent_product_name);
			transProductName.setText(name);

			TextView nPriceText = (TextView) transparentView
					.findViewById(R.id.product_nprice);
			// Double.toString keeps at least one decimal, so 49.9 shows as "49.9TL" and 50 as
			// "50.0TL".
			nPriceText.setText(Double.toString(nPrice) + "TL");

			TextView bPriceText = (TextView) transparentView
					.findViewById(R.id.product_bprice);
			bPriceText.setText(Double.toString(bPrice) + "TL");
			// OR-ing the flag adds strike-through while keeping the paint flags already set.
			bPriceText.setPaintFlags(bPriceText.getPaintFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG);

			TextView descText = (TextView) transparentView
					.findViewById(R.id.desc_text);
			descText.setText(description);

			purchaseBtn.setVisibility(View.INVISIBLE);
		} else {
			transparentView.setVisibility(View.INVISIBLE);
			purchaseBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void httpRequestFinished(String requestType, String infoPos,
			JSONObject result) {
		try {
			// A null result does nothing, so the fields keep their previous values.
			if (result != null) {
				result = result.getJSONObject("results");
				// A substring match, so any result text containing "Success" is accepted; anything
				// else is ignored silently.
				if (result.getString("result").contains("Success")) {
					result = result.getJSONObject("message");
					
					name = result.getString("name");
					// Prices arrive as strings. A non-numeric one throws NumberFormatException,
					// which the JSONException handler below does not catch.
					nPrice = Double.parseDouble(result.getString("nprice"));
					bPrice = Double.parseDouble(result.getString("bprice"));
					productURL = result.getString("urunURL");
					
					String trud = result.getString("trud");
					
					try {
						Uri trudUrl = Uri.parse(trud);
						
						if(trudUrl != null) {
							// A link with a scheme has its shop in the host; a bare "www.shop.com"
							// parses as a path.
							trud = trudUrl.getHost() != null ? trudUrl.getHost() : trudUrl.getPath();
							
							// Reduce "www.name.tld" to "name"
							int ind = trud.indexOf("www.");
							
							if(ind > -1) {
								trud = trud.substring(ind + 4);
								
								ind = trud.indexOf(".");
								
								if(ind > -1)
									trud = trud.substring(0, ind);
							}
						}
					} catch(Exception e) {
						// A failure here is only logged, and trud keeps the value it had when the
						// exception was thrown.
						e.printStackTrace();
					}
					
					
					// Capitalizes only the first character, e.g. "shop" becomes "Shop".
					trudName = trud.substring(0, 1).toUpperCase() + trud.substring(1);
					imgUrl = result.getString("resimServerAdresi");
					description = result.getString("aciklama");
					slug = result.getString("slug");

					// The image download starts in parallel with the text update below.
					new DownloadImageTask(imageView).execute(imgUrl);
					// Text views are updated through runOnUiThread so the change runs on the main
					// thread whichever thread delivers this callback.
					runOnUiThread(new Runnable() {
						public void run() {
							textName.setText(name);
							textTrud.setText(trudName);
							textPrice.setText(Double.toString(nPrice) + "TL");
						}
					});

				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void shareProductInfo() {
		String[] packages = new String[] { "com.twitter.android",
				"com.twidroid", "com.handmark.tweetcaster",
				"com.thedeck.android", "com.facebook.katana",
				"com.google.android.gm", "com.whatsapp" };

		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");

		// With slug "red-dress" and productID 42 this yields MODASOR_URL + "/urun/red-dress/42".
		String link = AppConstants.MODASOR_URL + "/urun/" + slug + "/" + productID;

		sendIntent.putExtra(Intent.EXTRA_TEXT, link);

		((BitmapDrawable) imageView.getDrawable()).getBitmap();

		// The chooser lets the user pick the target app. The share event is then sent to both
		// trackers whether or not a target is chosen.
		startActivity(Intent.createChooser(sendIntent, "Payla\u015f"));

		GATracker
				.getGaTrackerSeltatia()
				.send(MapBuilder.createEvent("social", "socialShareAction",
						"share", null).build());
		GATracker
				.getGaTrackerModasor()
				.send(MapBuilder.createEvent("social", "socialShareAction",
						"share", null).build());

	}

	/**
	 * Favorites are a JSON array string under favorites_json_array_key, and the "[]" default makes
	 * a first run parse to an empty list. Returns true on the first matching id and sets the pink
	 * icon; otherwise sets the white icon. An unparsable string counts as not a favorite.
	 */
	private boolean checkIfInFavorites(int productId) {
		JSONArray jsonArray;

		try {
			jsonArray = new JSONArray(mPrefs.getString(
					getString(R.string.favorites_json_array_key), "[]"));

			for (int i = 0; i < jsonArray.length(); i++) {
				if (jsonArray.getInt(i) == productId) {
					favoriteBtn.setImageResource(R.drawable.favorites_pink_52);
					return true;
				}
			}
			
			favoriteBtn.setImageResource(R.drawable.favorites_white);
			
		} catch(JSONException e) {
			favoriteBtn.setImageResource(R.drawable.favorites_white);
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * isFavorite is the state before the click; the icon is set to the new state.
	 */
	private void toggleFavoritesImage(boolean isFavorite) {
		if(isFavorite) {
			removeFromFavorites(productID);	
			favoriteBtn.setImageResource(R.drawable.favorites_white);
		} else {
			addToFavorites(productID);
			favoriteBtn.setImageResource(R.drawable.favorites_pink_52);
		}
	}
	
	/**
	 * Rebuilds the array without the id and writes it back. Every occurrence is dropped, including
	 * duplicates.
	 */
	private void removeFromFavorites(int productId) {
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(mPrefs.getString(
					getString(R.string.favorites_json_array_key), "[]"));
			ArrayList<Integer> list = new ArrayList<Integer>();
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(jsonArray.getInt(i));
			}

			ArrayList<Integer> tmpList = new ArrayList<Integer>();

			for (int i = 0; i < list.size(); i++) {
				// list.get(i) is unboxed to int, so the comparison is by value, not by Integer
				// identity.
				if (productId != list.get(i))
					tmpList.add(list.get(i));
			}

			JSONArray jsonArray1 = new JSONArray(tmpList);

			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(getString(R.string.favorites_json_array_key),
					jsonArray1.toString());
			// commit writes synchronously; its boolean result is ignored.
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Appends without checking for an existing entry. toggleFavoritesImage calls it only when
	 * checkIfInFavorites found the id absent.
	 */
	private void addToFavorites(int productId) {
		JSONArray jsonArray;

		try {
			jsonArray = new JSONArray(mPrefs.getString(
					getString(R.string.favorites_json_array_key), "[]"));

			jsonArray.put(productId);

			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(getString(R.string.favorites_json_array_key),
					jsonArray.toString());
			editor.commit();

			// The favorite event is sent only when adding; removal sends nothing.
			GATracker
					.getGaTrackerSeltatia()
					.send(MapBuilder.createEvent("favorite", "favButtonPressed",
							"favor", null).build());

			GATracker
					.getGaTrackerModasor()
					.send(MapBuilder.createEvent("favorite", "favButtonPressed",
							"favor", null).build());


		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Downloads one bitmap on a background thread. Any failure is logged and yields null, which
	 * onPostExecute then sets, clearing the image.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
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

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				options.inInputShareable = true;
				mIcon = BitmapFactory.decodeStream(input, null, options);
				input.close();
				connection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mIcon;
		}

		@Override
		protected void onPostExecute(final Bitmap result) {
			runOnUiThread(new Runnable() {
				public void run() {
					bmImage.setImageBitmap(result);
				}
			});

		}
	}

}
