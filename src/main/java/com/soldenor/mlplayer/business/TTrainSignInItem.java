package com.soldenor.mlplayer.business;

/**
 * A training sign-in. Placeholder until issue 11.
 */
public class TTrainSignInItem {
	public TTrainSignInItem() {
	}
}
