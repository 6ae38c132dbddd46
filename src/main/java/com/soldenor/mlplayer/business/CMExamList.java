/*
 * Keeps a main-thread list of exams fetched by a CMRequest.CMList from "exams", filtered by id,
 * category or train. When the list finishes, callback posts message 2 to the main-looper handler,
 * which wraps each new JSON entry in a TExamListItem and notifies the listener. GetItem merges
 * locally saved progress into each unfinished exam, and Update writes that progress through
 * CMQuestionhandler. Both use state keyed by "exam" and the exam id, and neither contacts the
 * server.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMExamList 
{
	private static final String TAG = "CMExamList-Java";
	
	protected int mNativeObj = 0;
	private int mJniData = 0;
	
	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	
	private ArrayList<TExamListItem> mItems = new ArrayList<TExamListItem>();
	
	/**
	 * Runs on the main looper, so the copy into mItems and the listener calls happen on the main
	 * thread.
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
				// Only entries past the current size are appended: with 5 kept and 12 fetched,
				// indexes 5 to 11 are added, while a refresh rebuilds from index 0.
				int nBeg = mItems.size();
				int nEnd = GetItemCount();
				if (IsRefresh()) {
					mItems.clear();
					nBeg = 0;
				}
				for(int i = nBeg; i < nEnd; ++i) {
					TExamListItem item = new TExamListItem();
					if(GetItem(i,item)){
						mItems.add(item);
					}
				}
				// Items are copied even when arg1 is ESuccessCache, but no finish is reported then.
				if (msg.arg1 != IMCommon.TResult.ESuccessCache) {
					if(m_pListener1 != null)
						m_pListener1.OnUpdateDataFinish(msg.arg1);
				}
			}
				break;
			default:
				Log.e(TAG, "[ CMExamList handleMessage ] Unknown type: " + msg.what);
				break;
			}
		}
	};
	
	public CMExamList() {
		// A weak reference is handed to the list callback, so a pending request does not keep this
		// object alive.
		nativeConstructor(new WeakReference<CMExamList>(this));
	}
	
	protected CMExamList(int nativeObj) {
	}
	
	@Override
	protected void finalize() throws Throwable 
	{
		nativeDestructor();
	}
	
	public int size(){
		return mItems.size();
	}
	
	public TExamListItem get(int nIndex)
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
		CMExamList pObj = ((WeakReference<CMExamList>) obj_ref).get();
		if (pObj == null) {
			Log.e(TAG, "CMExamList obj from callback is null");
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

	
	/**
	 * Saves progress only on the device, under "exam" and the item's id, and always returns true.
	 */
	public boolean  Update(TExamListItem pItem) {
		// 本地保存进度: 当前题号和剩余时间
		JSONObject state = CMQuestionhandler.State("exam", pItem.GetID());
		CMRequest.Put(state, "curindex", pItem.GetCurrIndex());
		CMRequest.Put(state, "remaintime", pItem.GetRemainTime());
		CMQuestionhandler.SaveState("exam", pItem.GetID(), state);
		return true;
	}
	public native boolean  Refresh(TExamListItem pDummyItem);
	public void  Cancel() { mList.Cancel(); }
	public native void  SetRequestType(int nRequest);
	public boolean IsEnd() { return mList.end; }
	public boolean IsRefresh() { return mList.refresh; }
	public native boolean IsRunning();
	public boolean RequestMore() { return mList.RequestMore(); }
	private boolean GetItem(int nIndex, TExamListItem pItem) {
		JSONObject o = mList.items.optJSONObject(nIndex);
		if (o == null) {
			return false;
		}
		// The same per-exam state that Update saves is read back here, looked up by the entry's
		// id.
		JSONObject state = CMQuestionhandler.State("exam", o.optString("id"));
		// Progress is merged only for an exam that is not complete and has a saved remaintime: an
		// unfinished exam with saved remaintime 600 gets remaintime 600 added, while a completed
		// exam keeps only the server's fields.
		if (!o.optBoolean("iscomplete") && state.has("remaintime")) {
			CMRequest.Put(o, "currindex", state.optInt("curindex"));
			CMRequest.Put(o, "remaintime", state.optInt("remaintime"));
		}
		// The item holds the JSON entry from mList.items itself, not a copy.
		pItem.mData = o;
		return true;
	}
	private int GetItemCount() { return mList.items.length(); }
	/**
	 * These three requests differ only in the filter key sent with "exams".
	 */
	public boolean GetExamById(java.lang.String value) { return mList.Request("exams", "id", value); }
	public boolean GetList(java.lang.String value) { return mList.Request("exams", "category", value); }
	public boolean GetTrainList(java.lang.String value) { return mList.Request("exams", "train", value); }
	public native boolean UpdateItem(TExamListItem pDummyItem);

}
