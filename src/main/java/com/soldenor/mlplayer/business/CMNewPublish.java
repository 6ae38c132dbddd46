package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Java side of a native object. Native code reports through the static callback, and every
 * listener call is made on the main thread.
 */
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
	 * Bound to the main looper, so messages posted from native threads are handled on the UI
	 * thread, and mItems is only changed there.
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
				// Only entries past the current size are appended. With 20 cached and 30 in
				// native, indices 20 to 29 are copied. A refresh clears the list and copies 0 to
				// 29. Entries whose GetItem fails are skipped.
				int from = mItems.size();
				int to = GetItemCount();
				if (IsRefresh()) {
					mItems.clear();
					from = 0;
				}
				for (int i = from; i < to; i++) {
					TNewPublishItem item = new TNewPublishItem();
					if (GetItem(i, item)) {
						mItems.add(item);
					}
				}
				// A value of 100 still syncs the list but does not notify the listener.
				if (msg.arg1 != 100 && m_pListener1 != null){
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
	private native void nativeConstructor(Object ref);
	private native void nativeDestructor();
	protected CMNewPublish() {
		// Native keeps only a weak reference, so it does not hold this object alive.
		nativeConstructor(new WeakReference<CMNewPublish>(this));
	}
	/**
	 * Builds no native object.
	 */
	@SuppressWarnings("unused")
	protected CMNewPublish(int nativeObj) {
	}

	@Override
	protected void finalize() throws Throwable 
	{
		nativeDestructor();
	}

	// 刷新
	public native boolean Refresh(TNewPublishItem item);
	// 更新
	public native boolean Update(TNewPublishItem item);
	// 更新
	public native boolean UpdateExam(TNewPublishItem item);
	// 是否在更新或加载过程中
	public native boolean IsRunning();
	// 取消
	public native void Cancel();
	// 请求更多
	public native boolean RequestMore();
	// 是否是刷新类型
	public native boolean IsRefresh();
	// 是否到末尾
	public native boolean IsEnd();
	// 设置请求类型
	public native void SetRequestType(int nType);
	// 设置监听器
	public native void nativeSetListener(Object pListener);
	// 获得缓存
	public native boolean GetCacheData();
	public native boolean UpdateDate();

	private ArrayList<TNewPublishItem> mItems = new ArrayList<TNewPublishItem>();	
	public int size(){ return mItems.size(); };
	public TNewPublishItem get(int pos)
	{ 
		return mItems.get(pos); 
	}
	private native boolean GetItem(int nIndex, TNewPublishItem item);
	private native int GetItemCount();
	
	// 设置监听器
	public void SetListener(IMCommon.IMUpdateDataListener pListener)
	{
		m_pListener1 = pListener;
		nativeSetListener(pListener);
	}

	// 回调用的
	private static void callback(Object ref, int type, int arg1, int arg2) {
		// Events for an object that has already been collected are logged and dropped.
		CMNewPublish pObj = (CMNewPublish) ((WeakReference<?>) ref).get();
		if (pObj == null) {
			Log.e(TAG, "CMNewPublish obj from callback is null");
			return;
		}

		Message m = pObj.mHandler.obtainMessage(type, arg1, arg2, null);
		pObj.mHandler.sendMessage(m);
	}
	// 更新或刷新用的
	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	
}
