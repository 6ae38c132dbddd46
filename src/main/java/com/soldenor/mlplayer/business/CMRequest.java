/*
 * Shared request plumbing for the business classes. A cached thread pool runs their background
 * work. Call builds a form body that starts with the session id and hands it to Post, which
 * returns the server's JSON and turns transport failures into result objects of the same shape.
 * Config reads key=value settings, and a lazily opened SQLite file keeps a per-user cache of first
 * pages. CMList ties these together: it reads the cache before a request and writes it after a
 * successful first page.
 */
package com.soldenor.mlplayer.business;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.CMGlobal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * What the native library did for the business classes: a request goes over HTTP to the server
 * named in mlplayer.cfg (the files folder's copy of res/raw/mlplayer.cfg) and answers in JSON
 * whose "result" is an IMCommon.TResult code. Work runs off the main thread; the classes report
 * through their own callback as the native side did. Local data lives in one SQLite file.
 */
public class CMRequest {
	/**
	 * A cached pool starts a new thread whenever none is idle, so a slow request never waits
	 * behind another.
	 */
	private static final ExecutorService mPool = Executors.newCachedThreadPool();
	private static SQLiteDatabase mDb = null;

	public static Future<?> Run(Runnable task) {
		return mPool.submit(task);
	}

	// 服务器地址
	public static String Server() {
		String s = Config("server");
		// Ensures exactly one trailing slash so relative paths such as "api/..." join cleanly; an
		// empty setting gives "/".
		return s.endsWith("/") ? s : s + "/";
	}

	// mlplayer.cfg 的设置
	public static String Config(String key) {
		Properties p = new Properties();
		try {
			File cfg = new File(CMGlobal.mApp.getFilesDir(), "mlplayer.cfg");
			// The copy in the files folder wins whenever it exists; otherwise the bundled resource
			// is read.
			InputStream in = cfg.exists() ? new FileInputStream(cfg)
					: CMGlobal.mApp.getResources().openRawResource(R.raw.mlplayer);
			p.load(in);
			in.close();
		} catch (Exception e) {
		}
		// Any failure while opening or loading leaves the properties empty, so an unreadable file
		// and a missing key both answer the empty default.
		return p.getProperty(key, "");
	}

	/** Calls an action with name/value pairs and the session id; answers as Post. */
	public static JSONObject Call(String action, Object... params) {
		try {
			StringBuilder body = new StringBuilder("sid=" + Enc(CMSettings.GetInstance().GetSID()));
			// params are name/value pairs, and a trailing name without a value is dropped. Names
			// go in as given and values URL-encoded: ("id", 7) appends "&id=7".
			for (int i = 0; i + 1 < params.length; i += 2) {
				body.append('&').append(params[i]).append('=').append(Enc(String.valueOf(params[i + 1])));
			}
			// Ordinary API calls allow 20 seconds for reading the reply.
			return Post("api/" + action, "application/x-www-form-urlencoded; charset=utf-8", body.toString().getBytes("UTF-8"), 20000);
		} catch (java.io.UnsupportedEncodingException e) {
			return Result(IMCommon.TResult.ENetDisconnect);
		}
	}

	/**
	 * Posts a body to a path of the server and answers the JSON. A lost network answers 1, a
	 * timeout 2, no network at all 8; -4 (kicked) and -40 (must log in) reach CMGlobal.
	 */
	public static JSONObject Post(String path, String type, byte[] body, int readTimeout) {
		JSONObject ret;
		// In offline mode the call answers at once without touching the network.
		if (CMGlobal.getInstance().CurrentType() == 0) {
			return Result(IMCommon.TResult.ENotSupportOffline);
		}
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(Server() + path).openConnection();
			// Connecting may take 10 seconds; the read limit is the caller's.
			con.setConnectTimeout(10000);
			con.setReadTimeout(readTimeout);
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", type);
			OutputStream out = con.getOutputStream();
			out.write(body);
			out.close();
			// Any other failure falls to the generic catch, including an HTTP error status
			// (getInputStream throws then) and a body that is not JSON.
			ret = new JSONObject(new String(Read(con.getInputStream()), "UTF-8"));
		} catch (SocketTimeoutException e) {
			ret = Result(IMCommon.TResult.ENetTimeout);
		} catch (Exception e) {
			ret = Result(IMCommon.TResult.ENetDisconnect);
		}
		// A reply without "result" counts as an unknown error. Kick-out and must-login are acted
		// on here for every caller before the reply is returned.
		int result = ret.optInt("result", IMCommon.TResult.EUnknownError);
		if (result == IMCommon.TResult.EKicked) {
			CMGlobal.getInstance().KickOut();
		} else if (result == IMCommon.TResult.EMustLogin) {
			CMGlobal.getInstance().Login();
		}
		return ret;
	}

	public static JSONObject Result(int result) {
		// Builds {"result": n}, the same shape the server answers, so callers test one field
		// whether or not the network was reached.
		JSONObject ret = new JSONObject();
		try {
			ret.put("result", result);
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Turns the checked JSONException into false, so callers need no try block.
	 */
	public static boolean Put(JSONObject o, String key, Object value) {
		try {
			o.put(key, value);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean Put(JSONArray o, int index, Object value) {
		try {
			o.put(index, value);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static byte[] Read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		// Stops at the first read that returns 0 or -1, and closes the stream it was given.
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toByteArray();
	}

	/** What a download reports: its percent, each time it grows. */
	public interface Progress {
		void Percent(int nPercent);
	}

	/** Downloads a URL into a file; an interrupted thread stops it early. */
	public static void Fetch(String url, File file, Progress progress) throws java.io.IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(10000);
		con.setReadTimeout(20000);
		// This is -1 when the server sends no length; then no progress is ever reported.
		int total = con.getContentLength();
		InputStream in = con.getInputStream();
		FileOutputStream out = new FileOutputStream(file);
		byte[] b = new byte[8192];
		long got = 0;
		int percent = -1;
		// An interrupt, such as Future.cancel(true) sends, ends the loop after the current chunk;
		// the method then returns normally and leaves the partial file.
		for (int n; (n = in.read(b)) > 0 && !Thread.currentThread().isInterrupted();) {
			out.write(b, 0, n);
			got += n;
			// Reports only when the whole percent rises, and the long product avoids overflow on
			// large files. With a total of 200000, 8192 bytes give 4, and the next chunk gives 8.
			if (total > 0 && got * 100 / total > percent) {
				percent = (int) (got * 100 / total);
				progress.Percent(percent);
			}
		}
		out.close();
		in.close();
	}

	private static String Enc(String s) throws java.io.UnsupportedEncodingException {
		// null becomes empty, so a missing session id still sends "sid=".
		return URLEncoder.encode(s == null ? "" : s, "UTF-8");
	}

	/**
	 * Synchronized so pool threads racing on first use open the file once; the cache table is
	 * created on that first open.
	 */
	public static synchronized SQLiteDatabase Db() {
		if (mDb == null) {
			mDb = CMGlobal.mApp.openOrCreateDatabase("mlplayer.db", Context.MODE_PRIVATE, null);
			mDb.execSQL("CREATE TABLE IF NOT EXISTS cache (key TEXT PRIMARY KEY, json TEXT)");
		}
		return mDb;
	}

	// 本地缓存: 按用户保存的请求结果
	public static JSONObject CacheGet(String key) {
		// Rows are keyed per user, so users sharing a device never read each other's pages. A
		// missing row or unparsable JSON answers null.
		Cursor c = Db().rawQuery("SELECT json FROM cache WHERE key = ?", new String[] { CacheKey(key) });
		try {
			return c.moveToFirst() ? new JSONObject(c.getString(0)) : null;
		} catch (Exception e) {
			return null;
		} finally {
			c.close();
		}
	}

	public static void CachePut(String key, JSONObject json) {
		// INSERT OR REPLACE keeps one row per key, so each newer first page overwrites the older
		// one.
		Db().execSQL("INSERT OR REPLACE INTO cache (key, json) VALUES (?, ?)",
				new Object[] { CacheKey(key), json.toString() });
	}

	public static void CacheClear() {
		// Clears the rows of every user, not only the current one.
		Db().execSQL("DELETE FROM cache");
	}

	private static String CacheKey(String key) {
		// With user "li" and key "recent", the row key is "li|recent".
		return CMSettings.GetInstance().GetUserName() + "|" + key;
	}

	/**
	 * A paged list as the native list objects kept it: the items (and heads) of the pages read so
	 * far, whether the last request began again from the first page, and whether more remain.
	 * Type 1 first reports the cached copy with 100, then asks the server.
	 */
	public static class CMList {
		public interface Listener {
			void Finish(int result);
		}

		/**
		 * items grow as pages arrive, while heads come only from a first page.
		 */
		public JSONArray items = new JSONArray();
		public JSONArray heads = new JSONArray();
		public JSONObject answer = new JSONObject();
		/**
		 * end starts true, so RequestMore refuses until a page has said more remain.
		 */
		public boolean refresh = true, end = true;
		public int requestType = 0;
		/**
		 * The last page taken, from the cache or the server; RequestMore asks for the one after
		 * it.
		 */
		private int mPage = 1;
		private String mAction;
		private Object[] mParams;
		private Future<?> mTask;
		private final Listener mListener;

		public CMList(Listener listener) {
			mListener = listener;
		}

		public synchronized boolean Request(String action, Object... params) {
			// Cancelling first keeps a single live request per list.
			Cancel();
			mAction = action;
			mParams = params;
			if (requestType == 1) {
				JSONObject cached = CacheGet(Key());
				if (cached != null) {
					// The cached first page is taken and reported synchronously on the caller's
					// thread. The later server answer replaces it, since a first page resets
					// items.
					Take(cached, 1);
					mListener.Finish(IMCommon.TResult.ESuccessCache);
				}
			}
			return Page(1);
		}

		public synchronized boolean RequestMore() {
			// Needs an earlier Request and a server answer that said more remain; otherwise it
			// returns false without sending anything.
			return mAction != null && !end && Page(mPage + 1);
		}

		public synchronized void Cancel() {
			if (mTask != null) {
				mTask.cancel(true);
				mTask = null;
			}
		}

		public synchronized boolean IsRunning() {
			return mTask != null && !mTask.isDone();
		}

		private String Key() {
			// Names the cache entry by action and parameters: "topic" with ("id", 5) gives
			// "topic|id|5". Page and size are not part of it, so every page maps to the same key.
			StringBuilder k = new StringBuilder(mAction);
			for (Object o : mParams) {
				k.append('|').append(o);
			}
			return k.toString();
		}

		private boolean Page(final int page) {
			// Copies the caller's pairs and appends page and a fixed size of 20, leaving mParams
			// intact for later pages.
			final Object[] params = new Object[mParams.length + 4];
			System.arraycopy(mParams, 0, params, 0, mParams.length);
			params[mParams.length] = "page";
			params[mParams.length + 1] = page;
			params[mParams.length + 2] = "size";
			params[mParams.length + 3] = 20;
			// Captured so the worker can tell whether the list has moved on to another action by
			// the time the reply comes.
			final String action = mAction;
			mTask = Run(new Runnable() {
				@Override
				public void run() {
					JSONObject ret = Call(action, params);
					int result = ret.optInt("result", IMCommon.TResult.EUnknownError);
					synchronized (CMList.this) {
						// A cancelled task, or one whose action was replaced, drops its reply and
						// sends no finish at all.
						if (Thread.currentThread().isInterrupted() || action != mAction) {
							return;
						}
						if (result == IMCommon.TResult.ESuccess) {
							Take(ret, page);
							if (page == 1) {
								// Only first pages are cached, under the same key that Request
								// reads.
								CachePut(Key(), ret);
							}
							// A first page with neither items nor heads reports ENothing instead
							// of success.
							if (page == 1 && items.length() == 0 && heads.length() == 0) {
								result = IMCommon.TResult.ENothing;
							}
						}
					}
					// Runs outside the lock and on the pool thread; the owning classes move it to
					// the main thread themselves.
					mListener.Finish(result);
				}
			});
			return true;
		}

		private void Take(JSONObject ret, int page) {
			// Page 1 replaces items and heads, later pages only append items. A missing "end"
			// counts as the end, so paging stops unless the server says more remain.
			answer = ret;
			JSONArray got = ret.optJSONArray("items");
			refresh = page == 1;
			if (refresh) {
				items = new JSONArray();
				heads = ret.optJSONArray("heads") != null ? ret.optJSONArray("heads") : new JSONArray();
			}
			for (int i = 0; got != null && i < got.length(); i++) {
				items.put(got.opt(i));
			}
			mPage = page;
			end = ret.optBoolean("end", true);
		}
	}
}
