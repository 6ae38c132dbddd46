/*
 * Holds one survey as a JSON object; the getters read it by key, and the setters write to the same
 * keys the getters read. Each setter hands the object, the key and the value to CMRequest.Put and
 * returns whatever boolean Put gives. A key that was never set reads as "" for the texts and as 0
 * for the two counts, so a fresh item shows no invitations and no completions.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONObject;

/**
 * A survey of the survey list: its title, description, end date, and how many users were invited
 * and have completed it.
 */
public class TSurveyListItem {
	JSONObject mData = new JSONObject();

	public TSurveyListItem() {
	}

	public String GetID() {
		return mData.optString("id");
	}

	public String GetTitle() {
		return mData.optString("title");
	}

	public String GetDesc() {
		return mData.optString("desc");
	}

	public String GetExpiredate() {
		return mData.optString("expiredate");
	}

	public int GetInvitecount() {
		return mData.optInt("invitecount");
	}

	public int GetCompletecount() {
		return mData.optInt("completecount");
	}

	public boolean SetID(String param) {
		return CMRequest.Put(mData, "id", param);
	}

	public boolean SetTitle(String param) {
		return CMRequest.Put(mData, "title", param);
	}

	public boolean SetDesc(String param) {
		return CMRequest.Put(mData, "desc", param);
	}

	public boolean SetExpiredate(String param) {
		return CMRequest.Put(mData, "expiredate", param);
	}

	public boolean SetInvitecount(int param) {
		return CMRequest.Put(mData, "invitecount", param);
	}

	public boolean SetCompletecount(int param) {
		return CMRequest.Put(mData, "completecount", param);
	}
}
