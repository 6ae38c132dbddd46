/*
 * Keeps a main-thread list of the user's groups, fetched by a CMRequest.CMList from "mygroups".
 * When the list finishes, callback passes message 2 through the weak reference to the main-looper
 * handler. The handler wraps each new JSON entry in a TGroupInfoItem, then calls the listener set
 * with SetListener. The weak reference is also kept in mRef, which nativeDestructor clears.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMGroup 
{
	private static final String TAG = "CMGroup-Java";
	
	protected int mNativeObj = 0;
	private int mJniData = 0;
	
	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	
	private ArrayList<TGroupInfoItem> mItems = new ArrayList<TGroupInfoItem>();
	
	/**
	 * The handler is tied to the main looper, so the listener always runs on the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) 
		{
			switch (msg.what) {
			case 1:
			{
				if (m_pListener1 != null) {
					m_pListener1.OnUpdateDataProgress(msg.arg1);
				}
			}
				break;
			case 2:
			{
				// Only entries beyond the current size are added: with 3 kept and 7 fetched,
				// indexes 3 to 6 are copied, unless a refresh clears the list first.
				int nBeg = mItems.size();
				int nEnd = GetItemCount();
				if (IsRefresh()) {
					mItems.clear();
					nBeg = 0;
				}
				for(int i = nBeg; i < nEnd; ++i) {
					TGroupInfoItem item = new TGroupInfoItem();
					if(GetItem(i,item)){
						mItems.add(item);
					}
				}
				// An ESuccessCache result still updates mItems but sends no finish call.
				if (msg.arg1 != IMCommon.TResult.ESuccessCache) {
					if(m_pListener1 != null)
						m_pListener1.OnUpdateDataFinish(msg.arg1);
				}
			}
				break;
			default:
				Log.e(TAG, "[ CMGroup handleMessage ] Unknown type: " + msg.what);
				break;
			}
		}
	};
	
	public CMGroup(){
		// Passing a weak reference means a request in progress does not keep this object alive.
		nativeConstructor(new WeakReference<CMGroup>(this));
	};
	
	protected CMGroup(int nativeObj) {
	}
	
	@Override
	protected void finalize() throws Throwable 
	{
		nativeDestructor();
	}
	
	public int size(){
		return mItems.size();
	}
	
	public TGroupInfoItem get(int nIndex)
	{
		return mItems.get(nIndex);
	}
	
	public void SetListener(IMCommon.IMUpdateDataListener pListener) {
		m_pListener1 = pListener;
		nativeSetListener(pListener);
	}
	
	private static void callback(Object obj_ref, int what, int arg1, int arg2) 
	{
		@SuppressWarnings("unchecked")
		CMGroup pObj = ((WeakReference<CMGroup>) obj_ref).get();
		if (pObj == null) {
			Log.e(TAG, "CMGroup obj from callback is null");
		} else {
			pObj.mHandler.sendMessage(pObj.mHandler.obtainMessage(what, arg1, arg2, null));
		}
	}
	
	private Object mRef;
	private CMRequest.CMList mList;
	private void nativeConstructor(final Object obj_ref) {
		mRef = obj_ref;
		mList = new CMRequest.CMList(new CMRequest.CMList.Listener() {
			@Override
			public void Finish(int result) {
				callback(obj_ref, 2, result, 0);
			}
		});
	}
	private void nativeDestructor() { mRef = null; }
	public void nativeSetListener(Object pListener) { } // kept in m_pListener1

	public native boolean Update(TGroupInfoItem pItem);
	public native boolean Refresh(TGroupInfoItem pItem);
	public void Cancel() { mList.Cancel(); }
	public native void SetRequestType(int nRequest);
	public native boolean IsEnd();
	public boolean IsRefresh() { return mList.refresh; }
	public native boolean IsRunning();
	public native boolean RequestMore();
	/**
	 * The item shares the JSON entry from mList.items; a missing or non-object entry gives false
	 * and is skipped.
	 */
	private boolean GetItem(int nIndex, TGroupInfoItem pItem) { pItem.mData = mList.items.optJSONObject(nIndex); return pItem.mData != null; }
	private int GetItemCount() { return mList.items.length(); }
	public native boolean SearchGroup(java.lang.String szGroupName);
	/**
	 * The request uses only the resource name and passes no filter.
	 */
	public boolean RequestMyGroup() { return mList.Request("mygroups"); }

}
