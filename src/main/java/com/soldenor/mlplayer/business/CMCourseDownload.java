/*
 * A singleton download queue kept both in mItems and in the downloads table, one JSON row per
 * courseware id. Next starts the first WAIT entry when nothing runs, saves it as DOWNLOADING and
 * runs Download on a CMRequest.Run thread; Download's end saves DONE or FAIL and calls Next again,
 * so the queue drains one file at a time. Public methods and the end-of-run update synchronize on
 * the instance; progress and results reach the listener through a weak-referenced callback and a
 * main-thread Handler.
 */
package com.soldenor.mlplayer.business;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.soldenor.mlplayer.CMGlobal;

import org.json.JSONObject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Future;

/**
 * The download queue: the flagged coursewares of a course are fetched one after another into
 * files/dld/, and stay listed on the device (table downloads) with their state. 1: progress of the
 * running download, 2: a download ended (result).
 */
public class CMCourseDownload {
	private static final String TAG = "CMCourseDownload-Java";
	/**
	 * Stored as "downstate" in each entry and in its table row.
	 */
	public static final int WAIT = 0, DOWNLOADING = 1, PAUSE = 2, DONE = 3, FAIL = 4;

	private static CMCourseDownload gCMCourseDownload = null;

	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	private final Object mRef;
	private final ArrayList<JSONObject> mItems = new ArrayList<JSONObject>();
	private Future<?> mTask = null;
	private JSONObject mRunning = null;
	/**
	 * Bumped whenever a download starts or is stopped; a Download whose captured number no longer
	 * matches was cancelled and leaves the queue alone.
	 */
	private int mRun = 0;

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (m_pListener1 != null) {
					m_pListener1.OnUpdateDataProgress(msg.arg1);
				}
				break;
			case 2:
				if (m_pListener1 != null) {
					m_pListener1.OnUpdateDataFinish(msg.arg1);
				}
				break;
			default:
				Log.e(TAG, "[ CMCourseDownload handleMessage ] Unknown type: " + msg.what);
			}
		}
	};

	public static synchronized CMCourseDownload GetInstance() {
		if (gCMCourseDownload == null) {
			gCMCourseDownload = new CMCourseDownload();
		}
		return gCMCourseDownload;
	}

	private CMCourseDownload() {
		mRef = new WeakReference<CMCourseDownload>(this);
		CMRequest.Db().execSQL("CREATE TABLE IF NOT EXISTS downloads (id TEXT PRIMARY KEY, json TEXT)");
		Cursor c = CMRequest.Db().rawQuery("SELECT json FROM downloads ORDER BY rowid", null);
		try {
			while (c.moveToNext()) {
				JSONObject o = new JSONObject(c.getString(0));
				// An entry left DOWNLOADING by an earlier process is reset to WAIT in memory so
				// Next restarts it; its row keeps the old state until a Save writes it.
				if (o.optInt("downstate") == DOWNLOADING) {
					CMRequest.Put(o, "downstate", WAIT);
				}
				mItems.add(o);
			}
		} catch (Exception e) {
		} finally {
			c.close();
		}
		// Resumes the first waiting entry as soon as the instance exists.
		Next();
	}

	@SuppressWarnings("unchecked")
	private static void callback(Object ref, int what, int arg1, int arg2) {
		CMCourseDownload pObj = ((WeakReference<CMCourseDownload>) ref).get();
		if (pObj == null) {
			Log.e(TAG, "CMCourseDownload obj from callback is null");
			return;
		}
		pObj.mHandler.sendMessage(pObj.mHandler.obtainMessage(what, arg1, arg2, null));
	}

	public void SetListener(IMCommon.IMUpdateDataListener pListener) {
		m_pListener1 = pListener;
	}

	/** Queues the coursewares flagged 1 that are not queued yet; -1 when they can't be kept. */
	public synchronized int Append(CMCourseInfo info) {
		int n = 0;
		try {
			for (int i = 0; i < info.size(); i++) {
				TCoursewareItem item = info.get(i);
				// Skips unflagged and already queued ids, so appending the same course twice adds
				// nothing the second time.
				if (item.mData.optInt("coursewareflag") != 1 || Find(item.GetID()) >= 0) {
					continue;
				}
				// A copy through toString, so later edits of the course item don't touch the
				// queued entry.
				JSONObject o = new JSONObject(item.mData.toString());
				o.put("downstate", WAIT).put("percent", 0);
				// Course id, an underscore and the last segment of the URL path: id c7 with a path
				// ending in /media/a.mp4 gives <data dir>/dld/c7_a.mp4.
				o.put("filename", CMGlobal.getInstance().GetDataDir() + "/dld/" + item.GetID() + "_"
						+ new File(new URL(item.GetUrl()).getPath()).getName());
				CMRequest.Db().execSQL("INSERT OR REPLACE INTO downloads (id, json) VALUES (?, ?)", new Object[] { item.GetID(), o.toString() });
				mItems.add(o);
				n++;
			}
		} catch (Exception e) {
			// Any failure, such as a malformed URL or a database error, returns -1; entries added
			// before it stay queued, but Next is not called.
			return -1;
		}
		Next();
		return n;
	}

	public synchronized int GetItemCount() {
		return mItems.size();
	}

	/** The courseware; once downloaded, its url is the file on the device. */
	public synchronized TCoursewareItem get(int nIndex) {
		TBrowserItem source = new TBrowserItem();
		source.mData = mItems.get(nIndex);
		TCoursewareItem item = new TCoursewareItem();
		item.CopyFromTBrowserItem(source);
		if (GetState(nIndex) == DONE) {
			CMRequest.Put(item.mData, "url", "file://" + GetFileName(nIndex));
		}
		return item;
	}

	public synchronized int GetState(int nIndex) {
		return mItems.get(nIndex).optInt("downstate");
	}

	public synchronized int GetPercent(int nIndex) {
		return mItems.get(nIndex).optInt("percent");
	}

	public synchronized String GetFileName(int nIndex) {
		return mItems.get(nIndex).optString("filename");
	}

	public synchronized void Pause(int nIndex) {
		JSONObject o = mItems.get(nIndex);
		if (o.optInt("downstate") == WAIT || o.optInt("downstate") == DOWNLOADING) {
			// Stop cancels only the running entry; a waiting one just changes state, and Next then
			// starts whatever waits first.
			Stop(o);
			Save(o, PAUSE);
			Next();
		}
	}

	public synchronized void Resume(int nIndex) {
		JSONObject o = mItems.get(nIndex);
		if (o.optInt("downstate") == PAUSE || o.optInt("downstate") == FAIL) {
			Save(o, WAIT);
			Next();
		}
	}

	public synchronized boolean Remove(int nIndex) {
		JSONObject o = mItems.remove(nIndex);
		Stop(o);
		// Deletes the partial or finished file and the row; if the removed entry was running, Next
		// starts the next waiting one.
		new File(o.optString("filename")).delete();
		CMRequest.Db().execSQL("DELETE FROM downloads WHERE id = ?", new Object[] { o.optString("id") });
		Next();
		return true;
	}

	private int Find(String id) {
		for (int i = 0; i < mItems.size(); i++) {
			if (mItems.get(i).optString("id").equals(id)) {
				return i;
			}
		}
		return -1;
	}

	private void Stop(JSONObject o) {
		// Compares by identity with the object Next stored; bumping mRun makes the cancelled
		// Download skip its bookkeeping even if the fetch completes.
		if (o == mRunning) {
			mTask.cancel(true);
			mRunning = null;
			mRun++;
		}
	}

	private void Save(JSONObject o, int state) {
		CMRequest.Put(o, "downstate", state);
		CMRequest.Db().execSQL("UPDATE downloads SET json = ? WHERE id = ?", new Object[] { o.toString(), o.optString("id") });
	}

	// 一次下载一个
	private void Next() {
		if (mRunning != null) {
			return;
		}
		for (final JSONObject o : mItems) {
			if (o.optInt("downstate") == WAIT) {
				mRunning = o;
				Save(o, DOWNLOADING);
				// Each start takes a new run number, captured by its task.
				final int run = ++mRun;
				mTask = CMRequest.Run(new Runnable() {
					@Override
					public void run() {
						Download(o, run);
					}
				});
				return;
			}
		}
	}

	private void Download(final JSONObject o, int run) {
		int result = IMCommon.TResult.ENetDisconnect;
		File file = new File(o.optString("filename"));
		try {
			file.getParentFile().mkdirs();
			CMRequest.Fetch(new CMGeneral().FormatUrlBySID(o.optString("url")), file, new CMRequest.Progress() {
				@Override
				public void Percent(int nPercent) {
					// Written under the instance lock because GetPercent reads the same object
					// from the main thread.
					synchronized (CMCourseDownload.this) {
						CMRequest.Put(o, "percent", nPercent);
					}
					callback(mRef, 1, nPercent, 0);
				}
			});
			result = IMCommon.TResult.ESuccess;
		} catch (Exception e) {
		}
		synchronized (this) {
			// A stale run was stopped by Pause or Remove, which already saved its state, so it
			// returns without a result message.
			if (run != mRun) {
				return;
			}
			mRunning = null;
			if (result == IMCommon.TResult.ESuccess) {
				CMRequest.Put(o, "percent", 100);
			}
			Save(o, result == IMCommon.TResult.ESuccess ? DONE : FAIL);
			Next();
		}
		// Sent outside the lock; the result stays ENetDisconnect when the fetch threw.
		callback(mRef, 2, result, 0);
	}
}
