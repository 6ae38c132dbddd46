/*
 * Reads an option's title and checked flag from its JSON object; an absent flag reads as false.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONObject;

/**
 * An option of a question: its text and whether the user chose it.
 */
public class TOption {
	JSONObject mData = new JSONObject();

	public TOption() {
	}

	public String GetTitle() {
		return mData.optString("title");
	}

	public boolean GetIsChecked() {
		return mData.optBoolean("checked");
	}
}
