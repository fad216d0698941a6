/*
 * Fetches one image URL on a background thread, stores its bytes in the database and a rounded
 * bitmap in the memory cache, then on the UI thread fills waiting views. The integer 200 marks
 * success and 0 failure.
 */
package com.wellabex.twitter.text;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

class ImageDownloadTask extends AsyncTask<Void, Void, Integer>
{
	private final String url;
	byte[] imageBytes;
	Bitmap bitmap;
	final ImageCache cache;

	ImageDownloadTask(ImageCache cache, String url) {
		super();
		this.cache = cache;
		this.url = url;
	}

	protected Integer download(Void[] params) {
		cache.pendingUrls.add(url);
		HttpGet request = new HttpGet(url);
		HttpEntity entity;
		try {
			HttpResponse response = cache.httpClient.execute(request);
			entity = response.getEntity();
			long entityLen = entity.getContentLength();
			// Bodies over 200000 bytes are refused and the URL goes into failedUrls, so loadImage
			// never requests it again; other failures below are not recorded and can be retried.
			if (entityLen > 200000L) {
				request.abort();
				cache.failedUrls.add(url);
				return 0;
			}
			// Larger images are re-encoded as PNG before caching.
			if (entityLen > 5000L) {
				byte[] bytes = EntityUtils.toByteArray(entity);
				Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
				imageBytes = byteStream.toByteArray();
			} else {
				// Bodies of 5000 bytes or less, and those of unknown length (-1), are stored as
				// received.
				imageBytes = EntityUtils.toByteArray(entity);
			}
			entity.consumeContent();
			cache.saveToDatabase(url, imageBytes);
			// The rounded bitmap is decoded from the stored bytes, so memory and database hold the
			// same image.
			bitmap = ImageCache.toRoundedCorners(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
			cache.cacheBitmap(url, bitmap);
		} catch (Exception e) {
			request.abort();
			return 0;
		}
		return 200;
	}

	protected void onDownloadFinished(Integer result) {
		if (result == 200) {
			ArrayList removeViews = new ArrayList();
			// Every pending view whose tag now has a cached bitmap is filled, not only the views
			// for this URL.
			for (Iterator iterator = cache.pendingViews.iterator(); iterator.hasNext();) {
				ImageView view = (ImageView) iterator.next();
				Bitmap bm = (Bitmap) cache.bitmapMemoryCache.get(view.getTag());
				if (bm != null) {
					view.setImageBitmap(bm);
					removeViews.add(view);
				}
			}

			cache.pendingViews.removeAll(removeViews);
		}
		// Runs on both success and failure.
		cache.pendingUrls.remove(url);
	}

	protected Integer doInBackground(Void... params) {
		return download(params);
	}

	protected void onPostExecute(Integer result) {
		onDownloadFinished(result);
	}
}
