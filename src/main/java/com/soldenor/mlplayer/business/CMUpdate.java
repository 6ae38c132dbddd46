/*
 * Asks the "update" action for a package URL, then downloads it on the same pool thread into the
 * app's update folder under the file name from the URL. Percents go out as message 1 as they grow
 * and the final code as message 2, both through a weak reference to the main-thread handler.
 * Update cancels any running task first, and a cancelled task posts no final message. GetPathName
 * names the file written by the last download that returned.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.soldenor.mlplayer.utils.FileUtils;

import org.json.JSONObject;

import java.io.File;
import java.net.URL;
import java.lang.ref.WeakReference;
import java.util.concurrent.Future;

/**
 * Downloads the app's update package that the server names into the update folder. The listener
 * hears the percent through message 1 and the result through message 2, on the main thread;
 * GetPathName then names the file.
 */
public class CMUpdate {
	private static final String TAG = "CMUpdate-Java";

	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	private Object mRef;
	private Future<?> mTask;
	private String mPathName = "";

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (m_pListener1 == null) {
				return;
			}
			if (msg.what == 1) {
				m_pListener1.OnUpdateDataProgress(msg.arg1);
			} else if (msg.what == 2) {
				m_pListener1.OnUpdateDataFinish(msg.arg1);
			}
		}
	};

	public CMUpdate(IMCommon.IMUpdateDataListener pListener) {
		m_pListener1 = pListener;
		mRef = new WeakReference<CMUpdate>(this);
	}

	private static void callback(Object obj_ref, int what, int arg1, int arg2) {
		@SuppressWarnings("unchecked")
		CMUpdate pObj = ((WeakReference<CMUpdate>) obj_ref).get();
		if (pObj == null) {
			Log.e(TAG, "CMUpdate obj from callback is null");
		} else {
			pObj.mHandler.sendMessage(pObj.mHandler.obtainMessage(what, arg1, arg2, null));
		}
	}

	public boolean Update() {
		// Stops the previous task so that two downloads never write at once.
		Cancel();
		mTask = CMRequest.Run(new Runnable() {
			@Override
			public void run() {
				JSONObject ret = CMRequest.Call("update");
				int result = ret.optInt("result");
				if (result == IMCommon.TResult.ESuccess) {
					// A failed lookup skips the download and reports the server's code.
					result = Download(ret.optString("url"));
				}
				// An interrupted Fetch returns normally, so Download still answers success. This
				// check is what keeps a cancelled task from posting a finish.
				if (!Thread.currentThread().isInterrupted()) {
					callback(mRef, 2, result, 0);
				}
			}
		});
		return true;
	}

	// 下载升级包, 每多一个百分点报一次进度
	private int Download(String sUrl) {
		try {
			File dir = new File(FileUtils.getAppUpdateDir());
			// The result of mkdirs is not checked; a folder that could not be made shows up as an
			// error when the file is opened.
			dir.mkdirs();
			// Only the last path segment is used and the query is ignored: a path of /pkg/app.apk
			// gives app.apk. An existing file of that name is overwritten.
			File file = new File(dir, new File(new URL(sUrl).getPath()).getName());
			CMRequest.Fetch(sUrl, file, new CMRequest.Progress() {
				@Override
				public void Percent(int nPercent) {
					callback(mRef, 1, nPercent, 0);
				}
			});
			// Set only after Fetch returns; a download that throws leaves the earlier name.
			mPathName = file.getPath();
			return IMCommon.TResult.ESuccess;
		} catch (java.net.SocketTimeoutException e) {
			// Connect or read timeouts both end here.
			return IMCommon.TResult.ENetTimeout;
		} catch (Exception e) {
			return IMCommon.TResult.ENetDisconnect;
		}
	}

	public String GetPathName() {
		return mPathName;
	}

	public void Cancel() {
		if (mTask != null) {
			mTask.cancel(true);
		}
	}
}
