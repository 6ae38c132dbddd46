/*
 * Fetches the advert list on a background task and hands the items to the main thread through
 * mHandler, which stores them and then calls the listener with the result code.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.Future;

/**
 * The splash advert, asked for before login.
 */
public class CMAdvert {
	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	private JSONArray mItems = new JSONArray();
	private Future<?> mTask;

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// A reply without items keeps the previous list, so get never reads a null list.
			if (msg.obj != null) {
				mItems = (JSONArray) msg.obj;
			}
			if (m_pListener1 != null) {
				m_pListener1.OnUpdateDataFinish(msg.arg1);
			}
		}
	};

	public CMAdvert() {
	}

	public void SetListener(IMCommon.IMUpdateDataListener pListener) {
		m_pListener1 = pListener;
	}

	public boolean UpdateData() {
		mTask = CMRequest.Run(new Runnable() {
			@Override
			public void run() {
				JSONObject ret = CMRequest.Call("adverts");
				int result = ret.optInt("result");
				// A cancelled task sends nothing, so the listener is not called after Cancel.
				if (!Thread.currentThread().isInterrupted()) {
					mHandler.sendMessage(mHandler.obtainMessage(2, result, 0, ret.optJSONArray("items")));
				}
			}
		});
		return true;
	}

	/** null when there is no such advert */
	public TAdvertItem get(int nIndex) {
		if (nIndex >= mItems.length()) {
			return null;
		}
		TAdvertItem item = new TAdvertItem();
		// The item wraps the stored JSON object itself, not a copy.
		item.mData = mItems.optJSONObject(nIndex);
		return item;
	}

	public void Cancel() {
		if (mTask != null) {
			mTask.cancel(true);
		}
	}
}
