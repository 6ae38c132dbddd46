package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Java side of a native exercise list. The cache in mItems is filled from native code on the main
 * thread.
 */
public class CMExerciseList 
{
	private static final String TAG = "CMExerciseList-Java";
	
	protected int mNativeObj = 0;
	private int mJniData = 0;
	
	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	
	private ArrayList<TExerciseListItem> mItems = new ArrayList<TExerciseListItem>();
	
	/**
	 * Main-looper handler, so native events from worker threads reach the listener and mItems on
	 * the UI thread.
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
				// Fetches only the tail not yet cached. For example, 5 cached and 12 native gives
				// indices 5 to 11. IsRefresh restarts the copy at 0 after clearing.
				int nBeg = mItems.size();
				int nEnd = GetItemCount();
				if (IsRefresh()) {
					mItems.clear();
					nBeg = 0;
				}
				for(int i = nBeg; i < nEnd; ++i) {
					TExerciseListItem item = new TExerciseListItem();
					// An index whose GetItem fails is left out, so size() may be less than
					// GetItemCount().
					if(GetItem(i,item)){
						mItems.add(item);
					}
				}
				// For arg1 of 100 the items are still copied, but OnUpdateDataFinish is not
				// called.
				if (msg.arg1 != 100) {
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
		nativeConstructor(new WeakReference<CMExerciseList>(this));
	}
	
	/**
	 * Builds no native object, and the argument is not used.
	 */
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
	
	/**
	 * Reached from native code through the weak reference given at construction. A collected
	 * object means the event is logged and discarded.
	 */
	private static void callback(Object obj_ref, int what, int arg1, int arg2) 
	{
		@SuppressWarnings("unchecked")
		CMExerciseList pObj = ((WeakReference<CMExerciseList>) obj_ref).get();
		if (pObj == null) {
			Log.e(TAG, "CMExerciseList obj from callback is null");
		} else {
			Message m = pObj.mHandler.obtainMessage(what, arg1, arg2, null);
			pObj.mHandler.sendMessage(m);
		}
	}
	
	private native void nativeConstructor(Object obj_ref);
	private native void nativeDestructor();
	public native void nativeSetListener(Object pListener);

	
	public native boolean  Update(TExerciseListItem pDummyItem);
	public native boolean  Refresh(TExerciseListItem pDummyItem);
	public native void  Cancel();
	public native void  SetRequestType(int nRequest);
	public native boolean IsEnd();
	public native boolean IsRefresh();
	public native boolean IsRunning();
	public native boolean RequestMore();
	private native boolean GetItem(int nIndex, TExerciseListItem pItem);
	private native int GetItemCount();
	public native boolean GetList(java.lang.String value);
	public native boolean GetTrainList(java.lang.String value);
	public native boolean GetExerciseById(java.lang.String value);
	public native boolean LoadFromDB();
		

}
