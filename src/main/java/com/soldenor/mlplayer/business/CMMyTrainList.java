/*
 * Keeps the paged list of trainings the user belongs to and wraps each JSON item of a
 * CMRequest.CMList in a TMyTrainItem. GetList starts again from the first page and RequestMore
 * adds the next one. The list's Finish runs on a pool thread, so it goes through a weak reference
 * to the main-thread handler. The handler brings mItems level with the list's items and only then
 * tells the listener, so size and get are meant to be read on the main thread after a finish.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The trainings the user is a member of, paged. The finish (what 2) reaches the listener on the
 * main thread.
 */
public class CMMyTrainList {
	private static final String TAG = "CMMyTrainList-Java";

	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	private CMRequest.CMList mList;
	private ArrayList<TMyTrainItem> mItems = new ArrayList<TMyTrainItem>();

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				// A first page rebuilds every wrapper, because the list's items were replaced and
				// not appended to.
				if (mList.refresh) {
					mItems.clear();
				}
				// Only entries past those already wrapped are added: with 20 wrapped and 40 in the
				// list, indexes 20 to 39 get new wrappers.
				for (int i = mItems.size(); i < mList.items.length(); i++) {
					TMyTrainItem item = new TMyTrainItem();
					item.mData = mList.items.optJSONObject(i);
					mItems.add(item);
				}
				if (m_pListener1 != null) {
					m_pListener1.OnUpdateDataFinish(msg.arg1);
				}
			}
		}
	};

	public CMMyTrainList(IMCommon.IMUpdateDataListener pListener) {
		m_pListener1 = pListener;
		// The reference is weak so a pending request does not keep this object alive; once it is
		// collected, callback logs and drops the result.
		final Object ref = new WeakReference<CMMyTrainList>(this);
		mList = new CMRequest.CMList(new CMRequest.CMList.Listener() {
			@Override
			public void Finish(int result) {
				callback(ref, 2, result, 0);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static void callback(Object ref, int what, int arg1, int arg2) {
		CMMyTrainList pObj = ((WeakReference<CMMyTrainList>) ref).get();
		if (pObj == null) {
			Log.e(TAG, "CMMyTrainList obj from callback is null");
		} else {
			pObj.mHandler.sendMessage(pObj.mHandler.obtainMessage(what, arg1, arg2, null));
		}
	}

	public boolean GetList() {
		return mList.Request("mytrains");
	}

	public boolean RequestMore() {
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

	public TMyTrainItem get(int nIndex) {
		return mItems.get(nIndex);
	}
}
