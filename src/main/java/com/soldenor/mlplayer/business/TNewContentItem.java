package com.soldenor.mlplayer.business;

/**
 * A new-content notification. Placeholder until issue 15.
 */
public class TNewContentItem {
	public TNewContentItem() {
	}

	public String GetTitle() {
		throw new UnsupportedOperationException("issue 15");
	}

	public String GetDescription() {
		throw new UnsupportedOperationException("issue 15");
	}
}
