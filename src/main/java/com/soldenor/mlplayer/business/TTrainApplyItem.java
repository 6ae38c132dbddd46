package com.soldenor.mlplayer.business;

/**
 * A training open for application. Placeholder until issue 11.
 */
public class TTrainApplyItem {
	public TTrainApplyItem() {
	}
}
