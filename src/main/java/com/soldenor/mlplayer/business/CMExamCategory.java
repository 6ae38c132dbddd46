/*
 * Keeps a main-thread list of exam category items built from the JSON array that a
 * CMRequest.CMList fetches for "examcategories". UpdateData starts the request. When the list
 * reports Finish, callback passes message 2 through a weak reference to the main-looper handler,
 * which copies the new JSON entries into mItems and then notifies the listener. size and get read
 * only mItems, so they show the state after the last handled message, not the live contents of
 * mList.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMExamCategory 
{
	private static final String TAG = "CMExamCategory-Java";
	
	protected int mNativeObj = 0;
	private int mJniData = 0;
	
	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	
	private ArrayList<CMExamCategoryItem> mItems = new ArrayList<CMExamCategoryItem>();
	
	/**
	 * Bound to the main looper, so mItems changes and listener calls run on the main thread
	 * whatever thread Finish was called on.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) 
		{
			switch (msg.what) {
			case 1:
			{
				if(m_pListener1 != null){
					m_pListener1.OnUpdateDataProgress(msg.arg1);
				}
			}
				break;
			case 2:
			{
				// Copying starts at the current size, so only new entries are appended: with 10
				// items kept and 25 in mList, indexes 10 to 24 are copied, while a refresh clears
				// mItems and copies all 25.
				int nBeg = mItems.size();
				int nEnd = GetItemCount();
				if (IsRefresh()) {
					mItems.clear();
					nBeg = 0;
				}
				for(int i = nBeg; i < nEnd; ++i) {
					CMExamCategoryItem item = new CMExamCategoryItem();
					// An entry that is not a JSON object makes GetItem return false and is
					// skipped, so mItems can end up shorter than GetItemCount.
					if(GetItem(i,item))
						mItems.add(item);
				}
				// When arg1 is ESuccessCache, items are still copied but the listener gets no finish
				// call.
				if (msg.arg1 != IMCommon.TResult.ESuccessCache && m_pListener1 != null) {
					m_pListener1.OnUpdateDataFinish(msg.arg1);
				}
			}
				break;
			default:
				Log.e(TAG, "[ CMExamCategory handleMessage ] Unknown type: " + msg.what);
				break;
			}
		}
	};
	
	public CMExamCategory(){
		// The weak reference lets this object be collected while a request is still pending;
		// callback then logs and drops the result.
		nativeConstructor(new WeakReference<CMExamCategory>(this));
	};
	
	protected CMExamCategory(int nativeObj) {
	}
	
	@Override
	protected void finalize() throws Throwable 
	{
		nativeDestructor();
	}
	
	public int size(){
		return mItems.size();
	}
	
	public CMExamCategoryItem get(int nIndex)
	{
		return mItems.get(nIndex);
	}
	
	public void SetListener(IMCommon.IMUpdateDataListener pUpdateDataListener) {
		m_pListener1 = pUpdateDataListener;
		nativeSetListener(pUpdateDataListener);
	}
	
	private static void callback(Object obj_ref, int what, int arg1, int arg2)
	{
		@SuppressWarnings("unchecked")
		CMExamCategory pObj = ((WeakReference<CMExamCategory>) obj_ref).get();
		if (pObj == null) {
			Log.e(TAG, "CMExamCategory obj from callback is null");
		} else {
			// Only what, arg1 and arg2 are forwarded; handleMessage reads arg1 as the result code.
			pObj.mHandler.sendMessage(pObj.mHandler.obtainMessage(what, arg1, arg2, null));
		}
	}
	
	private CMRequest.CMList mList;
	private void nativeConstructor(final Object obj_ref) {
		mList = new CMRequest.CMList(new CMRequest.CMList.Listener() {
			@Override
			public void Finish(int result) {
				callback(obj_ref, 2, result, 0);
			}
		});
	}
	/**
	 * Cancelling the list on finalize stops a pending request from calling back into a collected
	 * object.
	 */
	private void nativeDestructor() { mList.Cancel(); }
	public void nativeSetListener(Object pListener) { } // kept in m_pListener1

	public native boolean  Update(CMExamCategoryItem pItem);
	public native boolean  Refresh(CMExamCategoryItem pDummyItem);
	public native void  Cancel();
	public native void  SetRequestType(int nRequest);
	public  boolean IsEnd() { return mList.end; }
	public  boolean IsRefresh() { return mList.refresh; }
	public native  boolean IsRunning();
	public  boolean RequestMore() { return mList.RequestMore(); }
	public void  UpdateData() { mList.Request("examcategories"); }
	/**
	 * Points the item at the JSON entry itself rather than a copy, and reports false for a missing
	 * or non-object entry.
	 */
	private  boolean GetItem(int nIndex, CMExamCategoryItem pItem) {
		pItem.mData = mList.items.optJSONObject(nIndex);
		return pItem.mData != null;
	}
	private  int GetItemCount() { return mList.items.length(); }

}
