/*
 * A shared instance fills an ImageView from memory at once when it can. Otherwise it shows the
 * default and, on one of two pool threads, reads the image file from the temp folder or first
 * downloads it there. The decoded bitmap comes back on the main thread, which caches it and sets
 * it only if the view's last requested URL still matches.
 */
package com.soldenor.mlplayer.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.soldenor.mlplayer.CMGlobal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs into ImageViews: the default picture at once, then the image, fetched off
 * the main thread and kept in memory and in CMGlobal's temp folder. A view shows only the image of
 * the URL it was last given, so recycled list rows stay right.
 */
public class WebImageCache {
	private static WebImageCache mInstance = null;

	/**
	 * Capacity counts bytes because sizeOf returns the bitmap's size in bytes: a 100×100 ARGB_8888
	 * bitmap takes 400 × 100 = 40000 of the 4 MiB.
	 */
	private final LruCache<String, Bitmap> mMemCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	/**
	 * Weak keys let views that are gone drop out; each value is the last URL asked for that view.
	 */
	private final Map<ImageView, String> mViewUrls = new WeakHashMap<ImageView, String>();
	private final ExecutorService mPool = Executors.newFixedThreadPool(2);
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized WebImageCache getInstance() {
		if (mInstance == null) {
			mInstance = new WebImageCache();
		}
		return mInstance;
	}

	/**
	 * url null or empty shows only the default; defaultResId 0 leaves the view as it is until the
	 * image comes.
	 */
	public void loadBitmap(final ImageView view, final String url, int defaultResId) {
		if (view == null) {
			return;
		}
		// This is recorded before any early return, so a download still running for an older URL
		// no longer matches and can't overwrite the view.
		mViewUrls.put(view, url);
		// LruCache refuses null keys, hence the null check.
		Bitmap bmp = url == null ? null : mMemCache.get(url);
		if (bmp != null) {
			view.setImageBitmap(bmp);
			return;
		}
		if (defaultResId != 0) {
			view.setImageResource(defaultResId);
		}
		if (url == null || url.length() == 0) {
			return;
		}
		final String sFile = CMGlobal.getInstance().GetTempDir()
				+ CMGlobal.getInstance().GetTempFileName(url, null);
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = fetch(url, new File(sFile));
				if (bmp == null) {
					return;
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mMemCache.put(url, bmp);
						if (url.equals(mViewUrls.get(view))) {
							view.setImageBitmap(bmp);
						}
					}
				});
			}
		});
	}

	private static Bitmap fetch(String url, File file) {
		if (!file.exists()) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					conn.disconnect();
					return null;
				}
				// The download goes to a ".part" file and is renamed only when complete, so a
				// failed download never leaves a half file under the name that the exists check
				// looks for.
				File part = new File(file.getPath() + ".part");
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(part);
				byte[] buf = new byte[8192];
				int n;
				while ((n = is.read(buf)) > 0) {
					fos.write(buf, 0, n);
				}
				fos.close();
				is.close();
				conn.disconnect();
				part.renameTo(file);
			} catch (Exception e) {
				return null;
			}
		}
		// The result is also null when the file holds no decodable image.
		return BitmapFactory.decodeFile(file.getPath());
	}

	/**
	 * The child view with this id, looked up once per row view and then kept in its tag.
	 */
	@SuppressWarnings("unchecked")
	public static View get(View convertView, int id) {
		// The tag must be unset or be this SparseArray. An id with no child is looked up again
		// each time, because the stored null reads as missing.
		SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			convertView.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = convertView.findViewById(id);
			holder.put(id, child);
		}
		return child;
	}
}
