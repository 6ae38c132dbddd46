/*
 * Keeps a main-thread list of exercises fetched by a CMRequest.CMList from "exercises", filtered
 * by category, train or id. When the list finishes, callback posts message 2 to the main-looper
 * handler, which wraps each new entry in a TExerciseListItem. Progress adds locally saved progress
 * to each entry as it is copied. Refresh reruns Progress on a single item, so its counts can be
 * updated from saved state without a new request.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMExerciseList 
{
	private static final String TAG = "CMExerciseList-Java";
	
	protected int mNativeObj = 0;
	private int mJniData = 0;
	
	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	
	private ArrayList<TExerciseListItem> mItems = new ArrayList<TExerciseListItem>();
	
	/**
	 * Main-looper handler, so mItems changes and listener calls stay on the main thread.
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
				// Appends only new entries: with 8 kept and 8 fetched nothing is copied, while a
				// refresh clears and copies all 8.
				int nBeg = mItems.size();
				int nEnd = GetItemCount();
				if (IsRefresh()) {
					mItems.clear();
					nBeg = 0;
				}
				for(int i = nBeg; i < nEnd; ++i) {
					TExerciseListItem item = new TExerciseListItem();
					if(GetItem(i,item)){
						mItems.add(item);
					}
				}
				// For arg1 of ESuccessCache the items are still copied, but OnUpdateDataFinish is
				// not called.
				if (msg.arg1 != IMCommon.TResult.ESuccessCache) {
					if(m_pListener1 != null)
						m_pListener1.OnUpdateDataFinish(msg.arg1);
				}
			}
				break;
			default:
				Log.e(TAG, "[ CMExerciseList handleMessage ] Unknown type: " + msg.what);
				break;
			}
		}
	};
	
	public CMExerciseList() {
		// The weak reference lets this object be collected while a request is pending; callback
		// then only logs.
		nativeConstructor(new WeakReference<CMExerciseList>(this));
	}
	
	protected CMExerciseList(int nativeObj) {
	}
	
	@Override
	protected void finalize() throws Throwable 
	{
		nativeDestructor();
	}
	
	public int size(){
		return mItems.size();
	}
	
	public TExerciseListItem get(int nIndex)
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
		CMExerciseList pObj = ((WeakReference<CMExerciseList>) obj_ref).get();
		if (pObj == null) {
			Log.e(TAG, "CMExerciseList obj from callback is null");
		} else {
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
	private void nativeDestructor() { mList.Cancel(); }
	public void nativeSetListener(Object pListener) { } // kept in m_pListener1

	
	public native boolean  Update(TExerciseListItem pDummyItem);
	/**
	 * Recomputes curindex and uncompletecount in the item's own JSON from saved state and always
	 * returns true.
	 */
	public boolean  Refresh(TExerciseListItem pItem) {
		Progress(pItem.mData);
		return true;
	}
	public void  Cancel() { mList.Cancel(); }
	public native void  SetRequestType(int nRequest);
	public boolean IsEnd() { return mList.end; }
	public boolean IsRefresh() { return mList.refresh; }
	public native boolean IsRunning();
	public boolean RequestMore() { return mList.RequestMore(); }
	/**
	 * Returns false for a missing or non-object entry, which handleMessage then skips.
	 */
	private boolean GetItem(int nIndex, TExerciseListItem pItem) {
		JSONObject o = mList.items.optJSONObject(nIndex);
		if (o == null) {
			return false;
		}
		Progress(o);
		pItem.mData = o;
		return true;
	}

	// 本地做题进度: 当前题号, 未做题数
	private static void Progress(JSONObject o) {
		JSONObject state = CMQuestionhandler.State("exercise", o.optString("id"));
		JSONObject answers = state.optJSONObject("answers");
		CMRequest.Put(o, "curindex", state.optInt("curindex"));
		CMRequest.Put(o, "uncompletecount", o.optInt("questioncount") - (answers == null ? 0 : answers.length()));
	}
	private int GetItemCount() { return mList.items.length(); }
	/**
	 * Each lookup sends "exercises" with a different filter key and the given value.
	 */
	public boolean GetList(java.lang.String value) { return mList.Request("exercises", "category", value); }
	public boolean GetTrainList(java.lang.String value) { return mList.Request("exercises", "train", value); }
	public boolean GetExerciseById(java.lang.String value) { return mList.Request("exercises", "id", value); }
	public native boolean LoadFromDB();
		

}
