/*
 * Keeps one shared set of pending counts. GetUnDone calls the "undone" action on a pool thread and
 * posts the reply to the main thread. There each of the three counts is written into its category
 * item, and then the listener is told. A failed call leaves the previous counts and category
 * numbers as they were but still passes its code to the listener.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONObject;

/**
 * Counts of pending surveys, exams and sign-ins, written into the category items that show them.
 */
public class CMUnDone {
	private static CMUnDone gCMUnDone = null;
	/**
	 * The keys read from the reply; a key that is missing writes 0.
	 */
	private static final String[] TYPES = { "survey", "exam", "train_signin" };

	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	private JSONObject mCounts = new JSONObject();

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				mCounts = (JSONObject) msg.obj;
				for (String type : TYPES) {
					CMCategory.GetInstance().SetItemcount(type, mCounts.optInt(type));
				}
			}
			if (m_pListener1 != null) {
				m_pListener1.OnUpdateDataFinish(msg.arg1);
			}
		}
	};

	public static CMUnDone GetInstance() {
		if (gCMUnDone == null) {
			gCMUnDone = new CMUnDone();
		}
		return gCMUnDone;
	}

	public void SetListener(IMCommon.IMUpdateDataListener pListener) {
		m_pListener1 = pListener;
	}

	public int size() {
		// The number of fields in the last successful reply, not a sum of the counts.
		return mCounts.length();
	}

	public boolean GetUnDone() {
		CMRequest.Run(new Runnable() {
			@Override
			public void run() {
				JSONObject ret = CMRequest.Call("undone");
				int result = ret.optInt("result");
				// "result" is removed so that mCounts holds only count fields.
				ret.remove("result");
				// The reply goes along only on success, which is how the handler tells whether to
				// overwrite the counts.
				mHandler.sendMessage(mHandler.obtainMessage(2, result, 0, result == IMCommon.TResult.ESuccess ? ret : null));
			}
		});
		return true;
	}
}
