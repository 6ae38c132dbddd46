/*
 * Survey list: GetList, GetTrainSurveyList and GetSurveyById send action "surveys" through a
 * CMRequest.CMList, optionally with one filter pair. mList's completion forwards the result
 * through a weak reference to a main-looper Handler as message 2. The handler rebuilds mItems from
 * mList.items and notifies the listener given to the constructor.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMSurveyList {
	private static final String TAG = "CMSurveyList-Java";

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 进度更新
				if (m_pListener1 != null) {
					m_pListener1.OnUpdateDataProgress(msg.arg1);
				}
				break;
			case 2:// 数据更新完成，同步列表
			{
				// A refresh rebuilds from 0; otherwise new entries are appended, so 10 shown and
				// 25 loaded adds indices 10 to 24.
				int from = mItems.size();
				int to = GetItemCount();
				if (IsRefresh()) {
					mItems.clear();
					from = 0;
				}
				for (int i = from; i < to; i++) {
					TSurveyListItem item = new TSurveyListItem();
					if (GetItem(i, item)) {
						mItems.add(item);
					}
				}
				// ESuccessCache still syncs the list but does not notify the listener.
				if (msg.arg1 != IMCommon.TResult.ESuccessCache && m_pListener1 != null) {
					m_pListener1.OnUpdateDataFinish(msg.arg1);
				}
				break;
			}
			default:
				Log.e(TAG, "[ CMSurveyList handleMessage ] Unknown type: "
						+ msg.what);
				break;
			}
		}
	};

	protected int mNativeObj = 0;
	private int mJniData = 0;
	// 更新或刷新用的
	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	/**
	 * Created only by nativeConstructor, so it stays null when the int constructor is used.
	 */
	private CMRequest.CMList mList;
	private void nativeConstructor(final Object ref) {
		// The listener holds only the weak reference, so mList does not keep the survey list
		// alive.
		mList = new CMRequest.CMList(new CMRequest.CMList.Listener() {
			@Override
			public void Finish(int result) {
				callback(ref, 2, result, 0);
			}
		});
	}
	private void nativeDestructor() { mList.Cancel(); }
	public CMSurveyList(IMCommon.IMUpdateDataListener pListener) {
		// The listener is set before mList exists, so it is present for any completion.
		m_pListener1 = pListener;

		nativeConstructor(new WeakReference<CMSurveyList>(this));
	}
	@SuppressWarnings("unused")
	protected CMSurveyList(int nativeObj) {
	}

	@Override
	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	// 是否在更新或加载过程中
	public native boolean IsRunning();

	// 取消
	public native void Cancel();

	// 请求更多
	public native boolean RequestMore();

	// 是否是刷新类型
	public boolean IsRefresh() { return mList.refresh; }

	// 是否到末尾
	public native boolean IsEnd();

	// 设置请求类型
	public native void SetRequestType(int nType);

	// 刷新
	public native boolean Refresh(TSurveyListItem item);

	// 更新
	public native boolean Update(TSurveyListItem item);


	/**
	 * No filter pair, so the request asks for the whole list.
	 */
	public boolean GetList() { return mList.Request("surveys"); }
	
	/**
	 * One pair: the train id under "train".
	 */
	public boolean GetTrainSurveyList(String trainId) { return mList.Request("surveys", "train", trainId); }
	
	public boolean GetSurveyById(String surveyId) { return mList.Request("surveys", "id", surveyId); }

	private ArrayList<TSurveyListItem> mItems = new ArrayList<TSurveyListItem>();

	public int size() {
		return mItems.size();
	};

	public TSurveyListItem get(int pos) {
		return mItems.get(pos);
	}

	private boolean GetItem(int nIndex, TSurveyListItem item) {
		// The item shares the live object in mList.items rather than a copy.
		item.mData = mList.items.optJSONObject(nIndex);
		return item.mData != null;
	}

	private int GetItemCount() { return mList.items.length(); }

	// 回调用的
	private static void callback(Object ref, int type, int arg1, int arg2) {
		// If the owner was collected, this logs and drops the message.
		CMSurveyList pObj = (CMSurveyList) ((WeakReference<?>) ref).get();
		if (pObj == null) {
			Log.e(TAG, "CMSurveyList obj from callback is null");
			return;
		}

		pObj.mHandler.sendMessage(pObj.mHandler.obtainMessage(type, arg1, arg2, null));
	}

}
