/*
 * Checks the product list screen: requests built from the opening filter and from filter results,
 * rows of three, paging, the banner and home buttons, empty store names, the offline case and
 * cancelling a request. openList starts the screen with the list URL and an optional filter extra.
 * It waits until the total text and enough rows have arrived. filterWith taps the filter button
 * and feeds a Filter back as the filter screen's result. Tests assert the exact recorded query
 * strings, where count is the page size and start the offset.
 */
package org.seltatia.modasor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.seltatia.modasor.items.CheckedListItem;
import org.seltatia.modasor.items.Filter;
import org.seltatia.modasor.items.Product;
import org.seltatia.modasor.utils.AppConstants;
import org.seltatia.modasor.utils.SharedData;

public class ProductListTest extends AppTestCase {

	/**
	 * Every list request starts from this URL; the page size it appends shows as count=24 in the
	 * recorded requests.
	 */
	static final String LIST_URL = AppConstants.SERVER_URL + AppConstants.GET_PRODUCTS + AppConstants.GET_COUNT
			+ AppConstants.REQUEST_LIST_NUMBER;

	static ProductListActivity openList(String filter, int total) {
		Intent intent = new Intent().putExtra("url", LIST_URL);
		if (filter != null)
			intent.putExtra("filter", filter);
		ProductListActivity list = start(ProductListActivity.class, intent).get();
		// Rows hold three products, so the wait needs ceil(min(total, page size) / 3) rows. Seven
		// products need (7+2)/3 = 3 rows. Forty products load only the first page of 24, so
		// (24+2)/3 = 8 rows. Zero products need none.
		waitFor(total + " products", () -> total(list).equals(found(list, total))
				&& list(list).getAdapter().getCount() >= (Math.min(total, AppConstants.REQUEST_LIST_NUMBER) + 2) / 3);
		return list;
	}

	static ListView list(Activity list) {
		return (ListView) list.findViewById(R.id.list);
	}

	private static String found(Activity list, int count) {
		return String.format(list.getString(R.string.products_found), count);
	}

	private static String total(Activity list) {
		return ((TextView) list.findViewById(R.id.total_products)).getText().toString();
	}

	/**
	 * Renders the given row afresh and reports the visibility of its three image cells. Cells past
	 * the last product are INVISIBLE, so the row keeps its layout.
	 */
	private static List<Integer> visibleCells(ListView list, int row) {
		View view = list.getAdapter().getView(row, null, list);
		List<Integer> visible = new ArrayList<Integer>();
		for (int id : new int[] { R.id.image1, R.id.image2, R.id.image3 })
			visible.add(view.findViewById(id).getVisibility());
		return visible;
	}

	private static List<String> names(Intent intent, String key) {
		List<String> names = new ArrayList<String>();
		for (CheckedListItem item : intent.<CheckedListItem>getParcelableArrayListExtra(key))
			names.add(item.getName());
		return names;
	}

	static void filterWith(ProductListActivity list, Filter filter) {
		list.findViewById(R.id.filter).performClick();
		// The filter screen is started for a result. Receiving RESULT_OK with the Filter under the
		// filter key makes the list reload.
		IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
		shadowOf(list).receiveResult(opened.intent, Activity.RESULT_OK, new Intent().putExtra("filter", filter));
	}

	// A filtered list shows the total and its products in rows of three.
	@Test
	public void filteredListShowsTotalAndRowsOfThree() {
		ProductListActivity list = openList("brandArr=3", 7);
		// The opening filter sits between count and start, and start=0 is the first page.
		assertEquals(Arrays.asList("products?count=24&brandArr=3&start=0"), requests("products?"));
		assertEquals(3, list(list).getAdapter().getCount());
		assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.VISIBLE), visibleCells(list(list), 0));
		// Seven products give rows of 3, 3 and 1, so the last row shows only its first cell.
		assertEquals(Arrays.asList(View.VISIBLE, View.INVISIBLE, View.INVISIBLE), visibleCells(list(list), 2));
	}

	// On a phone screen, scrolling loads each next page from the loaded count until all are there, in the backend's order.
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void scrollingLoadsTheNextPages() throws Exception {
		ProductListActivity list = openList("sortOrder=5", 40);
		// Forty products need 14 rows. Each pass selects the last row, which asks for the next
		// page, and then waits for the row count to grow.
		while (list(list).getAdapter().getCount() < 14) {
			int rows = list(list).getAdapter().getCount();
			list(list).setSelection(rows - 1);
			waitFor("more than " + rows + " rows", () -> list(list).getAdapter().getCount() > rows);
		}
		// Exactly two page requests are sent: start 0, then start 24, taken from the 24 products
		// already loaded. The fourteenth row holds the fortieth product alone.
		assertEquals(Arrays.asList("products?count=24&sortOrder=5&start=0", "products?count=24&sortOrder=5&start=24"),
				requests("products?"));
		assertEquals(Arrays.asList(View.VISIBLE, View.INVISIBLE, View.INVISIBLE), visibleCells(list(list), 13));
		List<Integer> shown = new ArrayList<Integer>(), served = new ArrayList<Integer>();
		for (Product product : SharedData.getInstance().getProductList())
			shown.add(product.getId());
		// Fetching all 40 products in one request gives the server's order, which the paged shared
		// list must match.
		JSONArray products = fetch("products?count=40&sortOrder=5").getJSONObject("results").getJSONArray("products");
		for (int i = 0; i < products.length(); i++)
			served.add(products.getJSONObject(i).getJSONObject("product").getInt("id"));
		assertEquals(served, shown);
	}

	// The loaded banner's tap views its link.
	@Test
	public void bannerTapViewsItsLink() {
		ProductListActivity list = openList("brandArr=3", 7);
		View banner = list.findViewById(R.id.banner_image);
		waitFor("banner", () -> banner.getVisibility() == View.VISIBLE);
		banner.performClick();
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(AppConstants.MODASOR_URL + "/sayfa/yaz-kampanyasi", view.getDataString());
	}

	// The home button returns to the main tab.
	@Test
	public void homeButtonReturnsToTheMainTab() {
		ProductListActivity list = openList("brandArr=3", 7);
		list.findViewById(R.id.home_button).performClick();
		Intent home = nextStarted();
		assertEquals(ModasorActivity.class.getName(), home.getComponent().getClassName());
		// CLEAR_TOP closes the screens above a running main screen, and the home extra goes with
		// the intent as pressed.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals("pressed", home.getStringExtra("home"));
	}

	// The filter button opens the filter with the response's lists, and its result reloads the list.
	@Test
	public void filterButtonOpensFilterWithTheListsAndAResultReloads() {
		ProductListActivity list = openList("categoryArr=9&gender=0", 6);
		list.findViewById(R.id.filter).performClick();
		IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(MainFilterActivity.class.getName(), opened.intent.getComponent().getClassName());
		assertEquals(0, opened.requestCode);
		// The lists handed to the filter come from the product response: brand, store and category
		// names in response order.
		assertEquals(Arrays.asList("Çağla Moda", "İpek Atelier", "Ardenza", "Şule Design", "Öykü Collection"),
				names(opened.intent, "brandList"));
		assertEquals(Arrays.asList("Cicekbutigi", "Sikcavitrin", "Ozlemmodaevi", "Gardiropkapisi"),
				names(opened.intent, "storeList"));
		assertEquals(Arrays.asList("Elbise"), names(opened.intent, "categoryList"));

		Filter filter = new Filter();
		filter.setCategoryArr("9");
		filter.setGenderWoman(true);
		filter.setBrandArr("3");
		shadowOf(list).receiveResult(opened.intent, Activity.RESULT_OK, new Intent().putExtra("filter", filter));
		waitFor("filtered list", () -> total(list).equals(found(list, 2)));
		// The result's brandArr follows the opening categoryArr and gender. Gender woman sends 0,
		// as the opening filter already did. The second recorded request is this reload.
		assertEquals("products?count=24&categoryArr=9&gender=0&brandArr=3&start=0", requests("products?").get(1));
		assertEquals(1, list(list).getAdapter().getCount());
	}

	// Rules: a result's criteria replace or follow the opening filter's keys; no criteria and no filter give the plain URL.
	@Test
	public void filterResultsRequestTheStringBuiltFromBaseAndCriteria() {
		ProductListActivity list = openList("brandArr=3&sortOrder=1", 7);
		Filter filter = new Filter();
		filter.setBrandArr("3,5");
		filter.setColorArr("1");
		filter.setGenderWoman(true);
		filter.setComesToday(true);
		filter.setDiscountsOnly(true);
		filter.setOrdering(2);
		filter.setPriceCheckPosition(1);
		filterWith(list, filter);
		waitFor("filtered list", () -> total(list).equals(found(list, 0)));
		// Keys from the opening filter keep their place but take new values: brandArr goes from 3
		// to 3,5 and sortOrder from 1 to 2. New keys follow: price position 1 gives minPrice 50
		// and maxPrice 100, then colour, gender 0 for women, cameToday and discounted.
		assertEquals("products?count=24&brandArr=3,5&sortOrder=2&minPrice=50&maxPrice=100"
				+ "&colorArr=1&gender=0&cameToday=1&discounted=1&start=0", requests("products?").get(1));

		ProductListActivity priced = openList("minPrice=10&maxPrice=20", 0);
		Filter band = new Filter();
		band.setPriceCheckPosition(2);
		filterWith(priced, band);
		// Price position 2 replaces the opening band of 10 to 20 with 100 to 250.
		waitFor("new price band", () -> requests("products?").contains("products?count=24&minPrice=100&maxPrice=250&start=0"));

		ProductListActivity plain = openList(null, 40);
		filterWith(plain, new Filter());
		// An empty Filter on an unfiltered list requests the same plain URL as the opening did, so
		// that URL is recorded twice.
		waitFor("plain URL again", () -> Collections.frequency(requests("products?"), "products?count=24&start=0") == 2);
	}

	// Rule: a store with an empty name still lets the list and its filter lists load.
	@Test
	public void storeWithAnEmptyNameLoadsTheList() throws Exception {
		ProductListActivity list = openList("brandArr=3", 7);
		JSONObject response = fetch(AppConstants.GET_PRODUCTS + "brandArr=3");
		// Empties the first store's trud in a refetched answer and delivers it to the list. The
		// store list must still be built, with the empty name kept and the names after it intact.
		response.getJSONObject("results").getJSONArray("stores").getJSONObject(0).getJSONObject("store").put("trud", "");
		answer(list, response);
		assertEquals("", list.getStoreList().get(0).getName());
		assertEquals("Sikcavitrin", list.getStoreList().get(1).getName());
	}

	// Rules: the opening filter sets the base filter's flags; a non-numeric ordering falls back to 0.
	@Test
	public void openingFilterSetsTheBaseFilterFlags() {
		ProductListActivity list = openList("gender=1&cameToday=1&discounted=1&sortOrder=x", 0);
		// The opening filter goes to the server as given, including the unparsed value x.
		assertEquals(Arrays.asList("products?count=24&gender=1&cameToday=1&discounted=1&sortOrder=x&start=0"),
				requests("products?"));
		Filter base = list.getBaseFilter();
		assertTrue(base.getGenderMan());
		assertFalse(base.getGenderWoman());
		assertTrue(base.getComesToday());
		assertTrue(base.getDiscountsOnly());
		// sortOrder=x is not a number, so ordering falls back to 0. Keys absent from the filter
		// leave the arrays null.
		assertEquals(0, base.getOrdering());
		assertNull(base.getBrandArr());
		assertNull(base.getCategoryArr());
	}

	// Without a network the request is not sent and a toast says so.
	@Test
	public void noNetworkShowsToastAndSendsNothing() {
		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ProductListActivity list = start(ProductListActivity.class, new Intent().putExtra("url", LIST_URL)).get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(list.getString(R.string.error_no_connection), ShadowToast.getTextOfLatestToast());
		// An empty prefix matches every recorded request, so this proves that none was sent.
		assertEquals(0, requests("").size());
	}

	/**
	 * java.util.Timer threads are named Timer- followed by a number by default. Collecting them
	 * lets the test spot timers that outlive a request.
	 */
	private static List<Thread> timers() {
		List<Thread> timers = new ArrayList<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().startsWith("Timer-"))
				timers.add(thread);
		return timers;
	}

	// Backing out of the progress dialog aborts a request that gets no answer, also when an earlier request's end
	// reaches the UI thread only after it started; no request's timer keeps polling afterwards.
	@Test
	public void cancellingTheProgressDialogAbortsTheRequest() throws Exception {
		List<Thread> timers = timers();
		List<Socket> held = new CopyOnWriteArrayList<Socket>();
		// Port 0 takes any free port. The thread accepts connections and holds them without
		// answering, so a request hangs until it is aborted. accept fails once the server socket
		// closes, which ends the thread.
		try (ServerSocket silent = new ServerSocket(0)) {
			new Thread(() -> {
				try {
					while (true)
						held.add(silent.accept());
				} catch (Exception e) {
				}
			}).start();
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			AtomicReference<String> answer = new AtomicReference<String>(), earlier = new AtomicReference<String>();
			// A first request goes to the store endpoint without a dialog. The loop then waits
			// until its callback has recorded the task name.
			HttpProcessor.getInstance((HttpRequestInterface) (task, position, json) -> earlier.set(task))
					.sendHttpRequest(activity, AppConstants.SERVER_URL + AppConstants.GET_STORE, false, "earlier", "-1");
			while (earlier.get() == null)
				Thread.sleep(20);
			long started = System.currentTimeMillis();
			// The second request shows the progress dialog and targets the silent server; its
			// callback records the task name and the JSON.
			HttpProcessor.getInstance((HttpRequestInterface) (task, position, json) -> answer.set(task + ":" + json))
					.sendHttpRequest(activity, "http://127.0.0.1:" + silent.getLocalPort() + "/api/products?", true, "t", "-1");
			// Waiting for the accepted connection ensures the request is in flight before the
			// dialog is cancelled.
			while (held.isEmpty())
				Thread.sleep(20);
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress instanceof ProgressDialog && progress.isShowing());
			progress.cancel();
			waitFor("aborted request", () -> answer.get() != null);
			// An aborted request still calls back once, with its task name and null JSON.
			assertEquals("t:null", answer.get());
			// The callback must arrive well before a timeout would end the request: within a third
			// of HTTP_TIMEOUT.
			assertTrue(System.currentTimeMillis() - started < AppConstants.HTTP_TIMEOUT / 3);
			waitFor("dialog closed", () -> !progress.isShowing());
			// Passes once every Timer thread still alive was already present before the test,
			// meaning no request left a timer running.
			waitFor("request timers stopped", () -> timers.containsAll(timers()));
		} finally {
			for (Socket socket : held)
				socket.close();
		}
	}
}
