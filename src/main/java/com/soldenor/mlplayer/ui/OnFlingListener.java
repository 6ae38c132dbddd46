/*
 * Single-method callback that receives the direction of one horizontal fling as an int.
 */
package com.soldenor.mlplayer.ui;

/**
 * Told of a horizontal fling; orientation 2 is left to right.
 */
public interface OnFlingListener {
	void OnFling(int orientation);
}
