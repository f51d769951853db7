/*
 * Boots the app in Robolectric through its launcher intent and waits until the home feed has rows
 * and the first row's image has replaced its placeholder. It then prints the visible tab titles
 * and feed box titles and draws the whole window into a PNG under target/. NATIVE graphics mode
 * makes the draw produce real pixels, and the qualifiers fix the screen at 360x640 dp at xhdpi,
 * two pixels per dp, so the shot is about 720x1280.
 */
package org.seltatia.modasor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric hosts the app. Launches the launcher activity against the backend
 * stand-in, prints what the main screen shows and writes its screenshot to target/.
 * Run with: mvn -B test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestCase {

	@Test
	public void start() throws Exception {
		final ModasorActivity main = launchMain();
		final ListView feed = (ListView) main.findViewById(R.id.list);
		// Waiting for more than one adapter item makes sure child 1, read below as the first feed
		// row, exists.
		waitFor("the feed", () -> feed.getAdapter().getCount() > 1);
		final ImageView firstImage = (ImageView) feed.getChildAt(1).findViewById(R.id.modafeed_image);
		// Drawables loaded from one resource share a ConstantState, so while the row still shows
		// load_small its state equals this one; a different state means the real image has
		// arrived.
		final Drawable.ConstantState placeholder = main.getResources().getDrawable(R.drawable.load_small).getConstantState();
		waitFor("the images", () -> firstImage.getDrawable().getConstantState() != placeholder);

		TabWidget tabs = main.mTabHost.getTabWidget();
		StringBuilder shown = new StringBuilder("Tabs:");
		for (int i = 0; i < tabs.getChildCount(); i++)
			if (tabs.getChildAt(i).getVisibility() == View.VISIBLE)
				shown.append(" [").append(((TextView) tabs.getChildAt(i).findViewById(R.id.tab_title)).getText()).append("]");
		shown.append("\nFeed boxes:");
		// Starts after the header views so each remaining item casts to ModafeedBox.
		for (int i = feed.getHeaderViewsCount(); i < feed.getAdapter().getCount(); i++)
			shown.append("\n  ").append(((org.seltatia.modasor.items.ModafeedBox) feed.getAdapter().getItem(i)).getTitle());
		System.out.println(shown);

		View screen = main.getWindow().getDecorView();
		// ARGB_8888 keeps full colour and alpha, and the decor view covers the whole window, tab
		// bar included.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/modasor-start.png")) {
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/modasor-start.png");
	}
}
