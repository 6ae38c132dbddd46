/*
 * Keeps the paged list of sign-ins for the user's trainings, wrapping each JSON item in a
 * TTrainSignInItem, and sends one sign-in with a code for a chosen item. Pages come from a
 * CMRequest.CMList; its finish on a pool thread is forwarded as message 2 through a weak reference
 * to the main-thread handler. SignIn runs on the pool and posts message 3. The two kinds go to
 * separate listeners, and a sign-in does not reload the list.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The sign-ins of the user's trainings, paged; SignIn signs in to one with the code read from its
 * QR code. List finishes (what 2) reach the update listener, the result of SignIn (what 3) the
 * simple-result listener, both on the main thread.
 */
public class CMTrainSignInList {
	private static final String TAG = "CMTrainSignInList-Java";

	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	protected IMCommon.IMSimpleResultListener m_pListener2 = null;
	private Object mRef;
	private CMRequest.CMList mList;
	private ArrayList<TTrainSignInItem> mItems = new ArrayList<TTrainSignInItem>();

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
					TTrainSignInItem item = new TTrainSignInItem();
					item.mData = mList.items.optJSONObject(i);
					mItems.add(item);
				}
				if (m_pListener1 != null) {
					m_pListener1.OnUpdateDataFinish(msg.arg1);
				}
			}
		}
	};

	public CMTrainSignInList(IMCommon.IMUpdateDataListener pListener, IMCommon.IMSimpleResultListener pResultListener) {
		m_pListener1 = pListener;
		m_pListener2 = pResultListener;
		// One weak reference serves both the list finish and Send, so no pending work keeps this
		// object alive.
		final Object ref = mRef = new WeakReference<CMTrainSignInList>(this);
		mList = new CMRequest.CMList(new CMRequest.CMList.Listener() {
			@Override
			public void Finish(int result) {
				callback(ref, 2, result, 0);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static void callback(Object ref, int what, int arg1, int arg2) {
		CMTrainSignInList pObj = ((WeakReference<CMTrainSignInList>) ref).get();
		if (pObj == null) {
			Log.e(TAG, "CMTrainSignInList obj from callback is null");
		} else {
			pObj.mHandler.sendMessage(pObj.mHandler.obtainMessage(what, arg1, arg2, null));
		}
	}

	public boolean GetList() {
		return mList.Request("trainsignins");
	}

	public boolean SignIn(TTrainSignInItem item, String sCode) {
		// Sends the id and the code as two pairs: id 12 and code "ab" go out as "&id=12&code=ab".
		return Send("trainsignin", "id", item.GetID(), "code", sCode);
	}

	// 结果 (what 3) 交给 m_pListener2
	private boolean Send(final String action, final Object... params) {
		CMRequest.Run(new Runnable() {
			@Override
			public void run() {
				// A missing result reads as 0. Cancel does not reach this task.
				callback(mRef, 3, CMRequest.Call(action, params).optInt("result"), 0);
			}
		});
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

	public TTrainSignInItem get(int nIndex) {
		return mItems.get(nIndex);
	}
}
