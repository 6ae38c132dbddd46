/*
 * Loads the answers to one question with action "qaanswers" through a CMRequest.CMList and mirrors
 * mList.items into TAnswerItem objects on the main thread. The listeners are given to the
 * constructor. mList's completion posts message 2 through a weak reference, and the handler
 * rebuilds mItems and calls OnUpdateDataFinish. Messages 3 and 5 are routed to the simple-result
 * and rating listeners.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMQuestionDetail {
	private static final String TAG = "CMQuestionDetail-Java";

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
				// A refresh rebuilds from 0; otherwise entries past the current size are appended,
				// so 10 shown and 15 loaded adds indices 10 to 14.
				int from = mItems.size();
				int to = GetItemCount();
				if (IsRefresh()) {
					mItems.clear();
					from = 0;
				}
				for (int i = from; i < to; i++) {
					TAnswerItem item = new TAnswerItem();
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
			case 3:
				if (m_pListener2 != null) {
					m_pListener2.OnRequestFinish(msg.arg1);
				}
				break;
			case 5:
				if (m_pListener3 != null) {
					m_pListener3.OnRating(msg.arg1, msg.arg2);
				}
				break;
			default:
				Log.e(TAG,
						"[ CMQuestionDetail handleMessage ] Unknown type: "
								+ msg.what);
				break;
			}
		}
	};

	protected int mNativeObj = 0;
	private int mJniData = 0;

	/**
	 * The listeners are stored before mList is created, so a completion never finds them unset.
	 */
	public CMQuestionDetail(IMCommon.IMUpdateDataListener pListener,
			IMCommon.IMSimpleResultListener pSimpleResultListener,
			IMCommon.IMRatingListener pRatingListener) {
		m_pListener1 = pListener;
		m_pListener2 = pSimpleResultListener;
		m_pListener3 = pRatingListener;
		nativeConstructor(new WeakReference<CMQuestionDetail>(this));
	}
	
	private CMRequest.CMList mList;

	private void nativeConstructor(final Object ref) {
		// Only the weak reference is captured, so mList cannot keep this object alive.
		mList = new CMRequest.CMList(result -> callback(ref, 2, result, 0));
	}

	private void nativeDestructor() {
		mList.Cancel();
	}

	/**
	 * Leaves mList and the listeners unset; the methods that read mList need the public
	 * constructor.
	 */
	@SuppressWarnings("unused")
	protected CMQuestionDetail(int nativeObj) {
	}

	@Override
	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	// 是否在更新或加载过程中
	public boolean IsRunning() { return mList.IsRunning(); }

	// 取消
	public void Cancel() { mList.Cancel(); }

	// 请求更多
	public boolean RequestMore() { return mList.RequestMore(); }

	// 是否是刷新类型
	public boolean IsRefresh() { return mList.refresh; }

	// 是否到末尾
	public boolean IsEnd() { return mList.end; }
	
	public native void SetRequestType(int nType);

	// 刷新
	public native boolean Refresh(TAnswerItem item);

	// 更新
	public native boolean Update(TAnswerItem item);
	
	public native int GetHasFlagAnswerItem(TAnswerItem item);
	
	/**
	 * Sends the question id under "questionid"; the result arrives as message 2.
	 */
	public boolean GetDetail(String questionId) { return mList.Request("qaanswers", "questionid", questionId); }

	public native boolean LikeAnswer(String questionId, String answerId);

	public native boolean SetBestAnswer(String answerId, String questionId);
	
	public native boolean HasAnswerFlag();

	private ArrayList<TAnswerItem> mItems = new ArrayList<TAnswerItem>();

	public int size() {
		return mItems.size();
	};

	public TAnswerItem get(int pos) {
		return mItems.get(pos);
	}

	private boolean GetItem(int nIndex, TAnswerItem item) {
		// The item shares the live object in mList.items rather than a copy.
		item.mData = mList.items.optJSONObject(nIndex);
		return item.mData != null;
	}

	private int GetItemCount() { return mList.items.length(); }

	// 回调用的
	private static void callback(Object ref, int type, int arg1, int arg2) {
		// If the owner was collected, this logs and drops the message.
		CMQuestionDetail pObj = (CMQuestionDetail) ((WeakReference<?>) ref).get();
		if (pObj == null) {
			Log.e(TAG, "CMQuestionDetail obj from callback is null");
			return;
		}

		pObj.mHandler.sendMessage(pObj.mHandler.obtainMessage(type, arg1, arg2, null));
	}

	// 更新或刷新用的
	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	protected IMCommon.IMSimpleResultListener m_pListener2 = null;
	protected IMCommon.IMRatingListener m_pListener3 = null;

}
