/*
 * Downloads one file from the URL in the start intent on a worker thread, shows progress in a
 * custom notification, and on success offers it for install as an APK. onStartCommand prepares the
 * target file in the update directory, posts a 0% notification and starts updateRunnable, which
 * calls downloadUpdateFile and reports the outcome to updateHandler as a message. The handler
 * turns the notification into a tap-to-install prompt on success or a failure notice on error, and
 * stops the service either way. The file, URL and notification fields are shared by
 * onStartCommand, the worker thread and the handler.
 */
package com.soldenor.mlplayer;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CMWeService extends Service {
	// 下载状态
	private final static int DOWNLOAD_COMPLETE = 0;
	private final static int DOWNLOAD_FAIL = 1;
	private int titleId = 0;
	// 下载更新文件地址
	private String downUrl = "";
	/**
	 * Every notification reuses this ID, so each update replaces the previous one.
	 */
	private int noti_id = 20141028;
	private File updateFile = null;

	// 通知栏
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	// 通知栏跳转Intent
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;
	String fileName = null;

	// 更新进度条，安装程序
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, as the handler was created with the service; every branch
			// ends the service with stopSelf.
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				// 点击安装PendingIntent
				updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
				
				// On success the notification becomes auto-cancelling, sounds once, shows 100%,
				// and when tapped opens a package-archive view intent for the downloaded file.
				Uri uri = Uri.fromFile(updateFile);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
			    updatePendingIntent = PendingIntent.getActivity(CMWeService.this, 0, installIntent, 0);
				
				updateNotification.defaults = Notification.DEFAULT_SOUND;// 铃声提醒
				// 修改文字显示： 100%
				updateNotification.contentView.setTextViewText(R.id.textStatus, getString(R.string.we_finishdown));
				updateNotification.contentView.setProgressBar(R.id.progressBar, 100, 100, false);
				updateNotification.contentView.setTextViewText(R.id.textProgress, "100%");
				updateNotification.contentIntent = updatePendingIntent;
				updateNotificationManager.notify(noti_id, updateNotification);
				CMWeService.this.stopSelf();
				break;
			case DOWNLOAD_FAIL:
				// 下载失败
				Toast.makeText(getApplicationContext(), R.string.we_downfail, Toast.LENGTH_SHORT).show();
				updateNotification.contentView.setTextViewText(R.id.textStatus, getString(R.string.we_downfail));
				updateNotification.contentView.setViewVisibility(R.id.progressBar, View.INVISIBLE);
				updateNotification.contentView.setViewVisibility(R.id.textProgress, View.INVISIBLE);
				updateNotificationManager.notify(noti_id, updateNotification);
				// A failed download hides the progress bar and percentage and removes any partial
				// file from the update directory.
				if (updateFile.exists()) {
					updateFile.delete();
				}
				CMWeService.this.stopSelf();
				break;
			default:
				CMWeService.this.stopSelf();
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 得到程序运行通知栏图标及文字说明
		titleId = intent.getIntExtra("titleId", 0);
		// 下载地址
		downUrl = intent.getStringExtra("strUrl");
		// Only the last path element of the fileName extra is kept, so the file always lands
		// directly in the update directory.
		fileName = new File(intent.getStringExtra("fileName")).getName();
		// 创建目录
		File file = new File(FileUtils.getAppUpdateDir());
		if (!file.exists()) {
			file.mkdirs();
		}
		// 创建文件
		updateFile = new File(FileUtils.getAppUpdateDir(), fileName);
		// An old copy is deleted so the new download starts from an empty file.
		if (updateFile.exists()) {
			updateFile.delete();
		}
		// 开启更新图标
		updateNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		updateNotification = new Notification();
		// 设置通知栏显示内容
		updateNotification.icon = R.drawable.icon;
		// 设置通知栏显示内容: 跳转到软件MainActivity
		updateIntent = new Intent(this, CMMainUI.class);
		// Until the download finishes, tapping the notification opens CMMainUI.
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);

		// 自定义通知栏布局(先显示 0%)
		updateNotification.contentView = new RemoteViews(getPackageName(), R.layout.notifi_progressbar);
		updateNotification.contentView.setTextViewText(R.id.textStatus, getString(R.string.we_startdown));
		updateNotification.contentView.setProgressBar(R.id.progressBar, 100,0, false);
		updateNotification.contentView.setTextViewText(R.id.textProgress, "0%");
		updateNotification.contentIntent = updatePendingIntent;
		updateNotificationManager.notify(noti_id, updateNotification);
		// 开启更新线程
		new Thread(new updateRunnable()).start();
		// not sticky: a restart would come with no intent, and so with no address to download from
		return START_NOT_STICKY;
	}

	@SuppressLint("WorldReadableFiles")
	public long downloadUpdateFile(String downloadUrl) throws Exception {
		int downloadCount = 0, currentSize = 0, updateTotalSize = 0;
		long totalSize = 0;
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;
		URL url = new URL(downloadUrl);

		httpConnection = (HttpURLConnection) url.openConnection();
		
		httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
		
		String curentStr = String.valueOf(currentSize);
		if (currentSize > 0) {
			httpConnection.setRequestProperty("RANGE", "bytes=" + curentStr + "-");
		}
		httpConnection.setConnectTimeout(10000);
		httpConnection.setReadTimeout(20000);
		updateTotalSize = httpConnection.getContentLength();
		//如果下载不到，就删除调
		if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
			if( httpConnection!=null)
				httpConnection.disconnect();
			throw new Exception("fail!");
		}
		try {
			is = httpConnection.getInputStream();
		
			// With working external storage the data goes to updateFile; otherwise it goes to an
			// app-private file of the same name through openFileOutput.
			if( FileUtils.isSdcardWork()) {
				if (!updateFile.exists()) {
					updateFile.createNewFile();
				}
				fos = new FileOutputStream(updateFile, false);
			} else {
				fos = openFileOutput(fileName, Context.MODE_WORLD_READABLE);
			}
		
			byte[] buffer = new byte[4096];
			int readsize = 0;
			while ((readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				// 为了防止频繁的通知导致应用吃紧，百分比增加1才通知一次
				if (updateTotalSize > 0 && ((downloadCount == 0) || (int) (totalSize * 100 / updateTotalSize) - 1 > downloadCount)) {
					// The first chunk always notifies; after that a notification fires once the
					// percentage exceeds downloadCount + 1, and each one raises downloadCount by
					// one. With 1,000,000 bytes: 0% on the first chunk, then at 3% (count 2), 4%
					// (count 3) and so on; with an unknown length no progress is shown.
					downloadCount++;
					int progress = (int) (totalSize * 100 / updateTotalSize);
					// 改变通知栏
					updateNotification.contentView.setTextViewText(R.id.textStatus, getString(R.string.we_downing));
					updateNotification.contentView.setProgressBar(R.id.progressBar, 100, progress, false);
					updateNotification.contentView.setTextViewText(R.id.textProgress, progress + "%");
					updateNotification.contentIntent = updatePendingIntent;
					updateNotificationManager.notify(noti_id, updateNotification);
				}
			}
		} finally {
			// The connection and both streams are released whether the copy succeeds or throws.
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		return totalSize;
	}

	class updateRunnable implements Runnable {
		/**
		 * The message is obtained once, when the runnable is built, and sent once, with what left
		 * at complete or switched to fail.
		 */
		Message message = updateHandler.obtainMessage();
		public void run() {
			message.what = DOWNLOAD_COMPLETE;
			try {
				// A download that returns zero bytes is handled as a failure, the same as any
				// exception.
				if (downloadUpdateFile(downUrl) > 0) {
					updateHandler.sendMessage(message);
				} else {
					throw new Exception("fail!");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				message.what = DOWNLOAD_FAIL;
				// 下载失败
				updateHandler.sendMessage(message);
			}
		}
	}
}
