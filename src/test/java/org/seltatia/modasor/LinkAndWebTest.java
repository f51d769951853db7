/*
 * Follows web links into the app and checks the product and web-view screens they lead to. follow
 * resolves a browsable VIEW intent through the package manager, so the declared link filter must
 * pick ModasorActivity, and then starts that activity. openProduct chains this into the product
 * screen and waits until the server's product is shown. Started screens are read in order through
 * nextStarted, so each test consumes them in the sequence the activities launch them.
 */
package org.seltatia.modasor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.seltatia.modasor.utils.AppConstants;

public class LinkAndWebTest extends AppTestCase {

	private static final String LINK = AppConstants.MODASOR_URL + "/urun/yuksek-bel-kot-pantolon-12/";

	private static Intent view(String url) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
	}

	/**
	 * Asserting the resolved class ties the test to the declared intent filter. The explicit class
	 * name is set afterwards so the built activity receives exactly this intent.
	 */
	private static ActivityController<ModasorActivity> follow(String url) {
		Intent link = view(url);
		ResolveInfo target = app().getPackageManager().resolveActivity(link, 0);
		assertEquals(ModasorActivity.class.getName(), target.activityInfo.name);
		link.setClassName(target.activityInfo.packageName, target.activityInfo.name);
		return Robolectric.buildActivity(ModasorActivity.class, link).setup();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Gives null when no further screen was started, so tests can assert that nothing more was
	 * launched.
	 */
	private static String nextStartedClass() {
		Intent next = nextStarted();
		return next == null ? null : next.getComponent().getClassName();
	}

	/**
	 * The link ending in 12 starts the product screen first and the splash second. The product
	 * screen is then started from that very intent.
	 */
	private static SingleProductActivity openProduct() {
		follow(LINK + "12");
		Intent opened = nextStarted();
		assertEquals(SingleProductActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(SplashScreenActivity.class.getName(), nextStartedClass());
		SingleProductActivity product = start(SingleProductActivity.class, opened).get();
		waitFor("product name", () -> text(product, R.id.product_name).equals("Yüksek Bel Kot Pantolon"));
		return product;
	}

	// A product link opens that product from the server; a link not ending in a number opens nothing.
	@Test
	public void productLinkOpensThatProductAndOtherLinksNothing() {
		SingleProductActivity product = openProduct();
		assertEquals("129.9TL", text(product, R.id.product_price));
		// Exactly one product request is sent, carrying the number from the link as its id.
		assertEquals(Arrays.asList("product?id=12"), requests("product?"));

		// The last path segment, yuksek, is not a number, so only the splash starts.
		ActivityController<ModasorActivity> main = follow(LINK + "yuksek");
		assertEquals(SplashScreenActivity.class.getName(), nextStartedClass());
		assertNull(nextStarted());
		// A link that arrives while the screen is running is handled too; its last segment, 5,
		// becomes the id extra.
		main.newIntent(view(AppConstants.MODASOR_URL + "/urun/deri-omuz-cantasi-5/5"));
		assertEquals(5, nextStarted().getIntExtra("id", -1));
		// Pages under the sayfa path are not claimed by the main screen at all.
		assertTrue(app().getPackageManager().queryIntentActivities(view(AppConstants.MODASOR_URL + "/sayfa/stil-rehberi"), 0)
				.stream().noneMatch(info -> info.activityInfo.name.equals(ModasorActivity.class.getName())));
	}

	// Rule: recreated, after a rotation for example, the main screen starts neither the splash nor the linked product again.
	@Test
	public void recreatedMainScreenStartsNothingAgain() {
		ActivityController<ModasorActivity> main = follow(LINK + "12");
		assertEquals(SingleProductActivity.class.getName(), nextStartedClass());
		assertEquals(SplashScreenActivity.class.getName(), nextStartedClass());
		main.recreate();
		assertNull(nextStarted());
		assertEquals("main", main.get().mTabHost.getCurrentTabTag());
	}

	// Rule: details of a product the server does not find open without prices instead of failing.
	@Test
	public void detailsOfAProductNotFoundOpenWithoutPrices() {
		SingleProductActivity product = start(SingleProductActivity.class, new Intent().putExtra("id", 9999)).get();
		// Waits until the single product request has been answered and the progress dialog has
		// closed. Only then does the info view show what an unfound product leaves: a price of
		// 0.0.
		waitFor("answer", () -> requests("product?").size() == 1 && !ShadowDialog.getLatestDialog().isShowing());
		product.findViewById(R.id.info).performClick();
		assertEquals("0.0TL", text(product, R.id.product_nprice));
	}

	// Rule: a stored favourite opens with the pink heart, and a tap removes it and whitens the heart.
	@Test
	public void storedFavouriteShowsThePinkHeartAndATapRemovesIt() {
		String key = app().getString(R.string.favorites_json_array_key);
		// Favourites are stored as a JSON array of product ids under the resource-named key.
		// commit writes synchronously, before the screen reads them.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString(key, "[12]").commit();
		SingleProductActivity product = openProduct();
		ImageButton heart = (ImageButton) product.findViewById(R.id.favorite);
		assertEquals(R.drawable.favorites_pink_52, shadowOf(heart.getDrawable()).getCreatedFromResId());
		heart.performClick();
		assertEquals(R.drawable.favorites_white, shadowOf(heart.getDrawable()).getCreatedFromResId());
		// Removing the only id leaves an empty JSON array rather than a missing key.
		assertEquals("[]", PreferenceManager.getDefaultSharedPreferences(app()).getString(key, null));
	}

	// The web view loads the page, opens it outside after asking, and the back bar closes it.
	@Test
	public void webViewLoadsThePageClosesAndOpensItOutside() {
		SingleProductActivity product = openProduct();
		product.findViewById(R.id.purchase_btn_main).performClick();
		Intent opened = nextStarted();
		assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
		WebViewActivity web = start(WebViewActivity.class, opened).get();
		WebView page = (WebView) web.findViewById(R.id.web_view);
		// The purchase button hands the product's shop URL to the web view, which loads it.
		assertEquals("http://127.0.0.1:8642/shop/incirsokak/12", shadowOf(page).getLastLoadedUrl());
		assertEquals("Yüksek Bel Kot Pantolon", text(web, R.id.product_name));

		web.findViewById(R.id.image_browser).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(web.getString(R.string.web_browser_warning_message), shadowOf(ask).getMessage().toString());
		// Confirming the warning posts the outside start; idling the main looper runs it before
		// nextStarted is read.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent outside = nextStarted();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		// The outside VIEW intent carries the web view's current URL.
		assertEquals(page.getUrl(), outside.getDataString());
		assertEquals("http://127.0.0.1:8642/shop/incirsokak/12", outside.getDataString());

		web.findViewById(R.id.back).performClick();
		assertTrue(web.isFinishing());
	}
}
