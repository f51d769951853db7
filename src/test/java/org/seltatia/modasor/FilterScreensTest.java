/*
 * Drives the product-list filter flow. A ProductListActivity is started with a products URL and an
 * optional base filter, its filter button opens MainFilterActivity, and each preference there
 * opens a sub-screen whose result comes back as the preference summary and a field of
 * filter.mainFilter. Robolectric does not carry these hops itself, so next() builds each started
 * activity from a parcelled copy of its intent and back() hands a sub-screen's result to the
 * filter by hand. The field started always holds the latest request intent, which back() must
 * match, and listStarted keeps the list's own for the final round trip.
 */
package org.seltatia.modasor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.seltatia.modasor.items.Filter;
import org.seltatia.modasor.utils.AppConstants;

public class FilterScreensTest extends AppTestCase {

	/**
	 * Summary expected when a choice does not narrow the filter, whether nothing or everything is
	 * ticked.
	 */
	private static final String ALL = "Tümü";
	private ProductListActivity list;
	private Intent listStarted, started;
	private MainFilterActivity filter;

	private void openFilter(String base) {
		// The same url extra the category rows pass on; base, when given, is a query fragment such
		// as brandArr=3 set as the filter extra.
		Intent intent = new Intent().putExtra("url", AppConstants.SERVER_URL + AppConstants.GET_PRODUCTS
				+ AppConstants.GET_COUNT + AppConstants.REQUEST_LIST_NUMBER);
		if (base != null)
			intent.putExtra("filter", base);
		list = start(ProductListActivity.class, intent).get();
		// The list has to finish loading before its filter button is used, so this waits for the
		// dialog and the request tasks.
		waitForResponses();
		reopenFilter();
	}

	private static void waitForResponses() {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Done when the last dialog shown is hidden and the AsyncTask pool has completed as many
		// tasks as were submitted to it.
		waitFor("responses", () -> !ShadowDialog.getLatestDialog().isShowing()
				&& tasks.getCompletedTaskCount() == tasks.getTaskCount());
	}

	private void reopenFilter() {
		list.findViewById(R.id.filter).performClick();
		filter = next(list, MainFilterActivity.class);
		// The filter's own request intent is kept, since started is overwritten by every
		// sub-screen opened later.
		listStarted = started;
	}

	private <T extends Activity> T next(Activity from, Class<T> type) {
		// Pops the oldest startActivityForResult record, so calls must follow the order in which
		// the screens were started.
		started = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), started.getComponent().getClassName());
		// The screen gets a parcelled copy, as a real delivery would, so it shares no objects with
		// the intent the sender still holds.
		return Robolectric.buildActivity(type, delivered(started)).setup().get();
	}

	private static Intent delivered(Intent intent) {
		// A sub-screen that finished without a result intent passes null through unchanged.
		if (intent == null)
			return null;
		Parcel parcel = Parcel.obtain();
		try {
			intent.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			Intent copy = Intent.CREATOR.createFromParcel(parcel);
			// The app's class loader lets app Parcelables in the extras, such as Filter, be
			// recreated when read.
			copy.setExtrasClassLoader(app().getClassLoader());
			return copy;
		} finally {
			parcel.recycle();
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View row(ListView lv, int position) {
		lv.setSelection(position);
		// ListView only has child views for rows on screen; selecting the row and re-running
		// measure and layout at the current size makes it a child, found at the position minus the
		// first visible one, e.g. position 9 with first visible 6 is child 3.
		lv.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(lv.getHeight(), View.MeasureSpec.EXACTLY));
		lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom());
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	private static ListView listOf(Activity screen) {
		return (ListView) screen.findViewById(R.id.list);
	}

	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// A real down and up at (1,1) inside the view, so touch-driven listeners run; the click
		// may be posted to the main looper, which idle() then runs.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	private static boolean ticked(View rowOrImage) {
		// Takes either a row, whose R.id.image it looks up, or the image itself; ticked means a
		// drawable is set.
		ImageView image = rowOrImage instanceof ImageView ? (ImageView) rowOrImage
				: (ImageView) rowOrImage.findViewById(R.id.image);
		return image.getDrawable() != null;
	}

	private static List<String> titles(ListView lv) {
		List<String> titles = new ArrayList<String>();
		// Walks every position through row(), so rows scrolled off screen are included too.
		for (int p = 0; p < lv.getCount(); p++)
			titles.add(((TextView) row(lv, p).findViewById(R.id.title)).getText().toString());
		return titles;
	}

	private void click(int key) {
		// Scans every row and clicks each whose preference key equals the string of key; a key
		// with no row clicks nothing.
		ListView lv = filter.getListView();
		for (int p = 0; p < lv.getCount(); p++)
			if (filter.getString(key).equals(((Preference) lv.getItemAtPosition(p)).getKey()))
				lv.performItemClick(row(lv, p), p, lv.getItemIdAtPosition(p));
	}

	private <T extends Activity> T open(int key, Class<T> type) {
		click(key);
		return next(filter, type);
	}

	private String back(Activity sub, int key) {
		// The result goes back under started, which must still be sub's request intent, so no
		// other screen may have been opened since sub; the result intent is parcelled as if
		// delivered, and a null one stays null.
		shadowOf(filter).receiveResult(started, shadowOf(sub).getResultCode(), delivered(shadowOf(sub).getResultIntent()));
		return summary(key);
	}

	private String ok(Activity sub, int key) {
		sub.findViewById(R.id.ok_button).performClick();
		// OK must finish the sub-screen before its result is handed back.
		assertTrue(sub.isFinishing());
		return back(sub, key);
	}

	@SuppressWarnings("deprecation")
	private String summary(int key) {
		// String.valueOf turns a null summary into "null", so comparing it fails an assertion
		// instead of throwing.
		return String.valueOf(filter.findPreference(filter.getString(key)).getSummary());
	}

	private String pick(int key, Class<? extends Activity> type, int... rows) {
		Activity sub = open(key, type);
		// Rows are tapped in the order given, which lets tests show that results follow row order,
		// not tap order.
		for (int p : rows)
			tap(row(listOf(sub), p));
		return ok(sub, key);
	}

	private static float alpha(View row) {
		Transformation t = new Transformation();
		// Reads the row's animation at the current animation time; locked rows are expected to
		// carry one that holds alpha at 0.5.
		row.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), t);
		return t.getAlpha();
	}

	/** The filter screen shows the base filter, locks its brand, clears back to it and returns the filter. */
	@Test
	public void filterScreenShowsTheBaseFilterLocksItsBrandClearsAndReturnsTheFilter() {
		// The base brand 3 is the one summarised as Ardenza.
		openFilter("brandArr=3");
		assertEquals("Ardenza", summary(R.string.pref_brand_key));
		for (int key : new int[] { R.string.pref_price_key, R.string.pref_color_key, R.string.pref_category_key,
				R.string.pref_store_key, R.string.pref_gender_key, R.string.pref_personal_key })
			assertEquals(ALL, summary(key));
		assertEquals("En Beğenilen", summary(R.string.pref_ordering_key));

		BrandFilterActivity brands = open(R.string.pref_brand_key, BrandFilterActivity.class);
		ListView lv = listOf(brands);
		View ardenza = row(lv, 0);
		// The locked brand is the only row, disabled, dimmed and ticked, and performItemClick
		// returns false because no item listener handled it.
		assertEquals(1, lv.getCount());
		assertFalse(ardenza.isEnabled());
		assertEquals(0.5f, alpha(ardenza), 0.01f);
		assertFalse(lv.performItemClick(ardenza, 0, 0));
		assertTrue(ticked(ardenza));

		OrderingFilterActivity ordering = open(R.string.pref_ordering_key, OrderingFilterActivity.class);
		ordering.findViewById(R.id.most_expensive).performClick();
		assertEquals("En Pahalı", ok(ordering, R.string.pref_ordering_key));
		// Clear puts the ordering back to its default but keeps the base brand.
		click(R.string.pref_clear_key);
		assertEquals("En Beğenilen", summary(R.string.pref_ordering_key));
		assertEquals("Ardenza", summary(R.string.pref_brand_key));

		filter.findViewById(R.id.ok_button).performClick();
		assertTrue(filter.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
		// The result is read from a parcelled copy, so Filter must survive parcelling; ordering 0
		// is the default most-liked order.
		Filter result = delivered(shadowOf(filter).getResultIntent()).getParcelableExtra("filter");
		assertEquals("3", result.getBrandArr());
		assertEquals(0, result.getOrdering());
	}

	/** Rule: clear unticks the choices and resets them each time, while the list's own preset stays. */
	@Test
	public void clearUnticksTheChoicesEachTimeAndKeepsThePreset() {
		openFilter("brandArr=3");
		// Rows 4 and 11 of the colour list give these two names.
		assertEquals("Lacivert,Pembe", pick(R.string.pref_color_key, ColorFilterActivity.class, 4, 11));
		click(R.string.pref_clear_key);
		assertEquals(ALL, summary(R.string.pref_color_key));
		// After a clear, ticking row 0 alone gives Siyah and colorArr "1"; a second clear sets
		// colorArr to null, and the reopened colour screen shows all twelve rows unticked.
		assertEquals("Siyah", pick(R.string.pref_color_key, ColorFilterActivity.class, 0));
		assertEquals("1", filter.mainFilter.getColorArr());
		click(R.string.pref_clear_key);
		assertNull(filter.mainFilter.getColorArr());
		ColorFilterActivity colors = open(R.string.pref_color_key, ColorFilterActivity.class);
		for (int p = 0; p < 12; p++)
			assertFalse(ticked(row(listOf(colors), p)));
		// The base brand stays ticked through both clears.
		assertTrue(ticked(row(listOf(open(R.string.pref_brand_key, BrandFilterActivity.class)), 0)));
		assertEquals("Ardenza", summary(R.string.pref_brand_key));
	}

	/** A price preset ticks its row, fills its band and is returned by OK. */
	@Test
	public void pricePresetsTickFillTheirBandAndReturnIt() {
		openFilter(null);
		PriceFilterActivity price = open(R.string.pref_price_key, PriceFilterActivity.class);
		EditText min = (EditText) price.findViewById(R.id.min_price), max = (EditText) price.findViewById(R.id.max_price);
		// With no base filter the price fields open with these bounds.
		assertEquals("29.9", min.getText().toString());
		assertEquals("399.9", max.getText().toString());
		int[] rows = { R.id.first_price, R.id.second_price, R.id.third_price, R.id.fourth_price };
		int[] images = { R.id.first_image, R.id.second_image, R.id.third_image, R.id.fourth_image };
		String[][] bands = { { "1", "50" }, { "50", "100" }, { "100", "250" }, { "250", "500" } };
		// Presets are tapped out of order, 0, 2, 3, 1; after each only that preset's image is
		// ticked and the fields hold its band, e.g. row 2 gives 100 and 250.
		for (int i : new int[] { 0, 2, 3, 1 }) {
			price.findViewById(rows[i]).performClick();
			for (int j = 0; j < 4; j++)
				assertEquals(i == j, ticked(price.findViewById(images[j])));
			assertArrayEquals(bands[i], new String[] { min.getText().toString(), max.getText().toString() });
		}
		// The last preset tapped, index 1, is what OK returns and priceCheckPosition records.
		assertEquals("50TL-100TL", ok(price, R.string.pref_price_key));
		assertEquals(1, filter.mainFilter.getPriceCheckPosition());

		price = open(R.string.pref_price_key, PriceFilterActivity.class);
		assertTrue(ticked(price.findViewById(R.id.second_image)));
		((EditText) price.findViewById(R.id.min_price)).setText("300");
		((EditText) price.findViewById(R.id.max_price)).setText("100");
		price.onBackPressed();
		assertFalse(price.isFinishing());
		assertEquals(price.getString(R.string.error_price), ShadowToast.getTextOfLatestToast());
		((EditText) price.findViewById(R.id.max_price)).setText("300");
		price.onBackPressed();
		assertTrue(price.isFinishing());

		price = open(R.string.pref_price_key, PriceFilterActivity.class);
		((EditText) price.findViewById(R.id.min_price)).setText("");
		price.onBackPressed();
		assertTrue(price.isFinishing());
	}

	/** Colour, category and store join their checked rows; all or none means all. */
	@Test
	public void colourCategoryAndStoreJoinTheirCheckedRowsAndAllOrNoneMeansAll() {
		openFilter(null);
		// Tapping row 5 then row 0 still yields Siyah before Kırmızı and ids "1,6", so both the
		// summary and the ids follow row order.
		assertEquals("Siyah,Kırmızı", pick(R.string.pref_color_key, ColorFilterActivity.class, 5, 0));
		assertEquals("1,6", filter.mainFilter.getColorArr());
		// The reopened screen has rows 0 and 5 ticked, so tapping them again unticks both; with no
		// colour ticked the summary is ALL and colorArr null.
		assertEquals(ALL, pick(R.string.pref_color_key, ColorFilterActivity.class, 0, 5));
		assertNull(filter.mainFilter.getColorArr());

		CategoryFilterActivity categories = open(R.string.pref_category_key, CategoryFilterActivity.class);
		assertEquals(List.of("Ayakkabı", "Bluz & T-shirt", "Ceket", "Çanta", "Elbise", "Gömlek", "İç Giyim", "Mont",
				"Pantolon", "Şort"), titles(listOf(categories)));
		tap(row(listOf(categories), 9));
		tap(row(listOf(categories), 2));
		// Rows 9 and 2 give Ceket,Şort in row order, with ids 6 and 18.
		assertEquals("Ceket,Şort", ok(categories, R.string.pref_category_key));
		assertEquals("6,18", filter.mainFilter.getCategoryArr());

		StoreFilterActivity stores = open(R.string.pref_store_key, StoreFilterActivity.class);
		assertEquals(List.of("Cicekbutigi", "Gardiropkapisi", "Incirsokak", "Ozlemmodaevi", "Sikcavitrin"),
				titles(listOf(stores)));
		tap(row(listOf(stores), 3));
		tap(row(listOf(stores), 1));
		assertEquals("Gardiropkapisi,Ozlemmodaevi", ok(stores, R.string.pref_store_key));
		// Stores 3 and 1 are named in row order while storeArr reads "5,3", each id following its
		// row.
		assertEquals("5,3", filter.mainFilter.getStoreArr());
		// Rows 0, 2 and 4 added to 1 and 3 tick all five stores, which also gives ALL and a null
		// storeArr.
		assertEquals(ALL, pick(R.string.pref_store_key, StoreFilterActivity.class, 0, 2, 4));
		assertNull(filter.mainFilter.getStoreArr());
	}

	/** Brand rows follow Turkish order and a tap toggles a check. */
	@Test
	public void brandRowsFollowTurkishOrderAndTapsToggleTheirCheck() {
		openFilter(null);
		BrandFilterActivity brands = open(R.string.pref_brand_key, BrandFilterActivity.class);
		ListView lv = listOf(brands);
		assertEquals(List.of("Ardenza", "Borwen", "Çağla Moda", "İpek Atelier", "Kıyı Denim", "Mira Loom",
				"Öykü Collection", "Şule Design"), titles(lv));
		// Rows 7, 2 and 1 are ticked, then row 2 is unticked again, leaving Borwen and Şule Design
		// with ids 8 and 4 in row order.
		for (int p : new int[] { 7, 2, 1 }) {
			View row = row(lv, p);
			lv.performItemClick(row, p, p);
			assertTrue(ticked(row));
		}
		View cagla = row(lv, 2);
		lv.performItemClick(cagla, 2, 2);
		assertFalse(ticked(cagla));
		assertEquals("Borwen,Şule Design", ok(brands, R.string.pref_brand_key));
		assertEquals("8,4", filter.mainFilter.getBrandArr());
	}

	/** Men and women exclude each other and a second tap clears. */
	@Test
	public void menAndWomenExcludeEachOtherAndASecondTapClears() {
		openFilter(null);
		GenderFilterActivity gender = open(R.string.pref_gender_key, GenderFilterActivity.class);
		View men = gender.findViewById(R.id.gender_men), women = gender.findViewById(R.id.gender_women);
		View menImage = gender.findViewById(R.id.gender_men_image), womenImage = gender.findViewById(R.id.gender_women_image);
		View[] taps = { men, women, men, men, women };
		// A tap ticks its gender and unticks the other; tapping the ticked one again, at step
		// four, leaves neither.
		boolean[][] states = { { true, false }, { false, true }, { true, false }, { false, false }, { false, true } };
		for (int i = 0; i < taps.length; i++) {
			taps[i].performClick();
			assertArrayEquals(states[i], new boolean[] { ticked(menImage), ticked(womenImage) });
		}
		// Women ticked last gives Kadın, with only the woman flag set.
		assertEquals("Kadın", ok(gender, R.string.pref_gender_key));
		assertTrue(filter.mainFilter.getGenderWoman());
		assertFalse(filter.mainFilter.getGenderMan());
	}

	/** Came-today and discounts-only toggle and join their labels. */
	@Test
	public void specialFlagsToggleAndJoinTheirLabels() {
		openFilter(null);
		// Row 0 is came-today and row 1 discounts-only; picking row 0 again on the reopened screen
		// turns came-today off.
		assertEquals("Bugün Gelenler,Sadece İndirimli", pick(R.string.pref_personal_key, SpecialFilterActivity.class, 0, 1));
		assertTrue(filter.mainFilter.getComesToday() && filter.mainFilter.getDiscountsOnly());
		assertEquals("Sadece İndirimli", pick(R.string.pref_personal_key, SpecialFilterActivity.class, 0));
		assertFalse(filter.mainFilter.getComesToday());
		assertTrue(filter.mainFilter.getDiscountsOnly());
	}

	/** A row selects one of the six orders. */
	@Test
	public void orderingRowSelectsOneOfSixOrders() {
		openFilter(null);
		OrderingFilterActivity ordering = open(R.string.pref_ordering_key, OrderingFilterActivity.class);
		int[] rows = { R.id.most_liked, R.id.most_cheap, R.id.most_expensive, R.id.recently_added, R.id.most_discounted, R.id.top_seller };
		int[] images = { R.id.most_liked_image, R.id.most_cheap_image, R.id.most_expensive_image, R.id.recently_added_image,
				R.id.most_discounted_image, R.id.top_seller_image };
		// Most-liked is ticked when the screen opens without a base ordering.
		assertTrue(ticked(ordering.findViewById(images[0])));
		for (int i : new int[] { 5, 0, 1, 3, 4, 2 }) {
			ordering.findViewById(rows[i]).performClick();
			for (int j = 0; j < 6; j++)
				assertEquals(i == j, ticked(ordering.findViewById(images[j])));
		}
		assertEquals("En Pahalı", ok(ordering, R.string.pref_ordering_key));
		// The ordering index is the row's place in rows, most expensive being 2.
		assertEquals(2, filter.mainFilter.getOrdering());
	}

	/** Rules: a cancelled sub-screen changes nothing, and a list opened from a home box locks its category. */
	@Test
	public void cancelledSubScreensAndLockedCategoryChangeNothing() {
		// The base filter sets category 9 with gender 0, summarised as Elbise and Kadın.
		openFilter("categoryArr=9&gender=0");
		assertEquals("Elbise", summary(R.string.pref_category_key));
		assertEquals("Kadın", summary(R.string.pref_gender_key));
		CategoryFilterActivity categories = open(R.string.pref_category_key, CategoryFilterActivity.class);
		View elbise = row(listOf(categories), 0);
		assertEquals(1, listOf(categories).getCount());
		assertFalse(elbise.isEnabled());
		assertEquals(0.5f, alpha(elbise), 0.01f);
		// Tapping the locked row leaves it ticked; back then returns with the summary unchanged.
		tap(elbise);
		assertTrue(ticked(elbise));
		categories.onBackPressed();
		assertEquals("Elbise", back(categories, R.string.pref_category_key));

		ColorFilterActivity colors = open(R.string.pref_color_key, ColorFilterActivity.class);
		tap(row(listOf(colors), 0));
		assertTrue(ticked(row(listOf(colors), 0)));
		// Back discards the tick on row 0: the summary stays ALL, colorArr stays null and the
		// reopened screen has row 0 unticked.
		colors.onBackPressed();
		assertEquals(ALL, back(colors, R.string.pref_color_key));
		assertNull(filter.mainFilter.getColorArr());
		colors = open(R.string.pref_color_key, ColorFilterActivity.class);
		assertFalse(ticked(row(listOf(colors), 0)));
	}

	/** Rule: the chosen filter goes to the list, which requests it and shows it again in the filter screen. */
	@Test
	public void chosenFilterSurvivesTheRoundTripThroughTheList() {
		openFilter(null);
		pick(R.string.pref_color_key, ColorFilterActivity.class, 0, 5);
		pick(R.string.pref_personal_key, SpecialFilterActivity.class, 1);
		GenderFilterActivity gender = open(R.string.pref_gender_key, GenderFilterActivity.class);
		gender.findViewById(R.id.gender_men).performClick();
		ok(gender, R.string.pref_gender_key);
		OrderingFilterActivity ordering = open(R.string.pref_ordering_key, OrderingFilterActivity.class);
		ordering.findViewById(R.id.most_cheap).performClick();
		ok(ordering, R.string.pref_ordering_key);
		PriceFilterActivity price = open(R.string.pref_price_key, PriceFilterActivity.class);
		price.findViewById(R.id.third_price).performClick();
		ok(price, R.string.pref_price_key);

		filter.findViewById(R.id.ok_button).performClick();
		// The filter's result goes to the list under the list's own request intent, after which
		// the list issues a new products request.
		shadowOf(list).receiveResult(listStarted, shadowOf(filter).getResultCode(), delivered(shadowOf(filter).getResultIntent()));
		waitForResponses();
		// The request ends with maxPrice=250 from the third band, colours 1,6, gender=1 for men,
		// discounted=1, sortOrder=1 (the most-cheap row's index) and start=0.
		assertTrue(requests("products?").stream()
				.anyMatch(r -> r.endsWith("maxPrice=250&colorArr=1,6&gender=1&discounted=1&sortOrder=1&start=0")));
		// Reopening the filter from the list shows the chosen filter again in the summaries and
		// the colour ticks.
		reopenFilter();
		assertEquals("Siyah,Kırmızı", summary(R.string.pref_color_key));
		assertEquals("Sadece İndirimli", summary(R.string.pref_personal_key));
		assertEquals("Erkek", summary(R.string.pref_gender_key));
		assertEquals("En Ucuz", summary(R.string.pref_ordering_key));
		assertEquals("100TL-250TL", summary(R.string.pref_price_key));
		ColorFilterActivity colors = open(R.string.pref_color_key, ColorFilterActivity.class);
		for (int p = 0; p < 12; p++)
			assertEquals(p == 0 || p == 5, ticked(row(listOf(colors), p)));
	}
}
