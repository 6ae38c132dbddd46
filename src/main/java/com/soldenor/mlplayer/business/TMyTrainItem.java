package com.soldenor.mlplayer.business;

/**
 * A training of mine. Placeholder until issue 11.
 */
public class TMyTrainItem {
	public TMyTrainItem() {
	}
}
