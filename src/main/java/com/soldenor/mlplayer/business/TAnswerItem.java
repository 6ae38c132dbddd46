/*
 * A read-only view over one answer's JSON object. Each getter reads one field and falls back to
 * empty, 0 or false when it is missing.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONObject;

/**
 * An answer to a question, as CMQuestionDetail lists it: the answerer, the text, the date, the
 * likes and whether the asker chose it as the best answer.
 */
public class TAnswerItem {
	/**
	 * Package-private so list classes in this package can set it directly; it starts empty so the
	 * getters work before that.
	 */
	JSONObject mData = new JSONObject();

	public TAnswerItem() {
	}

	public String GetID() {
		return mData.optString("id");
	}

	public String GetAnswerer_fullname() {
		return mData.optString("answerer_fullname");
	}

	public String GetAnswerer_icon() {
		return mData.optString("answerer_icon");
	}

	public String GetAnswer() {
		return mData.optString("answer");
	}

	public String GetPubdate() {
		return mData.optString("pubdate");
	}

	public int GetPV() {
		return mData.optInt("pv");
	}

	public boolean GetIsbest() {
		// Missing or non-boolean values read as false.
		return mData.optBoolean("isbest");
	}
}
