/*
 * Reads the fields of one training sign-in by key from its JSON object. A missing signtime reads
 * as an empty string, and that is also what GetSigntime gives before the user has signed in.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONObject;

/**
 * A sign-in of one of my trainings: the server's fields, with the time I signed in ("" before).
 */
public class TTrainSignInItem {
	JSONObject mData = new JSONObject();

	public TTrainSignInItem() {
	}

	public String GetID() {
		return mData.optString("id");
	}

	public String GetTitle() {
		return mData.optString("title");
	}

	public String GetStarttime() {
		return mData.optString("starttime");
	}

	public String GetEndtime() {
		return mData.optString("endtime");
	}

	public String GetAddress() {
		return mData.optString("address");
	}

	public String GetSigntime() {
		return mData.optString("signtime");
	}
}
