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
				if (msg.arg1 != 100) {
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
			Message m = pObj.mHandler.obtainMessage(what, arg1, arg2, null);
			pObj.mHandler.sendMessage(m);
		}
	}
	
	private native void nativeConstructor(Object obj_ref);
	private native void nativeDestructor();
	public native void nativeSetListener(Object pListener);

	public native boolean Update(TGroupInfoItem pItem);
	public native boolean Refresh(TGroupInfoItem pItem);
	public native void Cancel();
	public native void SetRequestType(int nRequest);
	public native boolean IsEnd();
	public native boolean IsRefresh();
	public native boolean IsRunning();
	public native boolean RequestMore();
	private native boolean GetItem(int nIndex, TGroupInfoItem pItem);
	private native int GetItemCount();
	public native boolean SearchGroup(java.lang.String szGroupName);
	public native boolean RequestMyGroup();

}
