/*
 * Question-and-answer list built on a CMRequest.CMList: each request method sends action "qalist"
 * with key/value pairs, and mList's completion forwards the result code through a weak reference
 * to a main-looper Handler as message 2. The handler rebuilds mItems from mList.items and calls
 * m_pListener1; messages 3 and 5 go to the simple-result and rating listeners. A message that
 * arrives while its listener is null is dropped.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMQAList {
	private static final String TAG = "CMQAList-Java";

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
				// On a refresh the list is rebuilt from 0. Otherwise only new entries are
				// appended: with 20 items shown and 40 in mList.items, indices 20 to 39 are added.
				int from = mItems.size();
				int to = GetItemCount();
				if (IsRefresh()) {
					mItems.clear();
					from = 0;
				}
				for (int i = from; i < to; i++) {
					TQAItem item = new TQAItem();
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
			// Message 3 carries a result code in arg1 for the simple-result listener; message 5
			// passes both args to the rating listener.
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
						"[ CMQAList handleMessage ] Unknown type: "
								+ msg.what);
				break;
			}
		}
	};

	protected int mNativeObj = 0;
	private int mJniData = 0;

	private CMRequest.CMList mList;

	private void nativeConstructor(final Object ref) {
		// The lambda captures only the weak reference, so mList does not keep this list alive.
		mList = new CMRequest.CMList(result -> callback(ref, 2, result, 0));
	}

	private void nativeDestructor() {
		// Called from finalize, so a request still in flight is cancelled when the list is
		// collected.
		mList.Cancel();
	}

	public CMQAList() {
		nativeConstructor(new WeakReference<CMQAList>(this));
	}

	@SuppressWarnings("unused")
	protected CMQAList(int nativeObj) {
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

	// 设置请求类型
	public native void SetRequestType(int nType);

	// 刷新
	public native boolean Refresh(TQAItem item);

	// 更新
	public native boolean Update(TQAItem item);

	/**
	 * Arguments after the action come in name/value pairs; here "kind" is "mine".
	 */
	public boolean GetMyQuestion() { return mList.Request("qalist", "kind", "mine"); }
	
	public native boolean GetAllQAByCategoryId(String categoryId);

	/**
	 * Two pairs: kind "id" and the question id under "id".
	 */
	public boolean GetQuestionbyId(String questionId) { return mList.Request("qalist", "kind", "id", "id", questionId); }

	public native boolean GetMyAnswer();

	public boolean GetHot() { return mList.Request("qalist", "kind", "hot"); }

	public boolean GetNew() { return mList.Request("qalist", "kind", "new"); }

	public native boolean Search(String keyword, String categoryId,
			String order);

	/**
	 * Two pairs: kind "category" and the id under "categoryid".
	 */
	public boolean GetByCategory(String categoryId) { return mList.Request("qalist", "kind", "category", "categoryid", categoryId); }

	public native boolean GetMyAttention();

	public native boolean NewQuestion(String title, int point, int anonymous,
			String content);
	
	public native boolean AttentionQuestion(String questionId);
	
	public native boolean AnswerQuestion(String questionId,int anonymous,String comment);

	private ArrayList<TQAItem> mItems = new ArrayList<TQAItem>();

	public int size() {
		return mItems.size();
	};

	public TQAItem get(int pos) {
		return mItems.get(pos);
	}

	private boolean GetItem(int nIndex, TQAItem item) {
		// Shares the JSON object held in mList.items, so changes to an item's data show up in the
		// list's store.
		item.mData = mList.items.optJSONObject(nIndex);
		return item.mData != null;
	}

	private int GetItemCount() { return mList.items.length(); }

	// 设置监听器
	public void nativeSetListener(Object pListener,
			Object pSimpleResultListener, Object pRatingListener) { } // kept in m_pListener1..3

	/**
	 * Listeners are stored in the fields that the handler reads; nativeSetListener only receives
	 * them.
	 */
	public void SetListener(IMCommon.IMUpdateDataListener pListener,
			IMCommon.IMSimpleResultListener pSimpleResultListener,
			IMCommon.IMRatingListener pRatingListener) {
		m_pListener1 = pListener;
		m_pListener2 = pSimpleResultListener;
		m_pListener3 = pRatingListener;
		nativeSetListener(pListener, pSimpleResultListener, pRatingListener);
	}

	// 回调用的
	private static void callback(Object ref, int type, int arg1, int arg2) {
		// Logs the collected-owner case and drops the message.
		CMQAList pObj = (CMQAList) ((WeakReference<?>) ref).get();
		if (pObj == null) {
			Log.e(TAG, "CMQAList obj from callback is null");
			return;
		}

		pObj.mHandler.sendMessage(pObj.mHandler.obtainMessage(type, arg1, arg2, null));
	}

	// 更新或刷新用的
	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	protected IMCommon.IMSimpleResultListener m_pListener2 = null;
	protected IMCommon.IMRatingListener m_pListener3 = null;
}
