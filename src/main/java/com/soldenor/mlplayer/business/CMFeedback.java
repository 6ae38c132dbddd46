/*
 * Sends feedback on a CMRequest.Run thread and hands the result to the listener on the main thread
 * through a weak-referenced callback and a Handler; messages other than 3 are ignored.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Sends the user's feedback. The result reaches the listener through message 3 on the main
 * thread.
 */
public class CMFeedback {
	private static final String TAG = "CMFeedback-Java";

	protected IMCommon.IMSimpleResultListener m_pListener1 = null;
	private Object mRef;

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (msg.what == 3 && m_pListener1 != null) {
				m_pListener1.OnRequestFinish(msg.arg1);
			}
		}
	};

	public CMFeedback(IMCommon.IMSimpleResultListener pListener) {
		m_pListener1 = pListener;
		mRef = new WeakReference<CMFeedback>(this);
	}

	private static void callback(Object obj_ref, int what, int arg1, int arg2) {
		@SuppressWarnings("unchecked")
		CMFeedback pObj = ((WeakReference<CMFeedback>) obj_ref).get();
		if (pObj == null) {
			Log.e(TAG, "CMFeedback obj from callback is null");
		} else {
			pObj.mHandler.sendMessage(pObj.mHandler.obtainMessage(what, arg1, arg2, null));
		}
	}

	// 意见反馈: 内容和联系方式
	public boolean CommitFeedback(final String sContent, final String sContact) {
		CMRequest.Run(new Runnable() {
			@Override
			public void run() {
				// A missing "result" is read as 0 here, not as EUnknownError.
				int result = CMRequest.Call("feedback", "content", sContent, "contact", sContact).optInt("result");
				callback(mRef, 3, result, 0);
			}
		});
		// Always true: the request is only started, and its outcome arrives later through
		// OnRequestFinish.
		return true;
	}
}
