/*
 * Draws playback controls over a video view and drives them through a MediaPlayerControl that the
 * host supplies. setAnchorView adds this frame to the video's parent and makes taps on the video
 * toggle it; show() and hide() keep mShowing in step with visibility. One main-looper Handler
 * carries two messages: FADE_OUT hides the controls after a timeout, and SHOW_PROGRESS refreshes
 * the seek bar and times about once a second while playing. The seek bar works in thousandths of
 * the duration, and the volume bar mirrors the music stream, kept current by a settings observer
 * that the host registers and unregisters.
 */
package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soldenor.jwdg.R;

import java.util.Locale;

/**
 * The controls over the player: a title bar (back, title, menu) and a bottom bar (play/pause,
 * times, seek bar, volume). A tap on the anchor shows or hides them; they hide after a while.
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

	/**
	 * Milliseconds the controls stay up after an interaction.
	 */
	private static final int sDefaultTimeout = 3000;
	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;

	private MediaPlayerControl mPlayer;
	private ImageButton mPauseButton;
	private ImageButton mVolumeButton;
	private View mRightButton;
	private SeekBar mProgress;
	private SeekBar mVolume;
	private TextView mCurrentTime;
	private TextView mEndTime;
	private TextView mTitle;
	private boolean mShowing = false;
	/**
	 * True while the user drags the progress bar. setProgress and the tick loop stand aside so
	 * they don't fight the thumb.
	 */
	private boolean mDragging = false;
	private AudioManager mAudioManager;

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FADE_OUT:
				hide();
				break;
			case SHOW_PROGRESS:
				int pos = setProgress();
				if (!mDragging && mShowing && mPlayer != null && mPlayer.isPlaying()) {
					// Schedules the next tick at the next whole second of playback. Example: pos
					// 12340 gives a 660 ms delay, landing on 13000. The loop stops when playback
					// pauses, the controls hide or a drag starts, and show() restarts it.
					sendEmptyMessageDelayed(SHOW_PROGRESS, 1000 - (pos % 1000));
				}
				break;
			}
		}
	};

	// 系统音量变化时更新音量条
	private final ContentObserver mVolumeObserver = new ContentObserver(mHandler) {
		@Override
		public void onChange(boolean selfChange) {
			updateVolume();
		}
	};

	public MediaController(Context context) {
		super(context);
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		LayoutInflater.from(context).inflate(R.layout.media_controller, this);
		mTitle = (TextView) findViewById(R.id.titletext);
		mRightButton = findViewById(R.id.rightbutton);
		mPauseButton = (ImageButton) findViewById(R.id.pause);
		mVolumeButton = (ImageButton) findViewById(R.id.mediacontroller_but_volume);
		mCurrentTime = (TextView) findViewById(R.id.time_current);
		mEndTime = (TextView) findViewById(R.id.time);
		mProgress = (SeekBar) findViewById(R.id.mediacontroller_progress);
		mVolume = (SeekBar) findViewById(R.id.mediacontroller_volume);

		findViewById(R.id.leftbutton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Buttons call mPlayer without a null check, so setMediaPlayer must come before
				// the controls can be tapped.
				mPlayer.back();
			}
		});
		mPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayer.isPlaying()) {
					mPlayer.pause();
				} else {
					mPlayer.start();
				}
				updatePausePlay();
				// Re-arms the hide timer so the controls stay up after a tap.
				show(sDefaultTimeout);
			}
		});
		mVolumeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mVolume.setVisibility(mVolume.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				updateVolume();
				show(sDefaultTimeout);
			}
		});
		// Progress runs from 0 to 1000, thousandths of the duration, so any video length fits the
		// bar.
		mProgress.setMax(1000);
		mProgress.setOnSeekBarChangeListener(mSeekListener);
		// The bar's max equals the stream's max, so each bar step is one volume step.
		mVolume.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		mVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// Only user drags write the volume; updateVolume's own setProgress would otherwise
				// write it straight back.
				if (fromUser) {
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				// A one-hour timeout keeps the controls up while the thumb is held; releasing it
				// restores the normal timeout.
				show(3600000);
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				show(sDefaultTimeout);
			}
		});
		// Hidden until the first show().
		setVisibility(View.GONE);
	}

	public void setMediaPlayer(MediaPlayerControl player) {
		mPlayer = player;
	}

	// 控制条盖在画面上
	public void setAnchorView(View view) {
		((ViewGroup) view.getParent()).addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// This replaces the anchor's own click listener. The anchor must already have a ViewGroup
		// parent, because addView above uses it.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mShowing) {
					hide();
				} else {
					show(sDefaultTimeout);
				}
			}
		});
		show(sDefaultTimeout);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setRightOnClick(View.OnClickListener l) {
		mRightButton.setOnClickListener(l);
	}

	public void setRightNavNone() {
		mRightButton.setVisibility(View.GONE);
	}

	/** Shows the controls; they hide after timeout ms, never with 0. */
	public void show(int timeout) {
		mShowing = true;
		setVisibility(View.VISIBLE);
		setProgress();
		updatePausePlay();
		// Clears any pending tick before posting a new one, so only one progress loop ever runs.
		mHandler.removeMessages(SHOW_PROGRESS);
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
		// Any earlier hide timer is dropped first, so the timeout of the latest call wins.
		mHandler.removeMessages(FADE_OUT);
		if (timeout != 0) {
			mHandler.sendEmptyMessageDelayed(FADE_OUT, timeout);
		}
	}

	public void hide() {
		mShowing = false;
		mHandler.removeMessages(SHOW_PROGRESS);
		mHandler.removeMessages(FADE_OUT);
		// Hiding also folds the volume bar away, so it starts closed on the next show.
		mVolume.setVisibility(View.GONE);
		setVisibility(View.GONE);
	}

	public void registerContentObserver() {
		// Watches Settings.System and everything under it, re-reading the stream volume on each
		// change. Each call registers again, so pair it with unregisterContentObserver.
		getContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mVolumeObserver);
		updateVolume();
	}

	public void unregisterContentObserver() {
		getContext().getContentResolver().unregisterContentObserver(mVolumeObserver);
	}

	@Override
	public void setEnabled(boolean enabled) {
		mPauseButton.setEnabled(enabled);
		mProgress.setEnabled(enabled);
		mVolume.setEnabled(enabled);
		mVolumeButton.setEnabled(enabled);
		// The child controls are disabled explicitly, because View.setEnabled does not pass down
		// to them.
		super.setEnabled(enabled);
	}

	private int setProgress() {
		// Returns 0 without touching the views when no player is set or while dragging.
		if (mPlayer == null || mDragging) {
			return 0;
		}
		int position = mPlayer.getCurrentPosition();
		int duration = mPlayer.getDuration();
		// 1000L makes the product long so it cannot overflow int. Example: 90000 of 360000 ms
		// gives 250. A duration of 0 or less shows 0.
		mProgress.setProgress(duration > 0 ? (int) (1000L * position / duration) : 0);
		mCurrentTime.setText(stringForTime(position));
		mEndTime.setText(stringForTime(duration));
		return position;
	}

	private void updatePausePlay() {
		mPauseButton.setImageResource(mPlayer != null && mPlayer.isPlaying() ? R.drawable.bot_but_playerpause_fg
				: R.drawable.bot_but_playerplay_fg);
	}

	private void updateVolume() {
		mVolume.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	private static String stringForTime(int timeMs) {
		// Example: 3725000 ms is 3725 s, giving "1:02:05"; 65000 ms gives "01:05". Locale.US keeps
		// the digits Western.
		int seconds = timeMs / 1000;
		int hours = seconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
		}
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			show(3600000);
			mDragging = true;
			// Stops ticks so the bar is not moved under the finger; mDragging also makes
			// setProgress return early.
			mHandler.removeMessages(SHOW_PROGRESS);
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			if (!fromUser) {
				return;
			}
			// The inverse of setProgress, in long to avoid overflow. Example: 250 of 360000 ms
			// gives 90000. It seeks on every move, not only on release.
			int position = (int) ((long) mPlayer.getDuration() * progress / 1000);
			mPlayer.seekTo(position);
			mCurrentTime.setText(stringForTime(position));
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			mDragging = false;
			// Clearing mDragging before show() lets show's setProgress and the progress loop run
			// again.
			show(sDefaultTimeout);
		}
	};
}
