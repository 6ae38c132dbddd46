/*
 * Holds the signed-in user's profile as a JSONObject fetched from "myinfo", shared through one
 * lazily created instance. UpdateData cancels any running fetch and makes the call on a background
 * task. On success it compares the new id and tags with the previous profile before replacing it,
 * then posts message 2 so the listener gets the result on the main thread. The getters read fields
 * of the last stored profile, so before the first successful fetch they return empty strings or
 * zero, which isFetched lets callers detect.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.concurrent.Future;

public class CMMyInfo 
{
	private static final String TAG = "CMMyInfo-Java";
	
	protected int mNativeObj = 0;
	private int mJniData = 0;
	
	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	private Object mRef;
	private Future<?> mTask;
	/**
	 * Starts as an empty object so the getters and the first comparison work before any fetch.
	 */
	private JSONObject mInfo = new JSONObject();
	/**
	 * The two flags hold the result of the last successful comparison and start false.
	 */
	private boolean mFetched = false, mSameAlias = false, mSameTags = false;
	
	private static CMMyInfo gCMMyInfo = null;
	/**
	 * The first call creates the instance; later calls return the same one.
	 */
	public static CMMyInfo GetInstance(){
		if(gCMMyInfo == null){
			gCMMyInfo = new CMMyInfo();
		}
		return gCMMyInfo;
	}
	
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
			// Unlike the list classes, every finish is reported, including ESuccessCache, and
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
	
	protected CMMyInfo() {
		nativeConstructor(new WeakReference<CMMyInfo>(this));
	}
	
	protected CMMyInfo(int nativeObj) {
	}
	
	@Override
	protected void finalize() throws Throwable 
	{
		nativeDestructor();
	}
	
	public void SetListener(IMCommon.IMUpdateDataListener pListener) {
		m_pListener1 = pListener;
		nativeSetListener(pListener);
	}
	
	private static void callback(Object obj_ref, int what, int arg1, int arg2) 
	{
		@SuppressWarnings("unchecked")
		CMMyInfo pObj = ((WeakReference<CMMyInfo>) obj_ref).get();
		if (pObj == null) {
			Log.e(TAG, "CMMyInfo obj from callback is null");
		} else {
			pObj.mHandler.sendMessage(pObj.mHandler.obtainMessage(what, arg1, arg2, null));
		}
	}
	
	private void nativeConstructor(Object obj_ref) { mRef = obj_ref; }
	private void nativeDestructor() { Cancel(); }
	public void nativeSetListener(Object pListener) { } // kept in m_pListener1
	
	//Methods
	public native  boolean  Update(TDummyItem pDummyItem);
	public native  boolean  Refresh(TDummyItem pDummyItem);
	public void Cancel() {
		if (mTask != null) {
			mTask.cancel(true);
		}
	}
	public native  void  SetRequestType(int nRequest);
	public native  boolean IsEnd();
	public native  boolean IsRefresh();
	public native  boolean IsRunning();
	public native  boolean RequestMore();
	public native  boolean GetItem(int nIndex, TDummyItem pItem);
	public native  int GetItemCount();
	public boolean UpdateData() {
		// Cancelling first means a reply from an earlier fetch cannot overwrite the newer one.
		Cancel();
		mTask = CMRequest.Run(new Runnable() {
			@Override
			public void run() {
				JSONObject ret = CMRequest.Call("myinfo");
				int result = ret.optInt("result");
				// A cancelled fetch returns here without changing the profile or notifying the
				// listener.
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				if (result == IMCommon.TResult.ESuccess) {
					JSONObject info = ret.optJSONObject("info");
					// 推送别名和标签是否与上次取得的相同
					mSameAlias = info.optString("id").equals(mInfo.optString("id"));
					mSameTags = info.optString("tags").equals(mInfo.optString("tags"));
					// The new profile replaces the old one only after both comparisons have read
					// it.
					mInfo = info;
					mFetched = true;
				}
				// Posted on failure too, with the failing code, and the earlier profile is kept.
				callback(mRef, 2, result, 0);
			}
		});
		// Returns true once the task is started, before the call's result is known.
		return true;
	}
	public boolean CompareTags() { return mSameTags; }
	public boolean CompareAlias() { return mSameAlias; }
	public native  void  Clear();
	public native  boolean UpdatePushInfo(java.lang.String tag, java.lang.String alias);
	public native  boolean ClearTagsAlias();
	public native  java.lang.String GetJobnumber();
	public java.lang.String GetFullName() { return mInfo.optString("fullname"); }
	public java.lang.String GetSex() { return mInfo.optString("sex"); }
	public java.lang.String GetDep() { return mInfo.optString("dep"); }
	public java.lang.String GetPosition() { return mInfo.optString("position"); }
	public java.lang.String GetTags() { return mInfo.optString("tags"); }
	public java.lang.String GetHeadimage() { return mInfo.optString("headimage"); }
	public java.lang.String GetUid() { return mInfo.optString("id"); }
	public java.lang.String GetDetailUrl() { return mInfo.optString("detailurl"); }
	public java.lang.String GetRankUrl() { return mInfo.optString("rankurl"); }
	public native  int GetWrongQa();
	public native  int GetUndoExam();
	public native  boolean SetWrongQa(int value);
	public native  int GetStudyrecord();
	public native  void SetStudyrecord(int value);
	public native  int GetPositionCourseCount();
	public native  void SetPositionCourseCount(int value);
	public java.lang.String GetTitle() { return mInfo.optString("title"); }
	public native  int GetValue();
	public native  java.lang.String GetOrg();
	/**
	 * Gives 0 when the profile has no credit field.
	 */
	public int GetCredit() { return mInfo.optInt("credit"); }
	public native  int GetLevel();
	public native  int GetCurrentminvalue();
	public native  int GetNextvalue();
	public boolean isFetched() { return mFetched; }

}
