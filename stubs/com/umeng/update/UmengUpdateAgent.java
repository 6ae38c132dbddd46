// Stand-in for the Umeng update service: update() answers the listener with "no update" (1),
// unless a test's own call to setResponse gave another answer. The other settings are only
// stored.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;

public class UmengUpdateAgent {
	private static boolean sUpdateOnlyWifi = true;
	private static boolean sUpdateAutoPopup = true;
	private static UmengUpdateListener sListener = null;
	private static int sStatus = 1;
	private static UpdateResponse sResponse = null;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		sUpdateOnlyWifi = onlyWifi;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		sUpdateAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	/**
	 * The answer that update() gives from now on.
	 */
	public static void setResponse(int status, UpdateResponse response) {
		sStatus = status;
		sResponse = response;
	}

	public static void update(Context context) {
		if (sListener != null) {
			sListener.onUpdateReturned(sStatus, sResponse);
		}
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		new AlertDialog.Builder(context)
				.setTitle(response.version)
				.setMessage(response.updateLog)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
