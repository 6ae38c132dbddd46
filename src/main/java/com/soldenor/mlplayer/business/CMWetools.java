/*
 * Fetches the tools app offer through the "wetool" action on a pool thread and posts the code,
 * with the reply, to the main thread as message 2 through a weak reference. The handler stores the
 * reply only when one came along, which happens only on success. After a failure the getters
 * therefore keep the last good values, and they return empty strings before any success.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * What the server offers of the tools app: its download address, version and size (in MB). The
 * result reaches the listener through message 2 on the main thread.
 */
public class CMWetools {
	private static final String TAG = "CMWetools-Java";

	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	private Object mRef;
	private JSONObject mData = new JSONObject();

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (m_pListener1 == null) {
				return;
			}
			if (msg.what == 2) {
				// Without a listener the handler returns before this point, so the reply is not
				// stored either.
				if (msg.obj != null) {
					mData = (JSONObject) msg.obj;
				}
				m_pListener1.OnUpdateDataFinish(msg.arg1);
			}
		}
	};

	public CMWetools(IMCommon.IMUpdateDataListener pListener) {
		m_pListener1 = pListener;
		mRef = new WeakReference<CMWetools>(this);
	}

	private static void callback(Object obj_ref, int what, int arg1, int arg2, Object obj) {
		@SuppressWarnings("unchecked")
		CMWetools pObj = ((WeakReference<CMWetools>) obj_ref).get();
		if (pObj == null) {
			Log.e(TAG, "CMWetools obj from callback is null");
		} else {
			pObj.mHandler.sendMessage(pObj.mHandler.obtainMessage(what, arg1, arg2, obj));
		}
	}

	public boolean GetWetool() {
		CMRequest.Run(new Runnable() {
			@Override
			public void run() {
				JSONObject ret = CMRequest.Call("wetool");
				int result = ret.optInt("result");
				// The reply rides as the message object only on success.
				callback(mRef, 2, result, 0, result == IMCommon.TResult.ESuccess ? ret : null);
			}
		});
		return true;
	}

	public String GetWeUrl() {
		return mData.optString("url");
	}

	public String GetWeversion() {
		return mData.optString("version");
	}

	public String GetWesize() {
		// optString turns a numeric field into text, so a size of 12 reads as "12".
		return mData.optString("size");
	}
}
