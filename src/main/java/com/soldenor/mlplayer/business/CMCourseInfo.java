/*
 * Loads a class and its coursewares through a CMRequest.CMList "course" request. The list's finish
 * posts message 2 through a weak reference to a main-thread Handler, which takes "class" from the
 * whole answer and wraps each item in a TCoursewareItem. size, get and GetClassItem read only
 * these copies, so they are empty until the first message 2.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A course (class) and its coursewares. mList holds what the server answered; mClass and mItems
 * are the main-thread copies, synced on message 2.
 */
public class CMCourseInfo {
	private static final String TAG = "CMCourseInfo-Java";

	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	protected IMCommon.IMRatingListener m_pListener2 = null;
	private final CMRequest.CMList mList;
	private JSONObject mClass = null;
	private ArrayList<TCoursewareItem> mItems = new ArrayList<TCoursewareItem>();

	// 2: 更新完成
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				mClass = mList.answer.optJSONObject("class");
				// Rebuilt in full on every answer, including ESuccessCache ones, which sync
				// without telling the listener.
				mItems.clear();
				for (int i = 0; i < mList.items.length(); i++) {
					TCoursewareItem item = new TCoursewareItem();
					item.mData = mList.items.optJSONObject(i);
					mItems.add(item);
				}
				if (msg.arg1 != IMCommon.TResult.ESuccessCache && m_pListener1 != null) {
					m_pListener1.OnUpdateDataFinish(msg.arg1);
				}
				break;
			default:
				Log.e(TAG, "[ CMCourseInfo handleMessage ] Unknown type: " + msg.what);
			}
		}
	};

	public CMCourseInfo() {
		final WeakReference<CMCourseInfo> ref = new WeakReference<CMCourseInfo>(this);
		mList = new CMRequest.CMList(new CMRequest.CMList.Listener() {
			@Override
			public void Finish(int result) {
				callback(ref, 2, result, 0);
			}
		});
	}

	private static void callback(Object ref, int what, int arg1, int arg2) {
		@SuppressWarnings("unchecked")
		CMCourseInfo pObj = ((WeakReference<CMCourseInfo>) ref).get();
		if (pObj == null) {
			Log.e(TAG, "CMCourseInfo obj from callback is null");
			return;
		}
		pObj.mHandler.sendMessage(pObj.mHandler.obtainMessage(what, arg1, arg2, null));
	}

	public void SetListener(IMCommon.IMUpdateDataListener pUpdateDataListener, IMCommon.IMRatingListener pRatingListener) {
		m_pListener1 = pUpdateDataListener;
		m_pListener2 = pRatingListener;
	}

	public void SetRequestType(int nType) {
		mList.requestType = nType;
	}

	public boolean RequestCourseAndClass(String sClassID) {
		return mList.Request("course", "id", sClassID);
	}

	public boolean GetClassItem(TClassItem item) {
		if (mClass == null) {
			return false;
		}
		item.mData = mClass;
		return true;
	}

	public int size() {
		return mItems.size();
	}

	public TCoursewareItem get(int nIndex) {
		return mItems.get(nIndex);
	}

	/** The last courseware the user has learned, or -1. */
	public int GetCurrentCoursewareIndex() {
		// Scans from the end so the highest learned index wins: learned entries at 0 and 2 of 5
		// give 2.
		for (int i = mItems.size() - 1; i >= 0; i--) {
			if (mItems.get(i).GetIsLearned()) {
				return i;
			}
		}
		return -1;
	}

	/** Marks a courseware (1: to download) in its item as "coursewareflag". */
	public boolean SetCoursewareFlag(int nIndex, int nFlag) {
		// Writes into the item's data object, which CMCourseDownload.Append reads when it picks
		// the coursewares flagged 1.
		return CMRequest.Put(mItems.get(nIndex).mData, "coursewareflag", nFlag);
	}
}
