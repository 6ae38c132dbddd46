/*
 * Keeps a per-type summary of new content ("news", "course", "exam", "latest") as a JSON array in
 * mStore, and mirrors it into TNewPublishItem copies for the UI. UpdateData fetches the summary on
 * a background runnable, swaps it into mStore, caches it and posts message 2 through the
 * weak-reference callback to a main-looper Handler. That handler rebuilds mItems and tells the
 * listener. GetCacheData reloads mStore from the "newpublish" cache and runs the same rebuild
 * inline. Find, UpdateExam and the swap in UpdateData share the instance lock.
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

public class CMNewPublish {
	private static final String TAG = "CMNewPublish-Java";

	private static CMNewPublish gCMNewPublish = null;
	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards.
	 */
	public static CMNewPublish GetInstance() 
	{
		if ( gCMNewPublish == null ) {
			gCMNewPublish = new CMNewPublish();
		}
		return gCMNewPublish;
	} 
	
	/**
	 * The Handler is bound to the main looper, so messages sent through callback reach the
	 * listener and mItems on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://进度更新
				if (m_pListener1 != null){
					m_pListener1.OnUpdateDataProgress(msg.arg1);
				}
				break;
			case 2://数据更新完成，同步列表
			{
				// IsRefresh is always true here, so every message 2 clears mItems and copies from
				// index 0. For example, a store of 4 types gives from 0 and to 4, which makes four
				// fresh items.
				int from = mItems.size();
				int to = GetItemCount();
				if (IsRefresh()) {
					mItems.clear();
					from = 0;
				}
				for (int i = from; i < to; i++) {
					TNewPublishItem item = new TNewPublishItem();
					// GetItem adds a copy, so a UI item can be edited without touching mStore.
					if (GetItem(i, item)) {
						mItems.add(item);
					}
				}
				// ESuccessCache still syncs the list but does not notify the listener.
				if (msg.arg1 != IMCommon.TResult.ESuccessCache && m_pListener1 != null){
					m_pListener1.OnUpdateDataFinish(msg.arg1);
				}
				break;
			}
			default:
				Log.e(TAG, "[ CMNewPublish handleMessage ] Unknown type: "
						+ msg.what);
				break;
			}
		}
	};

	protected int mNativeObj = 0;
	private int mJniData = 0;
	private Object mRef;
	/**
	 * Replaced as a whole by UpdateData and GetCacheData; Find hands out the live objects inside
	 * it.
	 */
	private JSONArray mStore = new JSONArray();	// 各类型: type, itemcount, newesttimestamp, requesttimestamp
	private void nativeConstructor(Object ref) { mRef = ref; }
	private void nativeDestructor() { mRef = null; }
	protected CMNewPublish() {
		// Only a weak reference is kept, so pending background work does not keep this object
		// alive; callback drops the message once it has been collected.
		nativeConstructor(new WeakReference<CMNewPublish>(this));
	}
	@SuppressWarnings("unused")
	protected CMNewPublish(int nativeObj) {
	}

	@Override
	protected void finalize() throws Throwable 
	{
		nativeDestructor();
	}

	// 刷新
	public boolean Refresh(TNewPublishItem item) {
		// Overwrites item.mData with a fresh copy of the stored entry of the same "type"; with no
		// such entry the item is left as it was and false is returned.
		JSONObject o = Find(item.mData.optString("type"));
		if (o == null) {
			return false;
		}
		item.mData = Copy(o);
		return true;
	}
	// 更新
	public native boolean Update(TNewPublishItem item);
	// 更新
	public synchronized boolean UpdateExam(TNewPublishItem item) {
		// 标记为已读: 最新时间记为请求时间
		JSONObject o = Find(item.mData.optString("type"));
		// && binds tighter than ||, so false means either no entry exists or the entry is already
		// read, with itemcount "0" and both timestamps equal.
		if (o == null || o.optString("itemcount").equals("0")
				&& o.optString("requesttimestamp").equals(o.optString("newesttimestamp"))) {
			return false;
		}
		// Edits the live entry in mStore, then writes the whole store to the cache under "items",
		// the key GetCacheData reads back.
		CMRequest.Put(o, "itemcount", "0");
		CMRequest.Put(o, "requesttimestamp", o.optString("newesttimestamp"));
		JSONObject cache = new JSONObject();
		CMRequest.Put(cache, "items", mStore);
		CMRequest.CachePut("newpublish", cache);
		return true;
	}
	// 是否在更新或加载过程中
	public native boolean IsRunning();
	// 取消
	public native void Cancel();
	// 请求更多
	public native boolean RequestMore();
	// 是否是刷新类型
	public boolean IsRefresh() { return true; }
	// 是否到末尾
	public native boolean IsEnd();
	// 设置请求类型
	public native void SetRequestType(int nType);
	// 设置监听器
	public void nativeSetListener(Object pListener) { } // kept in m_pListener1
	// 获得缓存
	public boolean GetCacheData() {
		JSONObject cached = CMRequest.CacheGet("newpublish");
		// A missing cache entry leaves an empty store, so the rebuild below empties the list and
		// the method returns false.
		mStore = cached == null ? new JSONArray() : cached.optJSONArray("items");
		// handleMessage is called directly, not posted, so mItems is rebuilt on the caller's
		// thread before this returns.
		mHandler.handleMessage(mHandler.obtainMessage(2, IMCommon.TResult.ESuccessCache, 0));
		return mStore.length() > 0;
	}
	public boolean UpdateData() {
		CMRequest.Run(new Runnable() {
			@Override
			public void run() {
				// Builds alternating name/value pairs, for example "since_news" followed by the
				// news entry's requesttimestamp, eight values in all; a type missing from the
				// store sends "".
				String[] kinds = { "news", "course", "exam", "latest" };
				Object[] params = new Object[kinds.length * 2];
				for (int i = 0; i < kinds.length; i++) {
					JSONObject o = Find(kinds[i]);
					params[2 * i] = "since_" + kinds[i];
					params[2 * i + 1] = o == null ? "" : o.optString("requesttimestamp");
				}
				JSONObject ret = CMRequest.Call("newpublish", params);
				int result = ret.optInt("result");
				if (result == IMCommon.TResult.ESuccess) {
					JSONArray items = ret.optJSONArray("items");
					for (int i = 0; i < items.length(); i++) {
						JSONObject o = items.optJSONObject(i);
						// Returned item i is matched to kinds[i] by position, so it keeps the
						// timestamp that was sent. The response order has to follow kinds for this
						// to line up.
						CMRequest.Put(o, "requesttimestamp", params[2 * i + 1]);
					}
					// Holding the same lock as Find and UpdateExam means those calls run wholly
					// before or after the swap and the cache write.
					synchronized (CMNewPublish.this) {
						mStore = items;
						CMRequest.CachePut("newpublish", ret);
					}
				}
				// Message 2 is posted whatever the result; on failure mStore is unchanged, so the
				// rebuild shows the old contents again.
				callback(mRef, 2, result, 0);
			}
		});
		// The outcome arrives only through the listener; the return value says nothing about it.
		return true;
	}

	private ArrayList<TNewPublishItem> mItems = new ArrayList<TNewPublishItem>();	
	public int size(){ return mItems.size(); };
	public TNewPublishItem get(int pos)
	{ 
		return mItems.get(pos); 
	}
	private boolean GetItem(int nIndex, TNewPublishItem item) {
		item.mData = Copy(mStore.optJSONObject(nIndex));
		return item.mData != null;
	}
	private int GetItemCount() { return mStore.length(); }
	/**
	 * Linear search that returns the first entry whose "type" matches, as the live object rather
	 * than a copy.
	 */
	private synchronized JSONObject Find(String type) {
		for (int i = 0; i < mStore.length(); i++) {
			if (mStore.optJSONObject(i).optString("type").equals(type)) {
				return mStore.optJSONObject(i);
			}
		}
		return null;
	}
	/**
	 * Makes a deep copy by reparsing the JSON text; any failure gives null, which GetItem reports
	 * as false.
	 */
	private static JSONObject Copy(JSONObject o) {
		try {
			return new JSONObject(o.toString());
		} catch (Exception e) {
			return null;
		}
	}
	
	// 设置监听器
	public void SetListener(IMCommon.IMUpdateDataListener pListener)
	{
		m_pListener1 = pListener;
		nativeSetListener(pListener);
	}

	// 回调用的
	private static void callback(Object ref, int type, int arg1, int arg2) {
		// Returns silently after logging if the owner has already been collected.
		CMNewPublish pObj = (CMNewPublish) ((WeakReference<?>) ref).get();
		if (pObj == null) {
			Log.e(TAG, "CMNewPublish obj from callback is null");
			return;
		}

		pObj.mHandler.sendMessage(pObj.mHandler.obtainMessage(type, arg1, arg2, null));
	}
	// 更新或刷新用的
	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	
}
