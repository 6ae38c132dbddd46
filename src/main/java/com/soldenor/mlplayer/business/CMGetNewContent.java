/*
 * Process-wide holder, created lazily by an unsynchronized GetInstance, of newly published items
 * and of a push command's type, id and pending flag. Update fetches on the caller's thread and
 * swaps the volatile array whole, so readers on other threads see either the old list or the new
 * one.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * New content for the background notices (CMBackService), and the pending push command, which a
 * push opened while the app did not run leaves for CMMainUI.isPush.
 */
public class CMGetNewContent {
	private static CMGetNewContent gCMGetNewContent = null;

	private boolean m_isPush = false;
	private String m_cmdtype = "";
	private String m_cmdID = "";
	private volatile JSONArray mItems = new JSONArray();

	public static CMGetNewContent GetInstance() {
		if (gCMGetNewContent == null) {
			gCMGetNewContent = new CMGetNewContent();
		}
		return gCMGetNewContent;
	}

	/**
	 * Asks for what was published after the newest item seen so far (everything the first time),
	 * on the calling thread. The answer replaces the items; each is {type, title, description,
	 * pubdate, item}, type 1 course, 2 news, 3 exam, 4 exercise, 5 survey.
	 */
	public boolean Update() {
		JSONObject seen = CMRequest.CacheGet("newcontent");
		// The watermark lives in the cache under "newcontent"; without it, an empty since asks for
		// everything.
		String since = seen == null ? "" : seen.optString("since");
		JSONObject ret = CMRequest.Call("newcontent", "since", since);
		JSONArray items = ret.optJSONArray("items");
		// On failure the old items and the stored watermark stay as they were.
		if (ret.optInt("result") != IMCommon.TResult.ESuccess || items == null) {
			return false;
		}
		for (int i = 0; i < items.length(); i++) {
			String date = items.optJSONObject(i).optString("pubdate");
			// Keeps the greatest pubdate by string comparison, so dates must sort as text; when
			// nothing is newer, since keeps its previous value.
			since = date.compareTo(since) > 0 ? date : since;
		}
		seen = new JSONObject();
		CMRequest.Put(seen, "since", since);
		CMRequest.CachePut("newcontent", seen);
		mItems = items;
		return true;
	}

	public int GetItemCount() {
		return mItems.length();
	}

	public int GetItemType(int nIndex) {
		JSONObject o = mItems.optJSONObject(nIndex);
		return o == null ? 0 : o.optInt("type");
	}

	public boolean GetBrowserItem(int nIndex, TBrowserItem item) {
		item.mData = Item(nIndex);
		return item.mData != null;
	}

	public boolean GetExamItem(int nIndex, TExamListItem item) {
		item.mData = Item(nIndex);
		return item.mData != null;
	}

	public boolean GetExerciseItem(int nIndex, TExerciseListItem item) {
		item.mData = Item(nIndex);
		return item.mData != null;
	}

	public boolean GetSurveyItem(int nIndex, TSurveyListItem item) {
		item.mData = Item(nIndex);
		return item.mData != null;
	}

	public boolean GetContentItem(int nIndex, TNewContentItem item) {
		JSONObject o = mItems.optJSONObject(nIndex);
		if (o == null) {
			return false;
		}
		item.mData = o;
		return true;
	}

	private JSONObject Item(int nIndex) {
		JSONObject o = mItems.optJSONObject(nIndex);
		// The typed getters return the nested "item" object, while GetContentItem hands over the
		// whole entry.
		return o == null ? null : o.optJSONObject("item");
	}

	public boolean Get_isPush() {
		return m_isPush;
	}

	public void Set_isPush(boolean isPush) {
		m_isPush = isPush;
	}

	public String Get_cmdtype() {
		return m_cmdtype;
	}

	public void Set_cmdtype(String cmdtype) {
		m_cmdtype = cmdtype;
	}

	public String Get_cmdID() {
		return m_cmdID;
	}

	public void Set_cmdID(String cmdID) {
		m_cmdID = cmdID;
	}
}
