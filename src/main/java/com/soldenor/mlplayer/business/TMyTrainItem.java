/*
 * Reads one training's fields by key from its JSON object: the number, start and end times,
 * address and description stay strings as stored, and only the member count is read as an int. A
 * missing text reads as "" and a missing count as 0.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONObject;

/**
 * A training of mine: the server's fields.
 */
public class TMyTrainItem {
	JSONObject mData = new JSONObject();

	public TMyTrainItem() {
	}

	public String GetID() {
		return mData.optString("id");
	}

	public String GetTitle() {
		return mData.optString("title");
	}

	public String GetNum() {
		return mData.optString("num");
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

	public String GetDesc() {
		return mData.optString("desc");
	}

	public int GetMembercount() {
		return mData.optInt("membercount");
	}
}
