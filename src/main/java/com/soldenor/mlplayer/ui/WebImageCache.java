package com.soldenor.mlplayer.ui;

import android.view.View;
import android.widget.ImageView;

/**
 * Loads images from URLs into views, with a cache. Placeholder until issue 4.
 */
public class WebImageCache {
	public static WebImageCache getInstance() {
		throw new UnsupportedOperationException("issue 4");
	}

	public void loadBitmap(ImageView view, String url, int defaultResId) {
		throw new UnsupportedOperationException("issue 4");
	}

	public static View get(View convertView, int id) {
		throw new UnsupportedOperationException("issue 4");
	}
}
