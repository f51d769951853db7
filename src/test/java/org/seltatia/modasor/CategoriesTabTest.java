/*
 * Checks the main screen's categories tab and the five list screens it leads to. Each helper
 * launches a fresh main activity, and entry() clicks one category row and returns the intent it
 * started, which start() then builds into that screen. Rows are built straight from the adapter,
 * outside the list. assertOpensProducts pops the next started intent and expects a
 * ProductListActivity carrying the given filter and the shared products URL.
 */
package org.seltatia.modasor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.seltatia.modasor.utils.AppConstants;

public class CategoriesTabTest extends AppTestCase {

	/**
	 * The url extra expected on every product-list intent, joined from these four constants.
	 */
	private static final String PRODUCTS_URL = AppConstants.SERVER_URL + AppConstants.GET_PRODUCTS
			+ AppConstants.GET_COUNT + AppConstants.REQUEST_LIST_NUMBER;

	private static ListView categories(ModasorActivity main) {
		return (ListView) main.getSupportFragmentManager().findFragmentByTag("categories").getView().findViewById(R.id.list);
	}

	private static ModasorActivity openCategoriesTab() {
		ModasorActivity main = launchMain();
		// Discards whatever start the launch recorded so the next nextStarted() returns the intent
		// from the categories row.
		nextStarted();
		// Tab 1 is the categories tab; the first test checks its tag.
		main.mTabHost.getTabWidget().getChildAt(1).performClick();
		return main;
	}

	/** The intent the categories entry at this position starts. */
	private static Intent entry(int position) {
		ListView list = categories(openCategoriesTab());
		// The position doubles as the item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return nextStarted();
	}

	private static View row(ListView list, int position) {
		// A null convertView makes the adapter return a new row each call rather than a recycled
		// one, so clicking it runs the row's own listeners.
		return list.getAdapter().getView(position, null, list);
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((TextView) row(list, i).findViewById(R.id.title)).getText().toString());
		return titles;
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.list);
	}

	private static void assertOpensProducts(String filter) {
		Intent opened = nextStarted();
		assertEquals(ProductListActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(filter, opened.getStringExtra("filter"));
		assertEquals(PRODUCTS_URL, opened.getStringExtra("url"));
	}

	@Test
	public void tabShowsFiveEntriesEachOpeningItsScreen() {
		ModasorActivity main = openCategoriesTab();
		assertEquals("categories", main.mTabHost.getCurrentTabTag());
		assertEquals(View.GONE, main.mTabHost.getTabWidget().getVisibility());
		ListView list = categories(main);
		assertEquals(Arrays.asList(main.getString(R.string.stores), main.getString(R.string.brands),
				main.getString(R.string.gender_women), main.getString(R.string.gender_men), main.getString(R.string.explore)),
				titles(list));
		// Row i must start screens[i], in this order.
		Class<?>[] screens = { StoreCategoryListActivity.class, BrandCategoryActivity.class,
				WomenCategoryListActivity.class, MenCategoryListActivity.class, ExploreCategoryListActivity.class };
		for (int i = 0; i < screens.length; i++) {
			list.performItemClick(row(list, i), i, i);
			assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
		}
	}

	@Test
	public void storesComeInTurkishOrderAndOpenTheirProducts() {
		StoreCategoryListActivity stores = start(StoreCategoryListActivity.class, entry(0)).get();
		// The stores list only gets its adapter once the backend's answer arrives, so the wait is
		// on the adapter itself.
		waitFor("stores", () -> list(stores).getAdapter() != null);
		ListView list = list(stores);
		// Turkish alphabetical order: Ç follows C, İ follows I, Ö follows O and Ş follows S,
		// whereas a plain code-point sort would put all four after Z.
		assertEquals(Arrays.asList("Çiçek butik", "Gardırop kapısı", "İncir Sokak", "Özlem Moda Evi", "Şıkça Vitrin"),
				titles(list));
		// Store rows are clicked on the row view itself; brand rows below go through the list's
		// item click.
		row(list, 0).performClick();
		assertOpensProducts(AppConstants.SHOP_ARR + 1);
	}

	@Test
	public void brandsComeInTurkishOrderAndOpenTheirProducts() {
		BrandCategoryActivity brands = start(BrandCategoryActivity.class, entry(1)).get();
		// Waits for the count of eight rather than just an adapter, so all rows are in before the
		// titles are read.
		waitFor("brands", () -> list(brands).getAdapter().getCount() == 8);
		ListView list = list(brands);
		assertEquals(Arrays.asList("Ardenza", "Borwen", "Çağla Moda", "İpek Atelier", "Kıyı Denim", "Mira Loom",
				"Öykü Collection", "Şule Design"), titles(list));
		// Row 2 is Çağla Moda in the order just checked.
		list.performItemClick(row(list, 2), 2, 2);
		assertOpensProducts(AppConstants.BRAND_ARR + 1);
	}

	// Rule: a brand response, handed over on the request's thread, reaches the rows only on the UI thread.
	@Test
	public void brandResponseChangesTheRowsOnlyOnTheUiThread() throws Exception {
		BrandCategoryActivity brands = start(BrandCategoryActivity.class, entry(1)).get();
		ListView list = list(brands);
		waitFor("brands", () -> list.getAdapter().getCount() == 8);
		JSONObject response = fetch(AppConstants.GET_POPULAR_BRANDS + "limit=1000");
		// Removing the first result gives an answer one brand short, 7 instead of 8, so a change
		// reaching the rows shows up as a count.
		response.getJSONArray("results").remove(0);
		answer(brands, response);
		// Right after the worker thread returns, the adapter still reports 8 and the ListView's
		// count agrees with it, so nothing reached the rows off the UI thread.
		assertEquals(8, list.getAdapter().getCount());
		assertEquals(list.getCount(), list.getAdapter().getCount());
		// Running the main looper applies the posted update, and only then does the count drop to
		// 7.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, list.getAdapter().getCount());
	}

	@Test
	public void womenAndMenCategoriesOpenTheirProductsForThatGender() {
		ListView women = list(start(WomenCategoryListActivity.class, entry(2)).get());
		assertEquals("Elbise", titles(women).get(0));
		row(women, 0).performClick();
		assertOpensProducts(AppConstants.CATEGORY_ARR + 9 + "&" + AppConstants.GET_GENDER + 0);
		// Rows 2 and 17 have near-identical titles yet open categories 7 and 8, so the filter
		// follows the row, not its text.
		assertEquals(Arrays.asList("Çanta", "Çantalar"), Arrays.asList(titles(women).get(2), titles(women).get(17)));
		row(women, 2).performClick();
		assertOpensProducts(AppConstants.CATEGORY_ARR + 7 + "&" + AppConstants.GET_GENDER + 0);
		row(women, 17).performClick();
		assertOpensProducts(AppConstants.CATEGORY_ARR + 8 + "&" + AppConstants.GET_GENDER + 0);

		ListView men = list(start(MenCategoryListActivity.class, entry(3)).get());
		assertEquals("Ayakkabı", titles(men).get(0));
		row(men, 0).performClick();
		// Men rows carry gender 1 where women rows carry 0.
		assertOpensProducts(AppConstants.CATEGORY_ARR + 2 + "&" + AppConstants.GET_GENDER + 1);
	}

	@Test
	public void exploreEntryOpensItsPresetList() {
		ListView explore = list(start(ExploreCategoryListActivity.class, entry(4)).get());
		// Row 1 opens the preset CAME_TODAY filter instead of a category filter.
		assertEquals("Bugün Gelenler", titles(explore).get(1));
		row(explore, 1).performClick();
		assertOpensProducts(AppConstants.CAME_TODAY);
	}
}
