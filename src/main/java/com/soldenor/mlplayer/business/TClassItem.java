/*
 * Adds a credit getter over the JSON kept by TBrowserItem.
 */
package com.soldenor.mlplayer.business;

/**
 * A course (class).
 */
public class TClassItem extends TBrowserItem {
	public String GetCredit() {
		// Returned as text, and empty when the field is missing.
		return mData.optString("credit");
	}
}
