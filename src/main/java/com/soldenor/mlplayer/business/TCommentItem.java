/*
 * A read-only view over a comment's JSON. Its "items" array holds nested comments, which
 * GetChildItem loads into a TCommentItem the caller supplies, so one object can be reused while
 * walking them. Getters fall back to empty, 0 or false when a field is missing.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A comment (or a reply) with its preview replies as child items.
 */
public class TCommentItem {
	/**
	 * Package-private so list classes in this package can set it; it starts empty so every getter
	 * works before that.
	 */
	JSONObject mData = new JSONObject();

	public TCommentItem() {
	}

	public String GetID() {
		return mData.optString("id");
	}

	public String GetFullName() {
		return mData.optString("fullname");
	}

	public String GetHeadImage() {
		return mData.optString("headimage");
	}

	public String GetComment() {
		return mData.optString("comment");
	}

	public String GetDatetime() {
		return mData.optString("datetime");
	}

	public int Getpv() {
		return mData.optInt("pv");
	}

	public int Getreply() {
		return mData.optInt("reply");
	}

	public boolean GetIsLiked() {
		return mData.optBoolean("isliked");
	}

	public int GetChildItemCount() {
		JSONArray items = mData.optJSONArray("items");
		// A missing array counts as no children.
		return items == null ? 0 : items.length();
	}

	public boolean GetChildItem(int nIndex, TCommentItem item) {
		JSONArray items = mData.optJSONArray("items");
		// Returns false for a missing array, an index out of range or an entry that is not an
		// object; the target item is then left unchanged.
		if (items == null || items.optJSONObject(nIndex) == null) {
			return false;
		}
		item.mData = items.optJSONObject(nIndex);
		return true;
	}
}
