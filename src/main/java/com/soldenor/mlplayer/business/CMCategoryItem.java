/*
 * Wraps one JSON object of the category tree and reads its fields with opt getters, so a missing
 * key yields an empty string or zero instead of an exception. Child items are new wrappers around
 * the same child objects, so changes made through them land in this tree.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A node of the category tree: id, title, type, children and the pending count that CMUnDone
 * writes into it.
 */
public class CMCategoryItem {
	JSONObject mData = new JSONObject();

	public CMCategoryItem() {
	}

	CMCategoryItem(JSONObject data) {
		mData = data;
	}

	public String GetID() {
		return mData.optString("id");
	}

	public String GetTitle() {
		return mData.optString("title");
	}

	public String GetType() {
		return mData.optString("type");
	}

	public int ChildItemCount() {
		JSONArray children = mData.optJSONArray("children");
		return children == null ? 0 : children.length();
	}

	public int FrontChildItemCount() {
		return ChildItemCount();
	}

	public CMCategoryItem GetChildItem(int nIndex) {
		// The count check keeps optJSONArray from being dereferenced when there are no children; a
		// negative index reaches optJSONObject, which returns null, so the result is null.
		JSONObject child = ChildItemCount() > nIndex ? mData.optJSONArray("children").optJSONObject(nIndex) : null;
		return child == null ? null : new CMCategoryItem(child);
	}

	public boolean RemoveChildItem(int nIndex) {
		if (nIndex < 0 || nIndex >= ChildItemCount()) {
			return false;
		}
		mData.optJSONArray("children").remove(nIndex);
		return true;
	}

	public int GetItemcount() {
		return mData.optInt("itemcount");
	}
}
