/*
 * Wraps one exercise as a JSON object and reads its fields by key through optString and optInt, so
 * a missing key reads as an empty string or zero and an item never filled looks blank with no
 * progress. mData is package-private, so only code of this package can fill it.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONObject;

/**
 * An exercise of the exercise list: the server's fields, with the progress (curindex,
 * uncompletecount) kept on this device.
 */
public class TExerciseListItem {
	JSONObject mData = new JSONObject();

	public TExerciseListItem() {
	}

	public String GetID() {
		return mData.optString("id");
	}

	public String GetTitle() {
		return mData.optString("title");
	}

	public int GetCurIndex() {
		return mData.optInt("curindex");
	}

	public int GetQuestioncount() {
		return mData.optInt("questioncount");
	}

	public int GetUncompletecount() {
		return mData.optInt("uncompletecount");
	}

	public int GetUsercompletecount() {
		return mData.optInt("usercompletecount");
	}

	public String GetCategory() {
		return mData.optString("category");
	}

	public String GetDesc() {
		return mData.optString("desc");
	}

	public String GetPubdate() {
		return mData.optString("pubdate");
	}
}
