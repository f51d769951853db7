/*
 * Drives the product pager (ProductInfoActivity) under Robolectric and always reaches it the way a
 * user would: a cell in a product list row is clicked, the intent launched for result is checked,
 * and a copy of it made through a Parcel starts the pager. Each test then acts on the pager's
 * views and reads back its texts, the stored favourites, the intents it starts or the product
 * requests made so far. The paging tests count pages through the ViewPager adapter. A further page
 * being fetched shows up as that count growing from the first page to the full total.
 */
package org.seltatia.modasor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.seltatia.modasor.items.Filter;
import org.seltatia.modasor.items.Product;
import org.seltatia.modasor.utils.AppConstants;
import org.seltatia.modasor.utils.SharedData;

public class ProductPagerTest extends AppTestCase {

	/**
	 * Each list row holds three image cells in this order. A flat product index i sits in row i /
	 * 3, cell i % 3, so index 20 is row 6, third cell.
	 */
	private static final int[] CELLS = { R.id.image1, R.id.image2, R.id.image3 };

	/**
	 * Clicks the product at a flat index and returns the pager it opened. The list must launch the
	 * pager for result with request code 1, and the pager gets the parcelled copy of that intent,
	 * not the intent object itself.
	 */
	private static ProductInfoActivity tap(ProductListActivity list, int index) {
		ListView rows = ProductListTest.list(list);
		// getView with a null convert view builds a fresh row, so the click goes to a new view
		// bound to the same adapter data.
		rows.getAdapter().getView(index / 3, null, rows).findViewById(CELLS[index % 3]).performClick();
		IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(ProductInfoActivity.class.getName(), opened.intent.getComponent().getClassName());
		assertEquals(1, opened.requestCode);
		return start(ProductInfoActivity.class, delivered(opened.intent)).get();
	}

	/**
	 * Round-trips the intent through a Parcel, as a real launch does, so the pager sees extras
	 * that were written and read back rather than the sender's live objects.
	 */
	private static Intent delivered(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// Writing leaves the position at the end of the data; without rewinding, createFromParcel
		// would read nothing valid.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// Extras holding Product objects need a class loader that can find Product when the pager
		// reads them.
		copy.setExtrasClassLoader(Product.class.getClassLoader());
		return copy;
	}

	private static ProductInfoActivity openDenim(int index) {
		// The 6, like the 40 in the paging tests, is the total that the queue text later shows
		// after the slash.
		return tap(ProductListTest.openList("brandArr=7", 6), index);
	}

	private static String text(ProductInfoActivity pager, int id) {
		return ((TextView) pager.findViewById(id)).getText().toString();
	}

	private static void assertShows(ProductInfoActivity pager, String queue, String name, String price) {
		assertEquals(queue, text(pager, R.id.product_queue));
		assertEquals(name, text(pager, R.id.product_name));
		assertEquals(price, text(pager, R.id.product_price));
	}

	/**
	 * Polls each page until its view is tagged "loaded" under R.string.image_tag and holds a
	 * bitmap. The view is looked up once, before polling, so the wait relies on the pager keeping
	 * that same view for the position.
	 */
	private static void waitForImages(ProductInfoActivity pager, int... positions) {
		for (int position : positions) {
			ImageView page = (ImageView) pager.getPageAtPosition(position);
			waitFor("image " + position, () -> "loaded".equals(page.getTag(R.string.image_tag))
					&& ((BitmapDrawable) page.getDrawable()).getBitmap() != null);
		}
	}

	/**
	 * Sends a down and, 50 ms later, an up at (50, 50) through dispatchTouchEvent. The info and
	 * share views are driven this way rather than with performClick, so the events pass through
	 * touch handling.
	 */
	private static void touch(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
	}

	// A tapped product opens the pager there; the arrows move and load the neighbours' images.
	@Test
	public void tapOpensThePagerAndArrowsMoveLoadingNeighbours() {
		// Index 1 is the second product, so the queue shows the one-based position over the total:
		// 2/6.
		ProductInfoActivity pager = openDenim(1);
		assertShows(pager, "2/6", "Slim Kot Pantolon", "139.95TL");
		assertEquals("Incirsokak", text(pager, R.id.product_trud));
		assertEquals(1, ((ViewPager) pager.findViewById(R.id.view_pager)).getCurrentItem());
		// The opened page and both of its neighbours, 0 and 2, must get their images.
		waitForImages(pager, 0, 1, 2);

		pager.findViewById(R.id.slide_right_image).performClick();
		// One arrow step moves exactly one page, from index 1 to 2. Only page 2 and its new
		// neighbour 3 are then waited on.
		assertShows(pager, "3/6", "Denim Şort", "49.9TL");
		waitForImages(pager, 2, 3);

		pager.findViewById(R.id.slide_left_image).performClick();
		pager.findViewById(R.id.slide_left_image).performClick();
		assertShows(pager, "1/6", "Yüksek Bel Kot Pantolon", "129.9TL");
		assertEquals(0, ((ViewPager) pager.findViewById(R.id.view_pager)).getCurrentItem());
		// On the first page the left arrow is INVISIBLE rather than GONE, so it keeps its place in
		// the layout.
		assertEquals(View.INVISIBLE, pager.findViewById(R.id.slide_left_image).getVisibility());
		waitForImages(pager, 0, 1);
	}

	// The favourite toggle adds the id to the stored favourites and removes it again.
	@Test
	public void favouriteToggleAddsAndRemovesTheId() {
		String key = app().getString(R.string.favorites_json_array_key);
		// Favourites are kept as JSON array text in the default preferences. Seeding [7] shows
		// that the toggle appends to what is stored instead of replacing it.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString(key, "[7]").commit();
		ProductInfoActivity pager = openDenim(0);
		pager.findViewById(R.id.favorite).performClick();
		// Product 0 of this list has id 12 (the share link below also ends in 12), so the first
		// click appends 12 and the second removes only 12.
		assertEquals("[7,12]", PreferenceManager.getDefaultSharedPreferences(app()).getString(key, null));
		pager.findViewById(R.id.favorite).performClick();
		assertEquals("[7]", PreferenceManager.getDefaultSharedPreferences(app()).getString(key, null));
	}

	// Info shows the details overlay and back closes it.
	@Test
	public void infoShowsTheDetailsAndBackClosesThem() {
		ProductInfoActivity pager = openDenim(0);
		touch(pager.findViewById(R.id.info));
		assertEquals("Incirsokak", text(pager, R.id.trud_name));
		assertEquals("Yüksek Bel Kot Pantolon", text(pager, R.id.transparent_product_name));
		assertEquals("129.9TL", text(pager, R.id.product_nprice));
		// While the details overlay is up, the purchase button is hidden.
		assertEquals(View.INVISIBLE, pager.findViewById(R.id.purchase_button).getVisibility());

		pager.onBackPressed();
		// Back takes the overlay out of the view tree, so trud_name is no longer found, and the
		// pager itself does not finish.
		assertNull(pager.findViewById(R.id.trud_name));
		assertEquals(View.VISIBLE, pager.findViewById(R.id.purchase_button).getVisibility());
		assertFalse(pager.isFinishing());
	}

	// Share offers the product's link and purchase opens the web view through the cookie URL.
	@Test
	public void shareAndPurchaseCarryTheProductLinks() {
		ProductInfoActivity pager = openDenim(0);
		waitForImages(pager, 0);
		touch(pager.findViewById(R.id.share));
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared link is MODASOR_URL, then /urun/, then the product's slug (which already ends
		// in -12), then the id 12 again.
		assertEquals(AppConstants.MODASOR_URL + "/urun/yuksek-bel-kot-pantolon-12/12", send.getStringExtra(Intent.EXTRA_TEXT));

		pager.findViewById(R.id.purchase_button).performClick();
		Intent web = nextStarted();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		String url = web.getStringExtra("urunUrl");
		// Purchase goes to COOKIE_URL with the id as i and the product's shop URL, Base64-encoded,
		// as u. Decoding u gives the page on the local backend at port 8642.
		assertTrue(url, url.startsWith(AppConstants.COOKIE_URL + "i=12&u="));
		String encoded = Uri.parse(url).getQueryParameter("u");
		assertEquals("http://127.0.0.1:8642/shop/incirsokak/12", new String(Base64.decode(encoded, Base64.DEFAULT)));
		assertEquals("Yüksek Bel Kot Pantolon", web.getStringExtra("name"));
	}

	// Swiping to five before the last loaded product fetches the next page.
	@Test
	public void swipingNearTheEndLoadsMoreProducts() {
		// Sorted by recently added, 40 products match. The pager opens at index 2 with only the
		// first page loaded, and loaded is that first page's size.
		ProductListActivity list = ProductListTest.openList("sortOrder=3", 40);
		ProductInfoActivity pager = tap(list, 2);
		ViewPager view = (ViewPager) pager.findViewById(R.id.view_pager);
		int loaded = view.getAdapter().getCount();
		// The pager asks for the next page with count 24, starting right after the last loaded
		// product. The list's own start=0 request does not match this string.
		String more = "products?sortOrder=3&count=24&start=" + loaded;
		// Steps one page at a time up to index loaded - 5, idling the main looper after each move
		// so that any fetch the move triggers would already have been sent; none may be. With 24
		// loaded, that is index 19, shown as 20/40.
		for (int position = 2; position < loaded - 5; position++) {
			view.setCurrentItem(position + 1);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertFalse(requests("products?").contains(more));
		}
		assertEquals((loaded - 4) + "/40", text(pager, R.id.product_queue));
		// One more step, to index loaded - 4, must fetch the next page; the adapter then holds all
		// 40. With 24 loaded this is index 20, the fourth from the last loaded index, 23.
		view.setCurrentItem(loaded - 4);
		waitFor("next page", () -> view.getAdapter().getCount() == 40);
		assertTrue(requests("products?").contains(more));
		assertEquals((loaded - 3) + "/40", text(pager, R.id.product_queue));
		// The last of the 40 products now has a page.
		assertNotNull(pager.getPageAtPosition(39));
	}

	// Rules: opened within the last five loaded products, the pager loads more on the first swipe; after a failed
	// load the next swipe asks again; a shop link with a scheme and no path gives the shop in its host.
	@Test
	public void pagerNearTheEndLoadsMoreAgainAfterAFailure() throws Exception {
		ProductListActivity list = ProductListTest.openList("sortOrder=3", 40);
		// Index 20 is already among the positions that trigger a fetch, so the first swipe, to 21,
		// asks for start=24 at once.
		ProductInfoActivity pager = tap(list, 20);
		ViewPager view = (ViewPager) pager.findViewById(R.id.view_pager);
		String more = "products?sortOrder=3&count=24&start=24";
		// That first request fails while the backend is down and leaves a stack trace in
		// HttpProcessor; the next swipe must ask again.
		whileBackendDown(() -> view.setCurrentItem(21));
		assertTrue(HttpProcessor.instance.getStackTrace() != null);
		view.setCurrentItem(22);
		waitFor("next page", () -> view.getAdapter().getCount() == 40);
		// Only the retry reached the server, so the one product request seen is the one with
		// start=24.
		assertEquals(Arrays.asList(more), requests("products?"));

		// Fetches the same page again, changes its first product's trud to a link with a scheme
		// and no path, and hands that answer to the pager.
		JSONObject response = fetch(more);
		response.getJSONObject("results").getJSONArray("products").getJSONObject(0).getJSONObject("product")
				.put("trud", "http://www.incirsokak.com.tr");
		answer(pager, response);
		// Matching stops at 40 products, so start=24 returns 16 rather than 24, and the pager
		// grows from 40 to 40 + 16 = 56 pages.
		waitFor("pages added", () -> view.getAdapter().getCount() == 56);
		assertEquals("Incirsokak", SharedData.getInstance().getProductList().get(40).getTrud());
	}

	// Rule: after a new filter on the list, the pager loads further pages with that filter, not the list's opening one.
	@Test
	public void pagerLoadsMoreWithTheListsLastFilter() {
		// The list opens with sortOrder 5, and then a filter with ordering 1 replaces it.
		ProductListActivity list = ProductListTest.openList("sortOrder=5", 40);
		Filter cheapest = new Filter();
		cheapest.setOrdering(1);
		ProductListTest.filterWith(list, cheapest);
		// Waits for the list's refetch with sortOrder=1 and for the latest dialog to close before
		// tapping.
		waitFor("the cheapest first", () -> requests("products?").contains("products?count=24&sortOrder=1&start=0")
				&& !ShadowDialog.getLatestDialog().isShowing());
		ProductInfoActivity pager = tap(list, 0);
		ViewPager view = (ViewPager) pager.findViewById(R.id.view_pager);
		// Ends on index 20, the first index that fetches when the first page holds 24.
		for (int position = 1; position <= 20; position++)
			view.setCurrentItem(position);
		waitFor("next page", () -> view.getAdapter().getCount() == 40);
		// Request 0 is the list's opening sortOrder=5 load and request 1 its sortOrder=1 refetch,
		// so request 2 is the pager's. The pager puts the keys in the order sortOrder, count,
		// start, unlike the list.
		assertEquals("products?sortOrder=1&count=24&start=24", requests("products?").get(2));
	}

	// Rule: outside a product list (a pager opened from the favourites tab) Filtre opens nothing.
	@Test
	public void filterOutsideAProductListOpensNothing() {
		// Seeds id 12 as the only favourite, so the favourites tab shows one product.
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putString(app().getString(R.string.favorites_json_array_key), "[12]").commit();
		// With the list instance cleared, no product list exists while the pager runs.
		ProductListActivity.instance = null;
		ModasorActivity main = launchMain();
		// Discards the first activity that main starts, so the next one read is the pager.
		nextStarted();
		main.mTabHost.setCurrentTabByTag(AppConstants.MY_FAVORITES);
		ListView rows = (ListView) main.getSupportFragmentManager().findFragmentByTag(AppConstants.MY_FAVORITES).getView()
				.findViewById(R.id.list);
		waitFor("the favourite", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		// A single favourite fills only the first cell of row 0.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.image1).performClick();
		Intent opened = nextStarted();
		assertEquals(ProductInfoActivity.class.getName(), opened.getComponent().getClassName());
		ProductInfoActivity pager = start(ProductInfoActivity.class, delivered(opened)).get();
		pager.findViewById(R.id.filter_btn).performClick();
		// The filter button starts no activity at all.
		assertNull(nextStarted());
	}
}
