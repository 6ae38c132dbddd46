package com.soldenor.mlplayer.business;

/**
 * An answer to a question. Placeholder until issue 10.
 */
public class TAnswerItem {
	public TAnswerItem() {
	}
}
