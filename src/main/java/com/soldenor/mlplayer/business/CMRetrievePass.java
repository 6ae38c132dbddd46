/*
 * Runs the "retrievepass" action for an account on a pool thread and posts the result code to the
 * main thread as message 3, through a weak reference. The server's message is stored only on
 * success and before the post, so getPMsg called from the listener already holds it. After a
 * failure getPMsg keeps its earlier value, which is empty at first.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Asks for a forgotten password, before login, by account. The result reaches the listener
 * through message 3 on the main thread; on success getPMsg gives the server's message (a link
 * the user can open).
 */
public class CMRetrievePass {
	private static final String TAG = "CMRetrievePass-Java";

	protected IMCommon.IMSimpleResultListener m_pListener1 = null;
	private Object mRef;
	private String mMsg = "";

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (msg.what == 3 && m_pListener1 != null) {
				m_pListener1.OnRequestFinish(msg.arg1);
			}
		}
	};

	public CMRetrievePass(IMCommon.IMSimpleResultListener pListener) {
		m_pListener1 = pListener;
		mRef = new WeakReference<CMRetrievePass>(this);
	}

	private static void callback(Object obj_ref, int what, int arg1, int arg2) {
		@SuppressWarnings("unchecked")
		CMRetrievePass pObj = ((WeakReference<CMRetrievePass>) obj_ref).get();
		if (pObj == null) {
			Log.e(TAG, "CMRetrievePass obj from callback is null");
		} else {
			pObj.mHandler.sendMessage(pObj.mHandler.obtainMessage(what, arg1, arg2, null));
		}
	}

	public boolean Commit(final String sAccount) {
		CMRequest.Run(new Runnable() {
			@Override
			public void run() {
				JSONObject ret = CMRequest.Call("retrievepass", "account", sAccount);
				// A missing result field reads as 0.
				int result = ret.optInt("result");
				if (result == IMCommon.TResult.ESuccess) {
					mMsg = ret.optString("msg");
				}
				callback(mRef, 3, result, 0);
			}
		});
		// Always true; the outcome arrives only through the listener.
		return true;
	}

	public String getPMsg() {
		return mMsg;
	}
}
