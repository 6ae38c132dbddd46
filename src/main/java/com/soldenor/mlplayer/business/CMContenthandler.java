/*
 * Base list holder: Attach binds a CMRequest.CMList whose finish posts message 2 through a weak
 * reference to a main-thread Handler, which copies the server arrays into TBrowserItem lists for
 * size/get and head_size/head_get. The no-argument constructor attaches itself; the int
 * constructor leaves mList and mRef null, so Attach must run before any method that touches them.
 * Rating runs on a background thread and reports through message 5.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * List of TBrowserItem with head items; base of CMHome, CMFavorites, CMResult, CMBrowser,
 * CMRecentContent and CMSpecialTopic. mList holds what the server answered; mItems and mHeads are
 * the main-thread copies, synced on message 2.
 */
public class CMContenthandler {
	private static final String TAG = "CMContenthandler-Java";

	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	protected IMCommon.IMRatingListener m_pListener2 = null;
	protected CMRequest.CMList mList;
	protected Object mRef;

	private ArrayList<TBrowserItem> mItems = new ArrayList<TBrowserItem>();
	private ArrayList<TBrowserItem> mHeads = new ArrayList<TBrowserItem>();

	// 1: 进度, 2: 更新完成, 5: 评分完成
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
				Sync(mHeads, mList.heads, true);
				// Heads are always rebuilt; items are rebuilt only when mList.refresh is set,
				// otherwise only the new tail is appended.
				Sync(mItems, mList.items, mList.refresh);
				// ESuccessCache still syncs the lists but does not notify the listener.
				if (msg.arg1 != IMCommon.TResult.ESuccessCache && m_pListener1 != null) {
					m_pListener1.OnUpdateDataFinish(msg.arg1);
				}
				break;
			case 5:
				if (m_pListener2 != null) {
					m_pListener2.OnRating(msg.arg1, msg.arg2);
				}
				break;
			default:
				Log.e(TAG, "[ CMContenthandler handleMessage ] Unknown type: " + msg.what);
			}
		}
	};

	public CMContenthandler() {
		Attach(new WeakReference<CMContenthandler>(this));
	}

	protected CMContenthandler(int nativeObj) {
	}

	/** What the subclasses' native constructors did: bind the list to this object. */
	protected void Attach(final Object ref) {
		mRef = ref;
		mList = new CMRequest.CMList(new CMRequest.CMList.Listener() {
			@Override
			public void Finish(int result) {
				callback(ref, 2, result, 0);
			}
		});
	}

	@SuppressWarnings("unchecked")
	protected static void callback(Object ref, int what, int arg1, int arg2) {
		CMContenthandler pObj = ((WeakReference<CMContenthandler>) ref).get();
		if (pObj == null) {
			Log.e(TAG, "CMContenthandler obj from callback is null");
			return;
		}
		pObj.mHandler.sendMessage(pObj.mHandler.obtainMessage(what, arg1, arg2, null));
	}

	/**
	 * Without refresh, appends only store entries beyond the mirror's size: a mirror of 20 and a
	 * store of 30 gains entries 20 to 29, and existing items keep their identity. A store shorter
	 * than the mirror removes nothing.
	 */
	private static void Sync(ArrayList<TBrowserItem> mirror, JSONArray store, boolean refresh) {
		if (refresh) {
			mirror.clear();
		}
		for (int i = mirror.size(); i < store.length(); i++) {
			mirror.add(NewItem(store.optJSONObject(i)));
		}
	}

	/** Course items are coursewares or classes that NavgateItem casts to TCoursewareItem. */
	static TBrowserItem NewItem(JSONObject o) {
		// A "course" flag makes a TCoursewareItem, so callers can cast such entries.
		TBrowserItem item = "course".equals(o.optString("flag")) ? new TCoursewareItem() : new TBrowserItem();
		item.mData = o;
		return item;
	}

	public void SetListener(IMCommon.IMUpdateDataListener pUpdateDataListener, IMCommon.IMRatingListener pRatingListener) {
		m_pListener1 = pUpdateDataListener;
		m_pListener2 = pRatingListener;
	}

	public int size() {
		return mItems.size();
	}

	public TBrowserItem get(int nIndex) {
		return mItems.get(nIndex);
	}

	public int head_size() {
		return mHeads.size();
	}

	public TBrowserItem head_get(int nIndex) {
		return mHeads.get(nIndex);
	}

	public boolean RequestMore() {
		return mList.RequestMore();
	}

	public boolean IsEnd() {
		return mList.end;
	}

	public boolean IsRunning() {
		return mList.IsRunning();
	}

	public void SetRequestType(int nType) {
		mList.requestType = nType;
	}

	public void Cancel() {
		mList.Cancel();
	}

	public boolean Rating(final String sID) {
		final Object ref = mRef;
		CMRequest.Run(new Runnable() {
			@Override
			public void run() {
				JSONObject ret = CMRequest.Call("rate", "id", sID);
				callback(ref, 5, ret.optInt("rating"), ret.optInt("result", IMCommon.TResult.EUnknownError));
			}
		});
		return true;
	}

	/** Writes an item back into the list it came from. */
	public boolean Update(TBrowserItem item) {
		JSONArray items = mList.items;
		for (int i = 0; i < items.length(); i++) {
			// Matching is by id and the first match wins; an entry without an id compares as the
			// empty string.
			if (items.optJSONObject(i).optString("id").equals(item.GetID())) {
				// Replaces the stored object, not the mirrored TBrowserItem; mItems sees the
				// change only after a refreshing sync rebuilds it.
				CMRequest.Put(items, i, item.mData);
				return true;
			}
		}
		return false;
	}

	/** Reloads an item from the list it came from. */
	public boolean Refresh(TBrowserItem item) {
		JSONArray items = mList.items;
		for (int i = 0; i < items.length(); i++) {
			if (items.optJSONObject(i).optString("id").equals(item.GetID())) {
				// Hands the item the stored object itself, so later edits to item.mData change the
				// list too.
				item.mData = items.optJSONObject(i);
				return true;
			}
		}
		return false;
	}

	public void clear() {
		mList.Cancel();
		// Fresh empty arrays after the cancel, so the next sync starts from zero; the mirrors are
		// cleared here because otherwise only message 2 rebuilds them.
		mList.items = new JSONArray();
		mList.heads = new JSONArray();
		mItems.clear();
		mHeads.clear();
	}
}
