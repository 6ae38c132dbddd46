/*
 * Singleton upload queue: Append hands each file to a single-thread executor, so uploads run one
 * at a time in call order. Upload reads the whole file into memory and posts it with the session
 * id, type and name in the query. The answer is taken to the main thread, where a success stores
 * url and thumb_url, and the file's own listener, else the queue's, gets the result.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The upload queue: files go up one after another (the body of a POST to the server's "upload"
 * action). When one is up, GetUrl and GetThumb_url give its picture's URL and thumbnail, and its
 * own listener is told, or else the queue's.
 */
public class CMFileUpload {
	private static CMFileUpload gCMFileUpload = null;

	private final ExecutorService mQueue = Executors.newSingleThreadExecutor();
	private IMCommon.IMSimpleResultListener m_pListener1 = null;
	/**
	 * Only the latest successful upload is kept; a failure leaves the previous URLs in place.
	 */
	private String mUrl = "";
	private String mThumbUrl = "";
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized CMFileUpload GetInstance() {
		if (gCMFileUpload == null) {
			gCMFileUpload = new CMFileUpload();
		}
		return gCMFileUpload;
	}

	public void SetListener(IMCommon.IMSimpleResultListener pListener) {
		m_pListener1 = pListener;
	}

	public boolean Append(final CMFileInfo info) {
		if (info.mPath == null) {
			return false;
		}
		mQueue.execute(new Runnable() {
			@Override
			public void run() {
				final JSONObject ret = Upload(info);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						int result = ret.optInt("result", IMCommon.TResult.EUnknownError);
						if (result == IMCommon.TResult.ESuccess) {
							mUrl = ret.optString("url");
							mThumbUrl = ret.optString("thumb_url");
						}
						// The file's own listener takes precedence, so the queue's listener hears
						// only about files without one.
						IMCommon.IMSimpleResultListener listener = info.m_pListener1 != null ? info.m_pListener1 : m_pListener1;
						if (listener != null) {
							listener.OnRequestFinish(result);
						}
					}
				});
			}
		});
		return true;
	}

	public String GetUrl() {
		return mUrl;
	}

	public String GetThumb_url() {
		return mThumbUrl;
	}

	private static JSONObject Upload(CMFileInfo info) {
		try {
			File file = new File(info.mPath);
			byte[] data = CMRequest.Read(new FileInputStream(file));
			String query = "?sid=" + URLEncoder.encode(CMSettings.GetInstance().GetSID(), "UTF-8") + "&type=" + info.mType
					+ "&name=" + URLEncoder.encode(file.getName(), "UTF-8");
			return CMRequest.Post("api/upload" + query, "application/octet-stream", data, 60000);
		} catch (Exception e) {
			// Any read or network error becomes an ENetDisconnect result, so a listener is still
			// told.
			return CMRequest.Result(IMCommon.TResult.ENetDisconnect);
		}
	}
}
