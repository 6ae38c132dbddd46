/*
 * Reads a new item's title and description by key from its JSON object; absent keys read as empty
 * strings.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONObject;

/**
 * A new item as the background notice shows it: its title and description.
 */
public class TNewContentItem {
	JSONObject mData = new JSONObject();

	public TNewContentItem() {
	}

	public String GetTitle() {
		return mData.optString("title");
	}

	public String GetDescription() {
		return mData.optString("description");
	}
}
