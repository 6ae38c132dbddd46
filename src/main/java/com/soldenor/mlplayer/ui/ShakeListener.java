package com.soldenor.mlplayer.ui;

import android.content.Context;

/**
 * Tells its listener when the device is shaken. Placeholder until issue 4.
 */
public class ShakeListener {
	public interface OnShakeListener {
		boolean onShake();
	}

	public ShakeListener(Context context) {
	}

	public void setOnShakeListener(OnShakeListener listener) {
		throw new UnsupportedOperationException("issue 4");
	}

	public void start() {
		throw new UnsupportedOperationException("issue 4");
	}

	public void stop() {
		throw new UnsupportedOperationException("issue 4");
	}
}
