/*
 * Supplies images for ImageViews from three places in turn: a HashMap of rounded bitmaps keyed by
 * URL, rows in a SQLite table read by ImageLoadTask, and an HTTP download by ImageDownloadTask
 * that writes back to both. Each view's tag holds its URL, and views waiting for an image sit in
 * pendingViews until a task sets their bitmap. The cache also keeps two sets of search strings,
 * one per signed-in user and one shared, saved to app-private files. close saves the searches and
 * closes the database, and openDatabase must run before the database is used again.
 */
package com.wellabex.twitter.text;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class ImageCache {
	private static final String DB_NAME = "image_cache";
	private static final String TABLE_NAME = "cache_table";
	private static final int DB_VERSION = 6;
	private static final String ID_COLUMN = "_id";
	private static final String URL_COLUMN = "url";
	private static final String BITMAP_COLUMN = "bitmap";
	/**
	 * Static, so shared by every instance: row ids recently read by ImageLoadTask, which clears
	 * the set at 120 entries; saveToDatabase avoids these keys.
	 */
	static HashSet recentIds;
	private HashSet mentionSearches;
	private HashSet cachedSearches;
	private String username;
	private Context context;
	private final ImageCacheDbHelper dbHelper;
	public static ImageCache instance;
	SQLiteDatabase database;
	private SchemeRegistry schemeRegistry;
	private BasicHttpParams httpParams;
	private ThreadSafeClientConnManager connManager;
	private Random random;
	/**
	 * Views awaiting a bitmap; ImageLoadTask adds them in onPreExecute, and both tasks remove each
	 * one once its image is set.
	 */
	HashSet pendingViews;
	HashSet pendingUrls;
	HttpClient httpClient;
	/**
	 * URLs whose response exceeded 200000 bytes; loadImage skips them from then on.
	 */
	HashSet failedUrls;
	HashMap bitmapMemoryCache;

	static {
		recentIds = new HashSet(120);
		instance = null;
	}

	public ImageCache(Context context) {
		random = new Random();
		pendingViews = new HashSet();
		pendingUrls = new HashSet();
		httpClient = new DefaultHttpClient();
		failedUrls = new HashSet();
		bitmapMemoryCache = new HashMap(20);
		dbHelper = new ImageCacheDbHelper(context);
		this.context = context;
		// A null user means no per-user mention file is read or written.
		username = PreferenceManager.getDefaultSharedPreferences(context).getString("currentUser", null);
		database = dbHelper.getWritableDatabase();
		schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		httpParams = new BasicHttpParams();
		// Connect timeout 2000 ms and read timeout 3000 ms; only the http scheme, on port 80, is
		// registered with the connection manager.
		HttpConnectionParams.setConnectionTimeout(httpParams, 2000);
		HttpConnectionParams.setSoTimeout(httpParams, 3000);
		connManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
		httpClient = new DefaultHttpClient(connManager, httpParams);
		loadSearches();
	}

	public static Bitmap toRoundedCorners(Bitmap bitmap) {
		// A null input yields null; otherwise a new ARGB_8888 bitmap of the same size is returned.
		Bitmap rounder = null;
		if (bitmap != null) {
			rounder = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(rounder);
			Paint paint = new Paint();
			Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			RectF rectF = new RectF(rect);
			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(0xff424242);
			float roundPx = 6F;
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
			// SRC_IN keeps source pixels only where the rounded rectangle of radius 6 was drawn,
			// so the corners become transparent and the fill color itself does not show.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);
		}
		return rounder;
	}

	private void loadSearches() {
		mentionSearches = null;
		if (username != null) {
			try {
				// The file is the username plus "mention", so it is per user. No user or any read
				// failure leaves the set null, and it is then replaced by an empty set.
				FileInputStream fis = context.openFileInput(username + "mention");
				try {
					mentionSearches = (HashSet) new ObjectInputStream(fis).readObject();
				} finally {
					fis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mentionSearches == null) {
			mentionSearches = new HashSet();
		}
		// cachedSearches is not reset before this read, so on a reload a failed read keeps the
		// previous set.
		try {
			FileInputStream fis = context.openFileInput("cachedsearch");
			try {
				cachedSearches = (HashSet) new ObjectInputStream(fis).readObject();
			} finally {
				fis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cachedSearches == null) {
			cachedSearches = new HashSet();
		}
	}

	private void saveSearches() {
		// Write failures are printed, not rethrown; the search sets stay in memory either way.
		if (username != null) {
			try {
				FileOutputStream fos = context.openFileOutput(username + "mention", Context.MODE_PRIVATE);
				try {
					ObjectOutputStream oos = new ObjectOutputStream(fos);
					oos.writeObject(mentionSearches);
					oos.close();
				} catch (IOException ex) {
					System.err.println("err:" + ex.getMessage());
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		try {
			FileOutputStream fos = context.openFileOutput("cachedsearch", Context.MODE_PRIVATE);
			try {
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(cachedSearches);
				oos.close();
			} catch (IOException ex) {
				System.err.println("err:" + ex.getMessage());
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public ArrayList getSortedCachedSearches() {
		ArrayList searches = new ArrayList(cachedSearches);
		Collections.sort(searches);
		return searches;
	}

	public void loadImage(ImageView view) {
		// The view's tag serves as the URL, both as the memory-cache key and for the load task.
		if (!failedUrls.contains(view.getTag())) {
			Bitmap bitmap = (Bitmap) bitmapMemoryCache.get(view.getTag());
			if (bitmap != null) {
				view.setImageBitmap(bitmap);
				pendingViews.remove(view);
			} else {
				try {
					// An exception from starting the task is swallowed, and the view gets no image
					// from this call.
					new ImageLoadTask(this, view, (String) view.getTag()).execute();
				} catch (Exception ex) {
				}
			}
		}
	}

	public void downloadImage(String url) {
		try {
			new ImageDownloadTask(this, url).execute();
		} catch (Exception ex) {
		}
	}

	// When the memory cache is full, roughly half of its entries are dropped at random.
	public void cacheBitmap(String url, Bitmap bitmap) {
		// Example: at 20 entries each one is kept with probability one half, so about 10 survive
		// before the new bitmap goes in. The map is copied and swapped rather than edited in
		// place.
		if (bitmapMemoryCache != null && bitmapMemoryCache.size() >= 20) {
			HashMap newMap = new HashMap(bitmapMemoryCache);
			Iterator it = newMap.entrySet().iterator();
			ArrayList purgeEntries = new ArrayList();
			Random random = new Random();
			for (int i = 0; i < newMap.size(); i++) {
				Map.Entry entry = (Map.Entry) it.next();
				if (random.nextBoolean()) {
					purgeEntries.add(entry);
				}
			}

			newMap.entrySet().removeAll(purgeEntries);
			bitmapMemoryCache = newMap;
		}
		bitmapMemoryCache.put(url, bitmap);
	}

	// Stores the image in a random row (1-200) that was not read recently, replacing any old entry there.
	public void saveToDatabase(String url, byte[] bytes) {
		int insertKey;
		do {
			insertKey = random.nextInt(200) + 1;
		} while (recentIds.contains(insertKey));
		ContentValues values = new ContentValues();
		values.put("_id", insertKey);
		values.put("url", url);
		values.put("bitmap", bytes);
		try {
			database.replace("cache_table", null, values);
		} catch (Exception ex) {
		}
	}

	public void reloadForUser() {
		// Order matters: the sets are saved under the old user's file name before the preference
		// is read again.
		saveSearches();
		username = PreferenceManager.getDefaultSharedPreferences(context).getString("currentUser", null);
		loadSearches();
	}

	public void addMentionSearch(String search) {
		// Above 300 entries each search is dropped with probability one third; for example, 301
		// entries leave about 200 before the new one is added.
		if (mentionSearches.size() > 300) {
			HashSet newSet = new HashSet(mentionSearches);
			ArrayList purgeStrings = new ArrayList();
			Iterator it = newSet.iterator();
			Random random = new Random();
			while (it.hasNext()) {
				String s = (String) it.next();
				if (random.nextInt(3) == 0) {
					purgeStrings.add(s);
				}
			}
			newSet.removeAll(purgeStrings);
			mentionSearches = newSet;
		}
		mentionSearches.add(search);
	}

	public void close() {
		saveSearches();
		if (database != null) {
			try {
				database.close();
			} catch (Exception ex) {
			}
		}
		// With database null, saveToDatabase and ImageLoadTask fail inside their own catch blocks
		// until openDatabase runs.
		database = null;
		bitmapMemoryCache.clear();
	}

	public void addCachedSearch(String search) {
		// Same pruning as addMentionSearch with a limit of 200: 201 entries leave about 134.
		if (cachedSearches.size() > 200) {
			HashSet newSet = new HashSet(cachedSearches);
			ArrayList purgeStrings = new ArrayList();
			Iterator it = newSet.iterator();
			Random random = new Random();
			while (it.hasNext()) {
				String s = (String) it.next();
				if (random.nextInt(3) == 0) {
					purgeStrings.add(s);
				}
			}
			newSet.removeAll(purgeStrings);
			cachedSearches = newSet;
		}
		cachedSearches.add(search);
	}

	public void openDatabase() {
		database = dbHelper.getWritableDatabase();
	}

	public ArrayList getMentionSearches() {
		ArrayList searches = new ArrayList(mentionSearches);
		Collections.sort(searches);
		return searches;
	}

	public void clearPendingViews() {
		pendingViews.clear();
	}
}
