/*
 * Picks a base folder, the app's external files folder when storage is mounted and that folder
 * exists, else its internal files folder, and names the subfolders under it.
 */
package com.soldenor.mlplayer.utils;

import android.os.Environment;

import com.soldenor.mlplayer.CMGlobal;

import java.io.File;

/**
 * The app's folders on the external storage, or in its files folder when there is none.
 */
public class FileUtils {
	/**
	 * 下载的安装包; without a working SD card the files folder, where CMWeService writes then
	 */
	public static String getAppUpdateDir() {
		return isSdcardWork() ? new File(getBaseDir(), "update").getPath() : CMGlobal.mApp.getFilesDir().getPath();
	}

	/**
	 * 缓存, which CMGlobal.ClearCache deletes as a whole.
	 */
	public static String getStorageDir() {
		return new File(getBaseDir(), "cache").getPath();
	}

	public static boolean isSdcardWork() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Deletes the file, or the folder with all it holds.
	 */
	public static boolean deleteFile(File file) {
		// listFiles is null for a plain file, which ends the recursion; delete fails on a folder
		// whose contents weren't all removed.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteFile(f);
			}
		}
		return file.delete();
	}

	private static File getBaseDir() {
		File dir = isSdcardWork() ? CMGlobal.mApp.getExternalFilesDir(null) : null;
		// getExternalFilesDir can return null even while storage is mounted.
		return dir != null ? dir : CMGlobal.mApp.getFilesDir();
	}
}
