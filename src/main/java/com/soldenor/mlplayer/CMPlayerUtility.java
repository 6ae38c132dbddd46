/*
 * Wraps one MediaPlayer as a small state machine for the player screen. Init builds the player and
 * registers this object for all its callbacks. OpenUrl picks the local file when it exists and
 * starts an asynchronous prepare, and the callbacks then move mState. Every move goes through
 * ChangeState, which tells the observer the new and the old state. Play, Pause, Stop and
 * SetPosition act only from the states that allow them, so a call in any other state does nothing.
 * Close releases the player, and Init must run again before the next OpenUrl.
 */
package com.soldenor.mlplayer;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;

import java.io.File;

/**
 * Plays a media URL, or its downloaded file, through the host's MediaPlayer into a surface and
 * reports to its observer on the main thread (the player is made there, in Init).
 * States: 0 failed, 1 idle, 2 opening or buffering, 3 playing, 4 seeking, 5 paused, 6 stopped,
 * 7 completed. 3mv and 3ma are the platform's own video and audio and play like aac and mp4.
 */
public class CMPlayerUtility implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener {
	private IMDataInter.IMPlayerUtilityObserver mObserver;
	private MediaPlayer mPlayer = null;
	private Surface mSurface = null;
	private String mSource = null;
	private int mState = 1;
	/**
	 * State to return to when a seek completes; it starts as playing (3).
	 */
	private int mSeekFrom = 3;
	/**
	 * When set before preparing ends, onPrepared leaves the player paused instead of starting it.
	 */
	private boolean mManuPause = false;
	/**
	 * True only between onPrepared and the next Open, Stop, error or Close; position and duration
	 * read 0 at other times.
	 */
	private boolean mPrepared = false;

	public CMPlayerUtility(IMDataInter.IMPlayerUtilityObserver observer) {
		mObserver = observer;
	}

	public void SetObserver(IMDataInter.IMPlayerUtilityObserver observer) {
		mObserver = observer;
	}

	// 已在使用时返回false, 先Close
	public boolean Init() {
		if (mPlayer != null) {
			return false;
		}
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		mPlayer.setOnInfoListener(this);
		mPlayer.setOnSeekCompleteListener(this);
		mPlayer.setOnBufferingUpdateListener(this);
		mPlayer.setOnVideoSizeChangedListener(this);
		mState = 1;
		return true;
	}

	public void Close() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPrepared = false;
		mState = 1;
	}

	// 下载过的文件从本地播放
	public boolean OpenUrl(String sUrl, int nType, String sFileName) {
		if (mPlayer == null) {
			return false;
		}
		mManuPause = false;
		// Example: sFileName names an existing file, so it plays locally; a null name or a missing
		// file falls back to sUrl.
		mSource = sFileName != null && new File(sFileName).isFile() ? sFileName : sUrl;
		return Open();
	}

	private boolean Open() {
		mPrepared = false;
		ChangeState(2);
		try {
			// reset returns the player to idle, so a new data source can be set even after a stop,
			// an error or completion.
			mPlayer.reset();
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setDataSource(mSource);
			if (mSurface != null) {
				mPlayer.setSurface(mSurface);
			}
			mPlayer.prepareAsync();
		} catch (Exception e) {
			// A failure while setting up is reported as an unknown error, so the observer sees
			// state 0 just as it would for a playback error.
			onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return false;
		}
		return true;
	}

	public void SetSurface(Surface surface, int nWidth, int nHeight) {
		mSurface = surface;
		// In the failed state the surface is only stored, and the next Open applies it.
		if (mPlayer != null && mState != 0) {
			mPlayer.setSurface(surface);
		}
	}

	public void Play() {
		if (mPlayer == null) {
			return;
		}
		if (mState == 6) {
			// Stop reset the player, so playing again reopens the source and prepares it anew.
			Open();
		} else if (mState == 5 || mState == 7) {
			mPlayer.start();
			ChangeState(3);
		}
	}

	public void Pause() {
		if (mPlayer != null && (mState == 3 || mState == 4)) {
			mPlayer.pause();
			ChangeState(5);
		}
	}

	public void Stop() {
		// Idle (1) and failed (0) have nothing to stop, and a second Stop is ignored.
		if (mPlayer != null && mState >= 2 && mState != 6) {
			mPlayer.reset();
			mPrepared = false;
			ChangeState(6);
		}
	}

	public void SetManuPause(boolean bPause) {
		mManuPause = bPause;
	}

	public boolean IsPlaying() {
		return mState == 3;
	}

	public int GetPosition() {
		return Prepared() ? mPlayer.getCurrentPosition() : 0;
	}

	public int Duration() {
		return Prepared() ? mPlayer.getDuration() : 0;
	}

	public void SetPosition(int nPos) {
		if (Prepared()) {
			// A second seek during a seek keeps the state from before the first one, e.g. 5 then 4
			// then 4 still returns to 5.
			if (mState != 4) {
				mSeekFrom = mState;
			}
			ChangeState(4);
			mPlayer.seekTo(nPos);
		}
	}

	private boolean Prepared() {
		return mPlayer != null && mPrepared;
	}

	private void ChangeState(int nNew) {
		int nOld = mState;
		mState = nNew;
		// The observer must be set before any state change, because it is called without a null
		// check.
		mObserver.StateChange(nNew, nOld);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mPrepared = true;
		if (mManuPause) {
			ChangeState(5);
		} else {
			mp.start();
			ChangeState(3);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		ChangeState(7);
		mObserver.OnAllCompleted();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mPrepared = false;
		ChangeState(0);
		mObserver.OnError(what);
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		return true;
	}

	// 缓冲时显示等待
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && mState == 3) {
			ChangeState(2);
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && mState == 2) {
			// When buffering ends, the state follows what the player is actually doing, playing or
			// paused.
			ChangeState(mp.isPlaying() ? 3 : 5);
		}
		return false;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// Only a seek still pending restores the earlier state; if Pause came in between, the
		// state stays as Pause set it.
		if (mState == 4) {
			ChangeState(mSeekFrom);
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Sends the buffer percent together with the current position, which is 0 before preparing
		// ends.
		mObserver.ProgressChange(percent, GetPosition());
	}

	// 画面大小交给界面按全屏设置排版
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if (width > 0 && height > 0) {
			// The first argument is always null here; only the size is passed on.
			mObserver.VideoDraw(null, width, height);
		}
	}
}
