/*
 * Sends the old and new password to the "resetpassword" action on a pool thread and hands the
 * result code back to the main thread as message 3. The worker reaches this object only through a
 * weak reference, so a collected object drops the result with a log line. On success the new
 * password is saved in the settings before the listener hears of it.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Changes the logged-in user's password. The result reaches the listener through message 3 on
 * the main thread; on success the saved password becomes the new one.
 */
public class CMResetPassword {
	private static final String TAG = "CMResetPassword-Java";

	protected IMCommon.IMSimpleResultListener m_pListener1 = null;
	private Object mRef;

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (msg.what == 3 && m_pListener1 != null) {
				m_pListener1.OnRequestFinish(msg.arg1);
			}
		}
	};

	public CMResetPassword(IMCommon.IMSimpleResultListener pListener) {
		m_pListener1 = pListener;
		mRef = new WeakReference<CMResetPassword>(this);
	}

	private static void callback(Object obj_ref, int what, int arg1, int arg2) {
		@SuppressWarnings("unchecked")
		CMResetPassword pObj = ((WeakReference<CMResetPassword>) obj_ref).get();
		if (pObj == null) {
			Log.e(TAG, "CMResetPassword obj from callback is null");
		} else {
			pObj.mHandler.sendMessage(pObj.mHandler.obtainMessage(what, arg1, arg2, null));
		}
	}

	public boolean Commit(final String sOldPass, final String sNewPass) {
		CMRequest.Run(new Runnable() {
			@Override
			public void run() {
				// optInt without a default reads a missing result as 0.
				int result = CMRequest.Call("resetpassword", "old", sOldPass, "new", sNewPass).optInt("result");
				if (result == IMCommon.TResult.ESuccess) {
					// 离线登录比较的是保存的密码
					CMSettings.GetInstance().SetUserPass(sNewPass);
					CMSettings.GetInstance().Save();
				}
				// Posted after the settings are saved, so the listener sees the stored password
				// already updated.
				callback(mRef, 3, result, 0);
			}
		});
		// Always true; the outcome arrives only through the listener.
		return true;
	}
}
