/*
 * Loads remote images into ImageViews, with a progress bar shown while a download runs.
 * DisplayImage first tries an in-memory map of soft references keyed by URL. On a miss, queuePhoto
 * hands the URL to a five-thread pool, where downloadBitmap checks a file cache named from the
 * URL's hash, then downloads, scales and stores the image in memory. The result comes back through
 * a Handler, which shows it or a placeholder only if the view still maps to that same URL.
 */
package com.galrano.zalrobex.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zalrobex.utility.Utility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.Log;

public class Imageloader {
	/**
	 * Holds the latest URL requested for each view. Weak keys let discarded views be collected,
	 * and the Handler compares against this so a reused view never shows a slower, older download.
	 */
	private Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * A soft reference can be cleared by the garbage collector under memory pressure, leaving a
	 * key whose bitmap is gone.
	 */
	private final Map<String, SoftReference<Bitmap>> cache;
	private Bitmap placeholder;
	ExecutorService executorService;
	private File cacheDir = null;
	Context context;

	public Imageloader(Context context) {

		this.context = context;
		// The pool threads write while the UI thread reads, so every access goes through the lock.
		cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

		executorService = Executors.newFixedThreadPool(5);
		// Uses the app's folder on external storage when it is mounted, and the internal cache
		// directory otherwise.
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED))
			cacheDir = new File(Environment.getExternalStorageDirectory(),
					"Android/data/" + context.getPackageName() + "/cache/");
		else
			cacheDir = context.getCacheDir();
		if (!cacheDir.exists())
			cacheDir.mkdirs();
	}

	@SuppressWarnings("deprecation")
	public void DisplayImage(String url, Activity activity,
			final ImageView imageView, final ProgressBar progressBar) {
		// Recorded before any lookup, so a download still pending for an earlier URL on this view
		// is ignored when it arrives.
		imageViews.put(imageView, url);
		final Bitmap bitmap = getBitmapFromCache(url);

		if (bitmap != null) {
			Log.d("imageloader", "Item loaded from cache: " + url);

			activity.runOnUiThread(new Runnable() {
				public void run() {
					imageView.setImageBitmap(bitmap);
					progressBar.setVisibility(View.GONE);
					imageView.setVisibility(View.VISIBLE);
				}
			});

		} else {

			// Clears the old picture so a reused view doesn't show a previous image while the new
			// one loads.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					progressBar.setVisibility(View.VISIBLE);
					imageView.setImageBitmap(null);
				}
			});
			queuePhoto(url, imageView, progressBar);
		}

	}

	@SuppressWarnings("deprecation")
	public Bitmap getBitmapFromCache(String url) {
		Bitmap bitmap = null;
		if (cache.containsKey(url)) {
			// A present key can still give null if its reference was cleared, and the caller
			// treats that as a miss.
			bitmap = cache.get(url).get();
		}
		return bitmap;
	}

	public void queuePhoto(final String url, final ImageView imageView,
			final ProgressBar progressbar) {
		// new Handler() binds to the calling thread's Looper, so handleMessage runs on the thread
		// that called queuePhoto.
		Handler handler = new Handler() {

			@SuppressWarnings("deprecation")
			@Override
			public void handleMessage(Message msg) {
				String tag = imageViews.get(imageView);
				if (tag != null && tag.equals(url)) {
					if (msg.obj != null) {
						imageView.setImageBitmap((Bitmap) msg.obj);
					} else {
						// The placeholder is chosen by content description, compared
						// case-insensitively: "expert" gives new_logo, "user" gives no_man, and
						// anything else, null included, gives no_image.
						placeholder = null;
						String type=(String) imageView.getContentDescription();
						if(type!=null && type.equalsIgnoreCase("expert")){
							placeholder = BitmapFactory.decodeResource(context.getResources(),
								R.drawable.new_logo);
						}else if(type!=null && type.equalsIgnoreCase("user")){
							placeholder = BitmapFactory.decodeResource(
									context.getResources(),
									R.drawable.no_man);
						}else {
							placeholder = BitmapFactory.decodeResource(
									context.getResources(),
									R.drawable.no_image);

						}
						
						imageView.setImageBitmap(placeholder);
						Log.d(null, "fail " + url);

					}
				}
				// Runs even for a stale result, so the progress bar is hidden whenever any
				// download for this view finishes.
				progressbar.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
			}
		};
		executorService.submit(new Runnable() {

			@Override
			public void run() {
				Bitmap bmp = downloadBitmap(url);
				Message message = Message.obtain();
				// obj stays null when downloadBitmap fails, which selects the placeholder branch.
				message.obj = bmp;
				handler.sendMessage(message);
			}
		});

	}

	private Bitmap downloadBitmap(String url) {

		try {
			// Two URLs with the same hash code share one cache file.
			String filename = String.valueOf(url.hashCode());
			File f = new File(cacheDir, filename);

			Bitmap bitmap = null;
			InputStream is = null;
			try {
				is = new BufferedInputStream(new FileInputStream(f));
				bitmap = BitmapFactory.decodeStream(is);
				// A bitmap read from the file cache is returned unscaled and is not added to the
				// memory cache.
				if (bitmap != null)
					return bitmap;
			} catch (FileNotFoundException e) {
			} finally {
				if (is != null)
					is.close();
			}

			is = null;
			OutputStream os = null;
			try {
				// The literal text "null" skips the network, and the method then returns null at
				// the next check.
				if (!url.equalsIgnoreCase("null")) {
					is = new URL(url).openStream();
					os = new FileOutputStream(f);
					Utils.CopyStream(is, os);
				}
			} catch (FileNotFoundException e) {

			} finally {
				if (is != null)
					is.close();
				if (os != null)
					os.close();
			}

			if (url.equalsIgnoreCase("null"))
				return null;

			is = (InputStream) new URL(url).getContent();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			// content that is not a decodable image falls back to the placeholder
			if (bitmap == null)
				return null;
			// Thumbnails become 90x90. A square image is scaled to h by h, and any other shape is
			// stretched to w by h without keeping its aspect ratio.
			int w = Utility.IMAGE_MAX_WIDTH;
			int h = Utility.IMAGE_MAX_HEIGHT;

			if (url.contains("thumb")) {
				w = h = 90;
			}

			if (bitmap.getWidth() == bitmap.getHeight()) {

				bitmap = Bitmap.createScaledBitmap(bitmap, h, h, true);

			} else {
				bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
			}

			// Only bitmaps fetched from the network and scaled are stored in memory.
			cache.put(url, new SoftReference<Bitmap>(bitmap));
			Log.d("imageloader", "Item downloaded: " + url);
			return bitmap;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			return null;
		}
	}

	public void clearCache() {

		// Only the memory cache is cleared, so the files in cacheDir are still found by later
		// downloads.
		cache.clear();
	}

}
