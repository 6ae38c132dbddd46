package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;

import com.soldenor.mlplayer.CMGlobal;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The upload queue: files go up one after another (the body of a POST to the server's "upload"
 * action). When one is up, Getrl and Gethumb_url give its picture's URL and thumbnail, and its
 * own listener is told, or else the queue's.
 */
public class CMFileUpload {
	private static CMFileUpload gCMFileUpload = null;

	private final ExecutorService mQueue = Executors.newSingleThreadExecutor();
	private IMCommon.IMSimpleResultListener m_pListener1 = null;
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
				if (ret.optInt("result") == IMCommon.TResult.EKicked) {
					CMGlobal.getInstance().KickOut();
				} else if (ret.optInt("result") == IMCommon.TResult.EMustLogin) {
					CMGlobal.getInstance().Login();
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						int result = ret.optInt("result", IMCommon.TResult.EUnknownError);
						if (result == 0) {
							mUrl = ret.optString("url");
							mThumbUrl = ret.optString("thumb_url");
						}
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

	public String Getrl() {
		return mUrl;
	}

	public String Gethumb_url() {
		return mThumbUrl;
	}

	private static JSONObject Upload(CMFileInfo info) {
		if (CMGlobal.getInstance().CurrentType() == 0) {
			return CMRequest.Result(IMCommon.TResult.ENotSupportOffline);
		}
		try {
			File file = new File(info.mPath);
			FileInputStream in = new FileInputStream(file);
			byte[] data = CMRequest.Read(in);
			String query = "?sid=" + URLEncoder.encode(CMSettings.GetInstance().GetSID(), "UTF-8") + "&type=" + info.mType
					+ "&name=" + URLEncoder.encode(file.getName(), "UTF-8");
			HttpURLConnection con = (HttpURLConnection) new URL(CMRequest.Server() + "api/upload" + query).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(60000);
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = con.getOutputStream();
			out.write(data);
			out.close();
			return new JSONObject(new String(CMRequest.Read(con.getInputStream()), "UTF-8"));
		} catch (Exception e) {
			return CMRequest.Result(IMCommon.TResult.ENetDisconnect);
		}
	}
}
