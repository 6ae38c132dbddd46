package com.soldenor.mlplayer.business;

/**
 * A course (class). Placeholder until issue 5.
 */
public class TClassItem extends TBrowserItem {
	public TClassItem() {
		super(0);
	}

	public String GetCredit() {
		throw new UnsupportedOperationException("issue 5");
	}
}
