package com.soldenor.mlplayer.utils;

import android.app.Activity;

/**
 * Picks a picture from the album or the camera into a file. Placeholder until issue 13.
 */
public class GetPictureUtils {
	public interface OnSelectPicFinishListener {
		void selectPicFinish(int code, String file);
	}

	public GetPictureUtils(Activity activity, OnSelectPicFinishListener listener) {
	}

	public void getPicWithAlbum(boolean crop) {
		throw new UnsupportedOperationException("issue 13");
	}

	public void getPicWithPhotograph(boolean crop) {
		throw new UnsupportedOperationException("issue 13");
	}
}
