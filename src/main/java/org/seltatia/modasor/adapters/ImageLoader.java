/*
 * DisplayImage records which url each view wants and serves a cache hit at once. On a miss it
 * shows load_small and hands the download to a shared pool of three threads. The worker caches the
 * decoded, optionally scaled bitmap and posts it to the activity's UI thread, where it is set only
 * if the view still wants that url.
 */
package org.seltatia.modasor.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.seltatia.modasor.R;

/**
 * Loads list images by URL: a placeholder at once, the download and decode off the UI thread, and
 * the decoded image kept in a memory cache shared by all loaders.
 */
public class ImageLoader {

	/**
	 * sizeOf is not overridden, so this cache counts entries: up to 60 bitmaps are kept, whatever
	 * their byte size.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(60);
	/**
	 * Shared by every loader, so at most three downloads run at once and any others wait in the
	 * queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	/** The url each view waits for; a recycled row asks for another url. */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * The images are set through the activity each call names, so the context is not kept.
	 */
	public ImageLoader(Context context) {
	}

	/**
	 * Sizes of -1 keep the image's own size. The tag names the caller, for the log.
	 */
	public void DisplayImage(final String url, final Activity activity, final String tag, final ImageView imageView,
			final int width, final int height) {
		// The size is part of the key, so one url at two sizes is cached twice; for example, "u"
		// at 240 by 320 gives the key "u@240x320".
		final String key = url + "@" + width + "x" + height;
		// This is recorded even on a cache hit. A download still pending for this view from an
		// older url then finds a different url in the map and does not overwrite the image.
		imageViews.put(imageView, url);

		Bitmap cached = memoryCache.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(R.drawable.load_small);

		executor.submit(new Runnable() {
			public void run() {
				final Bitmap bitmap = download(url, width, height);
				// On failure the view keeps the placeholder and nothing is cached, so a later call
				// for the same key downloads again.
				if (bitmap == null) {
					System.out.println(" ===IMAGE NOT LOADED (" + tag + "):" + url);
					return;
				}
				memoryCache.put(key, bitmap);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	private Bitmap download(String url, int width, int height) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			InputStream input = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
			// The image is scaled only when both sizes are positive; -1 or 0 keeps the decoded
			// size. decodeStream may return null, and that null is passed through. Any exception
			// also yields null.
			if (bitmap != null && width > 0 && height > 0)
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
