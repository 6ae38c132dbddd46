/*
 * Keeps the paged list of trainings open for application, wrapping each JSON item in a
 * TTrainApplyItem, and sends apply or withdraw actions for single items. Pages come from a
 * CMRequest.CMList whose finish on a pool thread is forwarded as message 2 through a weak
 * reference to the main-thread handler. Apply and CancelApply run on the pool and post message 3.
 * The two kinds go to separate listeners, and neither action reloads the list, so the list shows
 * the new state only after another GetList.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The trainings open for application with the user's state, paged; Apply and CancelApply send the
 * user's application or take it back. List finishes (what 2) reach the update listener, the
 * results of Apply and CancelApply (what 3) the simple-result listener, both on the main thread.
 */
public class CMTrainApplyList {
	private static final String TAG = "CMTrainApplyList-Java";

	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	protected IMCommon.IMSimpleResultListener m_pListener2 = null;
	private Object mRef;
	private CMRequest.CMList mList;
	private ArrayList<TTrainApplyItem> mItems = new ArrayList<TTrainApplyItem>();

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 3) {
				if (m_pListener2 != null) {
					m_pListener2.OnRequestFinish(msg.arg1);
				}
			} else if (msg.what == 2) {
				// A first page rebuilds every wrapper, since the list's items were replaced.
				if (mList.refresh) {
					mItems.clear();
				}
				// Only entries past those already wrapped are added: 20 wrapped and 40 in the list
				// adds indexes 20 to 39.
				for (int i = mItems.size(); i < mList.items.length(); i++) {
					TTrainApplyItem item = new TTrainApplyItem();
					item.mData = mList.items.optJSONObject(i);
					mItems.add(item);
				}
				if (m_pListener1 != null) {
					m_pListener1.OnUpdateDataFinish(msg.arg1);
				}
			}
		}
	};

	public CMTrainApplyList(IMCommon.IMUpdateDataListener pListener, IMCommon.IMSimpleResultListener pResultListener) {
		m_pListener1 = pListener;
		m_pListener2 = pResultListener;
		// One weak reference serves both the list finish and Send, so neither kind of pending work
		// keeps this object alive.
		final Object ref = mRef = new WeakReference<CMTrainApplyList>(this);
		mList = new CMRequest.CMList(new CMRequest.CMList.Listener() {
			@Override
			public void Finish(int result) {
				callback(ref, 2, result, 0);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static void callback(Object ref, int what, int arg1, int arg2) {
		CMTrainApplyList pObj = ((WeakReference<CMTrainApplyList>) ref).get();
		if (pObj == null) {
			Log.e(TAG, "CMTrainApplyList obj from callback is null");
		} else {
			pObj.mHandler.sendMessage(pObj.mHandler.obtainMessage(what, arg1, arg2, null));
		}
	}

	public boolean GetList() {
		return mList.Request("trainapplies");
	}

	public boolean Apply(TTrainApplyItem item) {
		return Send("trainapply", "id", item.GetID());
	}

	public boolean CancelApply(TTrainApplyItem item) {
		return Send("traincancel", "id", item.GetID());
	}

	// 结果 (what 3) 交给 m_pListener2
	private boolean Send(final String action, final Object... params) {
		CMRequest.Run(new Runnable() {
			@Override
			public void run() {
				// A missing result reads as 0. Cancel does not reach this task; it stops only list
				// paging.
				callback(mRef, 3, CMRequest.Call(action, params).optInt("result"), 0);
			}
		});
		// Always true; the outcome arrives only as message 3.
		return true;
	}

	public boolean RequestMore() {
		// Returns false before any GetList or once the last page is reached.
		return mList.RequestMore();
	}

	public boolean IsEnd() {
		return mList.end;
	}

	public void Cancel() {
		mList.Cancel();
	}

	public int size() {
		return mItems.size();
	}

	public TTrainApplyItem get(int nIndex) {
		return mItems.get(nIndex);
	}
}
