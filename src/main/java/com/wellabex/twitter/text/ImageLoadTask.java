/*
 * Looks up one URL in the image database on a background thread, caches the rounded bitmap, then
 * sets it on every pending view with that tag. onPreExecute registers the view in pendingViews
 * first, so the UI-thread callback can find it. A missing row starts a download; a query error
 * leaves the view pending with no download.
 */
package com.wellabex.twitter.text;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Iterator;

class ImageLoadTask extends AsyncTask<Void, Void, Bitmap>
{
	private final ImageView view;
	private final String url;
	boolean loadFailed;
	final ImageCache cache;

	ImageLoadTask(ImageCache cache, ImageView view, String url) {
		super();
		loadFailed = false;
		this.cache = cache;
		this.view = view;
		this.url = url;
	}

	protected Bitmap loadFromDisk(Void[] params) {
		Cursor cursor = null;
		Bitmap cropped;
		try {
			cursor = cache.database.query(true, "cache_table", null, "url= ?", new String[] { url }, null, null, null, null);
			// With several rows for one URL, only the first is used.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				byte[] bytes = cursor.getBlob(2);
				int insertKey = cursor.getInt(0);
				// Remember recently read rows so new downloads do not overwrite them.
				ImageCache.recentIds.add(insertKey);
				// Clearing at 120 keeps saveToDatabase's random key search able to find a free row
				// among 200.
				if (ImageCache.recentIds.size() >= 120) {
					ImageCache.recentIds.clear();
				}
				cropped = ImageCache.toRoundedCorners(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
				cache.cacheBitmap(url, cropped);
				return cropped;
			}
			return null;
		} catch (Exception e) {
			// Marks an error, as opposed to a missing row, so onBitmapLoaded does not start a
			// download.
			loadFailed = true;
			return null;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	protected void onBitmapLoaded(Bitmap result) {
		if (result != null) {
			ArrayList removeViews = new ArrayList();
			for (Iterator iterator = cache.pendingViews.iterator(); iterator.hasNext();) {
				ImageView loadView = (ImageView) iterator.next();
					if (url.equals(loadView.getTag())) {
						loadView.setImageBitmap(result);
						removeViews.add(loadView);
					}
			}
			cache.pendingViews.removeAll(removeViews);
		}
		else if (!loadFailed) {
			cache.downloadImage(url);
		}
	}

	protected Bitmap doInBackground(Void... params) {
		return loadFromDisk(params);
	}

	protected void onPostExecute(Bitmap result) {
		onBitmapLoaded(result);
	}

	protected void onPreExecute() {
		cache.pendingViews.add(view);
	}
}
