/*
 * Reads a full question's fields by key from its JSON object. The type, the type's name, the text,
 * the right answer and the user's answer are all plain strings, so an absent answer reads as ""
 * and an absent checked flag reads as false.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONObject;

/**
 * A full question of a paper: its kind (single, multiple, judge) and the kind's name, text, the right answer when the
 * paper gives it, the user's answer (option letters, "AC") and whether that answer was checked.
 */
public class TQuestionItem {
	JSONObject mData = new JSONObject();

	public TQuestionItem() {
	}

	public String GetType() {
		return mData.optString("type");
	}

	public String GetCategory() {
		return mData.optString("category");
	}

	public String GetTitle() {
		return mData.optString("title");
	}

	public String GetAnswer() {
		return mData.optString("answer");
	}

	public String GetMyAnswer() {
		return mData.optString("myanswer");
	}

	public boolean GetIsChecked() {
		return mData.optBoolean("checked");
	}
}
