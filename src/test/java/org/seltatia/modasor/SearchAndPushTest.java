/*
 * Exercises the search screen and the handling of a tapped push. Search is reached from the main
 * screen's search bar and acts on its box. Typing swaps the search icon for a delete button, and
 * Enter opens a product list with the query as its filter or, for logadmin, mails the HTTP trace
 * instead. A push is broadcast as the OPEN action, the receiver starts ParsePushActivity, and the
 * test starts that activity itself and reads what it starts in turn.
 */
package org.seltatia.modasor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.seltatia.modasor.utils.AppConstants;

public class SearchAndPushTest extends AppTestCase {

	/**
	 * Every list opened from search or from a push carries this same url; what differs goes in the
	 * filter extra.
	 */
	private static final String PRODUCTS_URL = AppConstants.SERVER_URL + AppConstants.GET_PRODUCTS
			+ AppConstants.GET_COUNT + AppConstants.REQUEST_LIST_NUMBER;

	/** Opens search from the home search bar. */
	private static SearchActivity openSearch() {
		ModasorActivity main = launchMain();
		// Drops the first start made by the main screen, so the next one read is the search
		// screen.
		nextStarted();
		main.findViewById(R.id.search_layout).performClick();
		return start(SearchActivity.class, nextStarted()).get();
	}

	private static EditText box(SearchActivity search) {
		return (EditText) search.findViewById(R.id.search_box);
	}

	private static void search(SearchActivity search, String text) {
		box(search).setText(text);
		box(search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box(search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	/** The activity the push receiver starts for a tapped push with this data. */
	private static Intent openPush(String data) {
		// The broadcast is limited to the app's package. Idling the main looper lets the receiver
		// run before its start is read.
		Intent open = new Intent("com.parse.push.intent.OPEN").setPackage(app().getPackageName())
				.putExtra("com.parse.Data", data);
		app().sendBroadcast(open);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = nextStarted();
		assertEquals(ParsePushActivity.class.getName(), started.getComponent().getClassName());
		return started;
	}

	@Test
	public void typingShowsTheDeleteButtonWhichEmptiesTheBox() {
		SearchActivity search = openSearch();
		box(search).setText("elbise");
		assertEquals(View.VISIBLE, search.findViewById(R.id.delete_button).getVisibility());
		assertEquals(View.INVISIBLE, search.findViewById(R.id.search_icon).getVisibility());
		search.findViewById(R.id.delete_button).performClick();
		assertEquals("", box(search).getText().toString());
		assertEquals(View.INVISIBLE, search.findViewById(R.id.delete_button).getVisibility());
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_icon).getVisibility());
	}

	@Test
	public void enterSearchesWithSpacesAsPlus() {
		SearchActivity search = openSearch();
		search(search, "kot pantolon");
		Intent opened = nextStarted();
		assertEquals(ProductListActivity.class.getName(), opened.getComponent().getClassName());
		// The space becomes +, which the backend's query reader turns back into a space for the
		// search key alone.
		assertEquals(AppConstants.SEARCH_PRODUCT + "kot+pantolon", opened.getStringExtra("filter"));
		assertEquals(PRODUCTS_URL, opened.getStringExtra("url"));
	}

	@Test
	public void enterOnAnEmptyBoxOpensNothing() {
		SearchActivity search = openSearch();
		search(search, "");
		assertNull(nextStarted());
		assertTrue(!search.isFinishing());
	}

	@Test
	public void backViewClosesTheScreen() {
		SearchActivity search = openSearch();
		search.findViewById(R.id.navigate_layout).performClick();
		assertTrue(search.isFinishing());
	}

	@Test
	public void logadminMailsTheHttpTrace() {
		SearchActivity search = openSearch();
		// nanoTime makes the trace unique, so the mail can only carry the trace set here.
		HttpProcessor.getInstance(null).setStackTrace("trace " + System.nanoTime());
		search(search, "logadmin");
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals(HttpProcessor.getInstance(null).getStackTrace(), mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	// A push tapped while the app is closed opens the list of its filter, and the push screen finishes.
	@Test
	public void pushWithTheAppClosedOpensItsProductListAndFinishes() throws Exception {
		Field main = ModasorActivity.class.getDeclaredField("instance");
		main.setAccessible(true);
		// Clears the private static main-screen instance, which the push handling takes to mean
		// that the app is closed.
		main.set(null, null);
		ParsePushActivity push = start(ParsePushActivity.class,
				openPush("{\"alert\":\"Çanta haftası başladı!\",\"p\":\"kategoriID=7\"}")).get();
		assertTrue(push.isFinishing());
		Intent opened = nextStarted();
		assertEquals(ProductListActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(PRODUCTS_URL, opened.getStringExtra("url"));
		ProductListActivity list = start(ProductListActivity.class, opened).get();
		// Four products fill two rows of three cells.
		waitFor("4 bags", () -> ProductListTest.list(list).getAdapter().getCount() == 2);
		// The push key kategoriID=7 becomes categoryArr=7, and only the list's own first page is
		// requested.
		assertEquals(Arrays.asList("products?count=24&categoryArr=7&start=0"), requests("products?"));
	}

	@Test
	public void pushWithoutAFilterOpensTheMainScreen() {
		launchMain();
		nextStarted();
		assertTrue(start(ParsePushActivity.class, openPush("{\"alert\":\"Yeni sezon\"}")).get().isFinishing());
		assertEquals(ModasorActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void pushKeysBecomeTheirFiltersAndBadDataOpensNothing() {
		launchMain();
		nextStarted();
		// Each push key is paired with the filter prefix it must turn into, with the id appended
		// unchanged.
		String[][] keys = { { "brandID=3", AppConstants.BRAND_ARR + 3 }, { "storeID=2", AppConstants.SHOP_ARR + 2 },
				{ "collectionID=4", AppConstants.COLLECTION_ARR + 4 } };
		for (String[] key : keys) {
			// The push activities are left running; each pass only reads the list that its push
			// started.
			start(ParsePushActivity.class, openPush("{\"p\":\"" + key[0] + "\"}"));
			assertEquals(key[1], nextStarted().getStringExtra("filter"));
		}
		// Cut-off JSON handed straight to the activity makes it finish without starting anything.
		assertTrue(start(ParsePushActivity.class, new Intent().putExtra("com.parse.Data", "{\"p\":")).get().isFinishing());
		assertNull(nextStarted());
	}
}
