package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The controls over the player: title bar and play, seek and volume bar. Placeholder until issue 14.
 */
public class MediaController extends FrameLayout {
	public interface MediaPlayerControl {
		void start();

		void pause();

		int getDuration();

		int getCurrentPosition();

		void seekTo(int pos);

		boolean isPlaying();

		int getBufferPercentage();

		boolean canPause();

		boolean canSeekBackward();

		boolean canSeekForward();

		void back();

		int videoType();

		void setVideoType(int type);
	}

	public MediaController(Context context) {
		super(context);
	}

	public void setMediaPlayer(MediaPlayerControl player) {
		throw new UnsupportedOperationException("issue 14");
	}

	public void setAnchorView(View view) {
		throw new UnsupportedOperationException("issue 14");
	}

	public void setTitle(String title) {
		throw new UnsupportedOperationException("issue 14");
	}

	public void setRightOnClick(View.OnClickListener l) {
		throw new UnsupportedOperationException("issue 14");
	}

	public void setRightNavNone() {
		throw new UnsupportedOperationException("issue 14");
	}

	public void show(int timeout) {
		throw new UnsupportedOperationException("issue 14");
	}

	public void hide() {
		throw new UnsupportedOperationException("issue 14");
	}

	public void registerContentObserver() {
		throw new UnsupportedOperationException("issue 14");
	}

	public void unregisterContentObserver() {
		throw new UnsupportedOperationException("issue 14");
	}
}
