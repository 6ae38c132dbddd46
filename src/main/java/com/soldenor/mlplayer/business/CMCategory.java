/*
 * Keeps the category tree as one JSON array shared by every caller of GetInstance. The background
 * fetch caches a successful reply and passes its items to the main thread, where mHandler replaces
 * the tree only when items came back. A failed fetch leaves the old tree in place and still
 * reports its result. SetItemcount writes pending counts into the nodes in place, and the menu
 * reads its counts from there.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.Future;

/**
 * The navigation tree of categories, shared through GetInstance. GetCacheData fills it at once
 * from the local copy; UpdateCategoryList asks the server and reports with message 2.
 */
public class CMCategory {
	private static CMCategory gCMCategory = null;

	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	private JSONArray mItems = new JSONArray();
	private Future<?> mTask;

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				if (msg.obj != null) {
					mItems = (JSONArray) msg.obj;
				}
				if (m_pListener1 != null) {
					m_pListener1.OnUpdateDataFinish(msg.arg1);
				}
			}
		}
	};

	public static CMCategory GetInstance() {
		if (gCMCategory == null) {
			gCMCategory = new CMCategory();
		}
		return gCMCategory;
	}

	public void SetListener(IMCommon.IMUpdateDataListener pListener) {
		m_pListener1 = pListener;
	}

	public boolean GetCacheData() {
		JSONObject cached = CMRequest.CacheGet("categories");
		if (cached == null) {
			return false;
		}
		mItems = cached.optJSONArray("items");
		return true;
	}

	public int GetItemCount() {
		return mItems.length();
	}

	public boolean UpdateCategoryList() {
		// Any earlier fetch is cancelled first, so only the latest reply reaches the handler.
		Cancel();
		mTask = CMRequest.Run(new Runnable() {
			@Override
			public void run() {
				JSONObject ret = CMRequest.Call("categories");
				int result = ret.optInt("result");
				// Cancellation is checked after the call returns, so a cancelled fetch neither
				// caches nor reports.
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				JSONArray items = null;
				if (result == IMCommon.TResult.ESuccess) {
					CMRequest.CachePut("categories", ret);
					items = ret.optJSONArray("items");
				}
				mHandler.sendMessage(mHandler.obtainMessage(2, result, 0, items));
			}
		});
		return true;
	}

	public int TopItemCount() {
		return mItems.length();
	}

	public CMCategoryItem GetTopItem(int nIndex) {
		JSONObject o = mItems.optJSONObject(nIndex);
		return o == null ? null : new CMCategoryItem(o);
	}

	/** Fills item with top item nIndex; its own list of children, the same child nodes. */
	public boolean GetItem(int nIndex, CMCategoryItem item) {
		JSONObject o = mItems.optJSONObject(nIndex);
		if (o == null) {
			return false;
		}
		try {
			// The copy holds only id, title, type and itemcount. children is then rebuilt as a new
			// array over the same child objects, so changing the list leaves the tree alone, but
			// changing a child also changes the tree.
			item.mData = new JSONObject(o, new String[] { "id", "title", "type", "itemcount" });
			JSONArray children = new JSONArray();
			for (int i = 0; o.optJSONArray("children") != null && i < o.optJSONArray("children").length(); i++) {
				children.put(o.optJSONArray("children").opt(i));
			}
			item.mData.put("children", children);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/** Sets the pending count of every node whose type holds key. */
	void SetItemcount(String key, int count) {
		SetItemcount(mItems, key, count);
	}

	private static void SetItemcount(JSONArray nodes, String key, int count) {
		for (int i = 0; nodes != null && i < nodes.length(); i++) {
			JSONObject node = nodes.optJSONObject(i);
			// Matching is by substring, so the key signin would also match train_signin. The walk
			// recurses into children to any depth.
			if (node.optString("type").contains(key)) {
				CMRequest.Put(node, "itemcount", count);
			}
			SetItemcount(node.optJSONArray("children"), key, count);
		}
	}

	public void Cancel() {
		if (mTask != null) {
			mTask.cancel(true);
		}
	}
}
