package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * User profile whose values are read straight from native code by the getters. No entries are
 * cached in Java.
 */
public class CMMyInfo 
{
	private static final String TAG = "CMMyInfo-Java";
	
	protected int mNativeObj = 0;
	private int mJniData = 0;
	
	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	
	private static CMMyInfo gCMMyInfo = null;
	/**
	 * Creates the shared instance on the first call and returns it afterwards. There is no
	 * locking.
	 */
	public static CMMyInfo GetInstance(){
		if(gCMMyInfo == null){
			gCMMyInfo = new CMMyInfo();
		}
		return gCMMyInfo;
	}
	
	/**
	 * Main-looper handler, so listener calls run on the UI thread whatever thread native code
	 * reports from.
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
			// Unlike the list classes, every finish is reported, including arg1 of 100, and
			// nothing is copied here.
			case 2:
			{
				if(m_pListener1 != null){
					m_pListener1.OnUpdateDataFinish(msg.arg1);
				}
			}
			break;
			default:
				Log.e(TAG, "[ CMMyInfo handleMessage ] Unknown type: " + msg.what);
				break;
			}
		}
	};
	
	/**
	 * Protected, so code outside the package and subclasses obtains the object only through
	 * GetInstance.
	 */
	protected CMMyInfo() {
		nativeConstructor(new WeakReference<CMMyInfo>(this));
	}
	
	/**
	 * Creates no native object, and the argument is unused.
	 */
	protected CMMyInfo(int nativeObj) {
	}
	
	@Override
	protected void finalize() throws Throwable 
	{
		nativeDestructor();
	}
	
	/**
	 * Kept for dispatch from the Java handler and also passed to native code.
	 */
	public void SetListener(IMCommon.IMUpdateDataListener pListener) {
		m_pListener1 = pListener;
		nativeSetListener(pListener);
	}
	
	/**
	 * Native code calls this with the weak reference from the constructor. If the object is
	 * already collected, the event is only logged.
	 */
	private static void callback(Object obj_ref, int what, int arg1, int arg2) 
	{
		@SuppressWarnings("unchecked")
		CMMyInfo pObj = ((WeakReference<CMMyInfo>) obj_ref).get();
		if (pObj == null) {
			Log.e(TAG, "CMMyInfo obj from callback is null");
		} else {
			Message m = pObj.mHandler.obtainMessage(what, arg1, arg2, null);
			pObj.mHandler.sendMessage(m);
		}
	}
	
	private native void nativeConstructor(Object obj_ref);
	private native void nativeDestructor();
	public native void nativeSetListener(Object pListener);
	
	//Methods
	public native  boolean  Update(TDummyItem pDummyItem);
	public native  boolean  Refresh(TDummyItem pDummyItem);
	public native  void  Cancel();
	public native  void  SetRequestType(int nRequest);
	public native  boolean IsEnd();
	public native  boolean IsRefresh();
	public native  boolean IsRunning();
	public native  boolean RequestMore();
	public native  boolean GetItem(int nIndex, TDummyItem pItem);
	public native  int GetItemCount();
	public native  boolean UpdateData();
	public native  boolean CompareTags();
	public native  boolean CompareAlias();
	public native  void  Clear();
	public native  boolean UpdatePushInfo(java.lang.String tag, java.lang.String alias);
	public native  boolean ClearTagsAlias();
	public native  java.lang.String GetJobnumber();
	public native  java.lang.String GetFullName();
	public native  java.lang.String GetSex();
	public native  java.lang.String GetDep();
	public native  java.lang.String GetPosition();
	public native  java.lang.String GetTags();
	public native  java.lang.String GetHeadimage();
	public native  java.lang.String GetUid();
	public native  java.lang.String GetDetailUrl();
	public native  java.lang.String GetRankUrl();
	public native  int GetWrongQa();
	public native  int GetUndoExam();
	public native  boolean SetWrongQa(int value);
	public native  int GetStudyrecord();
	public native  void SetStudyrecord(int value);
	public native  int GetPositionCourseCount();
	public native  void SetPositionCourseCount(int value);
	public native  java.lang.String GetTitle();
	public native  int GetValue();
	public native  java.lang.String GetOrg();
	public native  int GetCredit();
	public native  int GetLevel();
	public native  int GetCurrentminvalue();
	public native  int GetNextvalue();
	public native  boolean isFetched();

}
