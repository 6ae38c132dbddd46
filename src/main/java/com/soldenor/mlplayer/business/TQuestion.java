/*
 * Holds a question's JSON object, package-private, with no accessors of its own.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONObject;

/**
 * A question of a paper, as CMQuestionhandler lists it.
 */
public class TQuestion {
	JSONObject mData = new JSONObject();

	public TQuestion() {
	}
}
