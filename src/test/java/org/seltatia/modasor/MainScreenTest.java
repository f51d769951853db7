/*
 * Drives the main screen through the splash start, the feed list and its paging, the shortcuts,
 * back handling in the tab host, the options menu and a reload triggered by connectivity. The feed
 * adapter always holds one header row before the boxes, and waitForFeed accounts for it. All waits
 * poll until the server's answers reach the list.
 */
package org.seltatia.modasor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.seltatia.modasor.items.ModafeedBox;
import org.seltatia.modasor.utils.AppConstants;

public class MainScreenTest extends AppTestCase {

	private static ListView feed(ModasorActivity main) {
		return (ListView) main.findViewById(R.id.list);
	}

	/** Header plus boxes. */
	private static void waitForFeed(ModasorActivity main, int boxes) {
		// For 12 boxes the adapter must reach 13 items.
		waitFor(boxes + " boxes", () -> feed(main).getAdapter().getCount() == boxes + 1);
	}

	@Test
	public void freshLaunchShowsSplashThenMainTabWithFirstPageAndFiveTabs() {
		ModasorActivity main = launchMain();
		assertEquals(SplashScreenActivity.class.getName(), nextStarted().getComponent().getClassName());
		waitForFeed(main, 12);
		assertEquals("main", main.mTabHost.getCurrentTabTag());

		TabWidget tabs = main.mTabHost.getTabWidget();
		int visible = 0;
		// Counts only the indicators that are shown, not every child the widget holds.
		for (int i = 0; i < tabs.getChildCount(); i++)
			if (tabs.getChildAt(i).getVisibility() == View.VISIBLE)
				visible++;
		assertEquals(5, visible);
	}

	@Test
	public void scrollingTheFeedLoadsTheNextPage() {
		ModasorActivity main = launchMain();
		waitForFeed(main, 12);
		// Selecting position 12, the last box after the header, reaches the end of the list and
		// requests the next page, which brings the feed to 20 boxes.
		feed(main).setSelection(12);
		waitForFeed(main, 20);
	}

	@Test
	public void shortcutAndBoxOpenTheirProductLists() {
		ModasorActivity main = launchMain();
		// Consumes the splash start so that the next nextStarted returns what the click starts.
		nextStarted();
		waitForFeed(main, 12);

		main.findViewById(R.id.most_discounted).performClick();
		Intent shortcut = nextStarted();
		assertEquals(ProductListActivity.class.getName(), shortcut.getComponent().getClassName());
		assertEquals(AppConstants.DISCOUNT + "&" + AppConstants.SORT_ORDER + "4", shortcut.getStringExtra("filter"));
		assertEquals(AppConstants.SERVER_URL + AppConstants.GET_PRODUCTS + AppConstants.GET_COUNT
				+ AppConstants.REQUEST_LIST_NUMBER, shortcut.getStringExtra("url"));

		ListView list = feed(main);
		ModafeedBox box = (ModafeedBox) list.getAdapter().getItem(1);
		// Position 1 is the first box, since position 0 is the header; its filter params become
		// the list's filter extra.
		list.getAdapter().getView(1, null, list).performClick();
		Intent opened = nextStarted();
		assertEquals(ProductListActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(box.getParams(), opened.getStringExtra("filter"));
	}

	@Test
	public void searchBarOpensSearch() {
		ModasorActivity main = launchMain();
		nextStarted();
		main.findViewById(R.id.search_layout).performClick();
		assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void backReturnsToMainThenMovesTheTaskBack() {
		ModasorActivity main = launchMain();
		main.mTabHost.setCurrentTabByTag("blog");
		// The first back press from another tab returns to main and shows the tab bar again. Only
		// a back press on main moves the task back.
		main.onBackPressed();
		assertEquals("main", main.mTabHost.getCurrentTabTag());
		assertEquals(View.VISIBLE, main.mTabHost.getTabWidget().getVisibility());
		assertTrue(!shadowOf(main).isTaskMovedToBack());
		main.onBackPressed();
		assertTrue(shadowOf(main).isTaskMovedToBack());
	}

	@Test
	public void optionsMenuSwitchesToCategories() {
		ModasorActivity main = launchMain();
		main.openOptionsMenu();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("categories", main.mTabHost.getCurrentTabTag());
	}

	@Test
	public void offlineStartLoadsTheFeedWhenConnected() {
		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the feed keeps only its header row.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ModasorActivity main = launchMain();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, feed(main).getAdapter().getCount());

		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// A connectivity broadcast, sent after a connected Wi-Fi network is set, triggers the
		// first page load.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitForFeed(main, 12);
	}
}
