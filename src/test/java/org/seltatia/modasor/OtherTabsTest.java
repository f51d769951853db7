/*
 * Covers the favourites, campaigns, blog and membership tabs and the about screens. openTab
 * launches the main screen, discards the splash start and taps the indicator at the tag's position
 * in TABS, so TABS must keep the widget's child order. tabView looks the view up inside the
 * fragment registered under that tag. Checks either wait on server answers or idle the main looper
 * before reading views. Some tests refetch a server answer, change one field and deliver it to the
 * fragment through answer.
 */
package org.seltatia.modasor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.seltatia.modasor.adapters.LazyAdapter;
import org.seltatia.modasor.items.Product;
import org.seltatia.modasor.utils.AppConstants;
import org.seltatia.modasor.utils.SharedData;

public class OtherTabsTest extends AppTestCase {

	private static final String[] TABS = { "main", "categories", AppConstants.MY_FAVORITES, "blog", "campaigns", "membership" };

	/** Launches the app and taps the tab's indicator. */
	private static ModasorActivity openTab(String tag) {
		ModasorActivity main = launchMain();
		nextStarted();
		main.mTabHost.getTabWidget().getChildAt(Arrays.asList(TABS).indexOf(tag)).performClick();
		assertEquals(tag, main.mTabHost.getCurrentTabTag());
		return main;
	}

	private static View tabView(ModasorActivity main, String tag, int id) {
		return main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
	}

	/**
	 * commit writes the array synchronously, so the fragment sees it as soon as it reads
	 * preferences.
	 */
	private static void storeFavorites(String json) {
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putString(app().getString(R.string.favorites_json_array_key), json).commit();
	}

	/**
	 * Builds the expected total text from the products_found format, for example with count 3.
	 */
	private static String productsFound(int count) {
		return String.format(app().getString(R.string.products_found), count);
	}

	/**
	 * Reads the ids from the SharedData singleton's product list, whose order the favourites tests
	 * compare against the stored order.
	 */
	private static List<Integer> sharedIds() {
		List<Integer> ids = new ArrayList<Integer>();
		for (Product product : SharedData.getInstance().getProductList())
			ids.add(product.getId());
		return ids;
	}

	/**
	 * Sends a key down followed by a key up: a complete press, as a keyboard delivers it.
	 */
	private static void pressEnter(View view) {
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	/**
	 * Clears the error text first, so the wait sees this request's answer rather than the previous
	 * one. It then types the address and presses enter. The box must be emptied whether the send
	 * succeeds or fails, and the returned text is the message shown.
	 */
	private static String sendEmail(ModasorActivity main, String email) {
		TextView error = (TextView) tabView(main, "membership", R.id.error);
		error.setText("");
		EditText box = (EditText) tabView(main, "membership", R.id.email);
		box.setText(email);
		pressEnter(box);
		waitFor("membership answer", () -> error.getText().length() > 0);
		assertEquals("", box.getText().toString());
		return error.getText().toString();
	}

	@Test
	public void favoritesTabShowsStoredProductsAndTheirCount() {
		storeFavorites("[12,7,30]");
		ModasorActivity main = openTab(AppConstants.MY_FAVORITES);
		TextView total = (TextView) tabView(main, AppConstants.MY_FAVORITES, R.id.total_products);
		waitFor("favorites", () -> productsFound(3).equals(total.getText().toString()));
		ListView list = (ListView) tabView(main, AppConstants.MY_FAVORITES, R.id.list);
		assertTrue(list.getAdapter() instanceof LazyAdapter);
		// Three products fill one row of three, so the adapter has a single row.
		assertEquals(1, list.getAdapter().getCount());
		// Both the shared list and the single multiProducts request keep the stored order: 12, 7,
		// 30.
		assertEquals(Arrays.asList(12, 7, 30), sharedIds());
		assertEquals(Arrays.asList("multiProducts?ids=12,7,30"), requests("multiProducts?"));
	}

	@Test
	public void favoritesTabShowsEmptyStateThenReloadsWhatIsStoredWhenShownAgain() {
		ModasorActivity main = openTab(AppConstants.MY_FAVORITES);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, tabView(main, AppConstants.MY_FAVORITES, R.id.no_items_found).getVisibility());
		assertEquals(View.GONE, tabView(main, AppConstants.MY_FAVORITES, R.id.list).getVisibility());
		// With nothing stored, no request is sent, and the empty-state view replaces the list.
		assertTrue(requests("multiProducts?").isEmpty());

		storeFavorites("[5,22]");
		// Switching away and back makes the tab read the preferences again and load the new ids.
		main.mTabHost.setCurrentTabByTag("main");
		main.mTabHost.setCurrentTabByTag(AppConstants.MY_FAVORITES);
		TextView total = (TextView) tabView(main, AppConstants.MY_FAVORITES, R.id.total_products);
		waitFor("reloaded favorites", () -> productsFound(2).equals(total.getText().toString()));
		assertEquals(View.VISIBLE, tabView(main, AppConstants.MY_FAVORITES, R.id.list).getVisibility());
		assertEquals(View.GONE, tabView(main, AppConstants.MY_FAVORITES, R.id.no_items_found).getVisibility());
		assertEquals(Arrays.asList(5, 22), sharedIds());

		// Shown again, the list view learns at once that the rows it holds are cleared.
		storeFavorites("[7]");
		main.mTabHost.setCurrentTabByTag("main");
		main.mTabHost.setCurrentTabByTag(AppConstants.MY_FAVORITES);
		ListView list = (ListView) tabView(main, AppConstants.MY_FAVORITES, R.id.list);
		// The list view's cached count must match the adapter's at once. That holds only if the
		// adapter announced its change; otherwise ListView fails at its next layout.
		assertEquals(list.getCount(), list.getAdapter().getCount());
		waitFor("favorites shown again", () -> productsFound(1).equals(total.getText().toString()));
		assertEquals(Arrays.asList(7), sharedIds());
	}

	// Rule: a shop link with a scheme gives the shop named in its host.
	@Test
	public void favoriteWithAFullShopLinkShowsTheShopName() throws Exception {
		storeFavorites("[12]");
		ModasorActivity main = openTab(AppConstants.MY_FAVORITES);
		TextView total = (TextView) tabView(main, AppConstants.MY_FAVORITES, R.id.total_products);
		waitFor("favorites", () -> productsFound(1).equals(total.getText().toString()));
		// Refetches the multiProducts answer for id 12 and replaces its product's trud with a full
		// URL whose www host names the shop. The altered answer is then delivered through the
		// fragment's callback.
		JSONObject response = fetch(AppConstants.GET_MULTI_PRODUCTS + "12");
		response.getJSONObject("results").getJSONArray("message").getJSONObject(0).getJSONObject("product")
				.put("trud", "http://www.incirsokak.com.tr/kadin");
		answer((FragmentFavorites) main.getSupportFragmentManager().findFragmentByTag(AppConstants.MY_FAVORITES), response);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The host label that follows www comes back capitalised as the shop name.
		assertEquals("Incirsokak", SharedData.getInstance().getProductList().get(1).getTrud());
	}

	@Test
	public void campaignsTabListsLiveCampaignsFiltersByStoreAndOpensProducts() {
		ModasorActivity main = openTab("campaigns");
		ListView list = (ListView) tabView(main, "campaigns", R.id.list);
		waitFor("campaigns", () -> list.getAdapter() != null);
		// The campaigns answer gives three rows.
		assertEquals(3, list.getAdapter().getCount());

		tabView(main, "campaigns", R.id.filter_campaigns).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListView stores = dialog.getListView();
		assertEquals("Cicekbutigi", stores.getAdapter().getItem(0).toString());
		// Choosing the first store and confirming leaves two campaigns.
		stores.performItemClick(stores.getAdapter().getView(0, null, stores), 0, 0);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(2, list.getAdapter().getCount());

		list.getAdapter().getView(1, null, list).performClick();
		Intent opened = nextStarted();
		assertEquals(ProductListActivity.class.getName(), opened.getComponent().getClassName());
		// Tapping the second row opens its campaign's products. The filter joins the campaign id
		// and the store id, both 3 here.
		assertEquals(AppConstants.CAMP_ID + 3 + "&" + AppConstants.SHOP_ARR + 3, opened.getStringExtra("filter"));
	}

	@Test
	public void campaignsFilterCancelChangesNothingAndShowingAgainKeepsTheList() {
		ModasorActivity main = openTab("campaigns");
		ListView list = (ListView) tabView(main, "campaigns", R.id.list);
		waitFor("campaigns", () -> list.getAdapter() != null);
		tabView(main, "campaigns", R.id.filter_campaigns).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListView stores = dialog.getListView();
		// The store choice is made and then cancelled, so the list keeps all three campaigns.
		stores.performItemClick(stores.getAdapter().getView(1, null, stores), 1, 1);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		main.mTabHost.setCurrentTabByTag("main");
		main.mTabHost.setCurrentTabByTag("campaigns");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(3, list.getAdapter().getCount());
		// Showing the tab again reuses the loaded campaigns instead of requesting them anew.
		assertEquals(1, requests("campaigns").size());
	}

	// Rule: a store name that is no www address is offered in the store filter as it is.
	@Test
	public void campaignStoreWithoutAWwwAddressKeepsItsName() throws Exception {
		ModasorActivity main = openTab("campaigns");
		ListView list = (ListView) tabView(main, "campaigns", R.id.list);
		waitFor("campaigns", () -> list.getAdapter() != null);
		JSONObject response = fetch(AppConstants.GET_CAMPAIGNS);
		// Replaces the first campaign's storeName with a plain name and delivers the altered
		// answer. The filter dialog's first entry must then show that name unchanged.
		response.getJSONArray("results").getJSONObject(0).getJSONObject("campaign").put("storeName", "Butik Lale");
		answer((FragmentCampaigns) main.getSupportFragmentManager().findFragmentByTag("campaigns"), response);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		tabView(main, "campaigns", R.id.filter_campaigns).performClick();
		ListView stores = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
		assertEquals("Butik Lale", ((TextView) stores.getAdapter().getView(0, null, stores)).getText().toString());
	}

	@Test
	public void blogTabLoadsTheBlogAndItsBackBarReturnsToMain() {
		ModasorActivity main = openTab("blog");
		WebView web = (WebView) tabView(main, "blog", R.id.web_view);
		assertEquals(AppConstants.MODASOR_URL + "/blog", shadowOf(web).getLastLoadedUrl());
		tabView(main, "blog", R.id.back).performClick();
		assertEquals("main", main.mTabHost.getCurrentTabTag());
		assertEquals(View.VISIBLE, main.mTabHost.getTabWidget().getVisibility());
	}

	@Test
	public void blogReloadsWhenShownAgainOnlyAfterALoadError() {
		ModasorActivity main = openTab("blog");
		WebView web = (WebView) tabView(main, "blog", R.id.web_view);
		// Reporting the page as finished marks the load as done, so showing the tab again brings
		// up no dialog.
		shadowOf(web).getWebViewClient().onPageFinished(web, AppConstants.MODASOR_URL + "/blog");
		main.mTabHost.setCurrentTabByTag("main");
		main.mTabHost.setCurrentTabByTag("blog");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());

		// After a load error, showing the tab again reloads the page, and a dialog is shown once
		// more.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", AppConstants.MODASOR_URL + "/blog");
		main.mTabHost.setCurrentTabByTag("main");
		main.mTabHost.setCurrentTabByTag("blog");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void membershipSendsTheAddressWithTheChosenGender() {
		ModasorActivity main = openTab("membership");
		// System.nanoTime makes the address unique per run, so the server does not refuse it as a
		// repeat. The plus sign and the trailing space check that the address goes out encoded and
		// untrimmed.
		String email = "uye+" + System.nanoTime() + "@example.com ";
		tabView(main, "membership", R.id.men_btn).performClick();
		assertEquals(main.getString(R.string.email_success), sendEmail(main, email));
		assertEquals(1, requests("membership?").size());
		// After decoding, the request carries gender 1 for the men button and the address exactly
		// as typed.
		assertEquals("membership?gender=1&email=" + email, android.net.Uri.decode(requests("membership?").get(0)));
	}

	@Test
	public void membershipRefusesEmptyAndRepeatedAddresses() {
		ModasorActivity main = openTab("membership");
		String email = "tekrar" + System.nanoTime() + "@example.com";
		String failure = main.getString(R.string.email_failure);
		// Pressing men and then women leaves the last choice, women, which every request sends as
		// gender 0.
		tabView(main, "membership", R.id.men_btn).performClick();
		tabView(main, "membership", R.id.women_btn).performClick();
		// The empty address fails and the new one succeeds. Sending the same address again then
		// fails as a repeat.
		assertEquals(failure, sendEmail(main, ""));
		assertEquals(main.getString(R.string.email_success), sendEmail(main, email));
		assertEquals(failure, sendEmail(main, email));
		for (String request : requests("membership?"))
			assertTrue(request, request.startsWith("membership?gender=0&"));
	}

	@Test
	public void aboutOpensItsFourScreens() {
		ModasorActivity main = openTab("membership");
		tabView(main, "membership", R.id.about_modasor).performClick();
		PreferenceActivity about = start(AboutActivity.class, nextStarted()).get();
		ListView prefs = about.getListView();
		Class<?>[] screens = { AboutModasorActivity.class, JoinModasorActivity.class, PrivacyActivity.class, TermsActivity.class };
		// The about screen lists exactly four entries, and each starts its own screen in this
		// order.
		assertEquals(screens.length, prefs.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			prefs.performItemClick(prefs.getAdapter().getView(i, null, prefs), i, i);
			assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
		}
	}
}
