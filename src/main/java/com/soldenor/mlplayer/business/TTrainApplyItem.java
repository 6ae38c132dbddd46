/*
 * Reads a training that is open for application by key from its JSON object. The times and the
 * address are strings; the planned number, the applied number and the state are ints. A missing
 * state reads as 0, which is the same value as "not applied".
 */
package com.soldenor.mlplayer.business;

import org.json.JSONObject;

/**
 * A training open for application: the server's fields, with the user's state (0 not applied, 1
 * applied, 2 applications closed).
 */
public class TTrainApplyItem {
	JSONObject mData = new JSONObject();

	public TTrainApplyItem() {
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

	public int GetPlannum() {
		return mData.optInt("plannum");
	}

	public int GetAppliednum() {
		return mData.optInt("appliednum");
	}

	public int GetState() {
		return mData.optInt("state");
	}
}
