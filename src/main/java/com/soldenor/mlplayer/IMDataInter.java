/*
 * Holds only the observer interface through which the player utility sends buffer and play
 * progress, state changes, decoded frames, completion and errors to the screen.
 */
package com.soldenor.mlplayer;

/**
 * Interfaces between the player and its screen.
 */
public class IMDataInter {
	/**
	 * What CMPlayerUtility reports. States seen by CMVideoUI: 0 failed, 2 opening or buffering,
	 * 3 playing, 4 controller disabled, 7 completed.
	 */
	public interface IMPlayerUtilityObserver {
		void ProgressChange(int nBufPer, int nPlayPos);

		void StateChange(int nNew, int nOld);

		void VideoDraw(int[] data, int width, int height);

		void OnAllCompleted();

		void OnError(int nErrorCode);
	}
}
