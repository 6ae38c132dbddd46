// Stand-in for the SDL activity shell: an app activity that holds the video surface and answers
// getContext() with the current instance. It loads no native library.
package org.libsdl.app;

import android.content.Context;
import android.os.Bundle;

import com.soldenor.mlplayer.BaseActivity;

public class SDLActivity extends BaseActivity {
	protected static SDLSurface mSurface;
	private static SDLActivity mSingleton = null;

	public static Context getContext() {
		return mSingleton;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSingleton = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mSingleton == this) {
			mSingleton = null;
			mSurface = null;
		}
	}
}
