/*
 * Keeps the current user's favorites in a local SQLite table and exposes them through the list
 * inherited from CMContenthandler. GetInstance lazily creates one shared instance, whose setup
 * creates the table and loads rows if a session id is already saved. AddFavorite and RemoveItem
 * write to the table and then reload it with LoadFromDB. LoadFromDB replaces mList.items and posts
 * a finish message flagged as a refresh, so each change delivers the whole list again.
 */
package com.soldenor.mlplayer.business;

import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public  class CMFavorites extends CMContenthandler 
{
	private static final String TAG = "CMFavorites-Java";
	
	private int mJniData = 0;
	
	private static CMFavorites gCMFavorites = null;
	
	/**
	 * The first call creates the instance and every later call returns that same object.
	 */
	public static CMFavorites GetInstance(){
		if(gCMFavorites == null){
			gCMFavorites = new CMFavorites();
		}
		return gCMFavorites;
	}
	
	protected CMFavorites() {
		super(0);
		
		nativeConstructor(new WeakReference<CMFavorites>(this));
	}
	
	protected CMFavorites(int nativeObj) {
		super(0);
	}
	
	@Override
	protected void finalize() throws Throwable 
	{
		nativeDestructor();
	}
	
	public void SetListener(IMCommon.IMUpdateDataListener pListener) {
		m_pListener1 = pListener;
		nativeSetListener(pListener);
	}
	
	private void nativeConstructor(Object obj_ref) {
		// Attach is called before the table exists and before the first load.
		Attach(obj_ref);
		CMRequest.Db().execSQL("CREATE TABLE IF NOT EXISTS favorites (user TEXT, flag TEXT, id TEXT, json TEXT)");
		if (CMSettings.GetInstance().GetSID().length() > 0) {
			LoadFromDB(); // 启动时仍在登录: 该用户的收藏
		}
	}
	private void nativeDestructor() { Cancel(); }
	public void nativeSetListener(Object pListener) { } // kept in m_pListener1

	// 本机收藏: 按用户保存
	public boolean LoadFromDB() {
		JSONArray items = new JSONArray();
		// Rows are limited to the saved user name and ordered by rowid, so entries appear in
		// insertion order and an index here matches RemoveItem's nIndex.
		Cursor c = CMRequest.Db().rawQuery("SELECT json FROM favorites WHERE user = ? ORDER BY rowid",
				new String[] { CMSettings.GetInstance().GetUserName() });
		try {
			// A row whose json fails to parse ends the loop, keeping the rows read before it; the
			// cursor is closed either way.
			while (c.moveToNext()) {
				items.put(new JSONObject(c.getString(0)));
			}
		} catch (Exception e) {
		} finally {
			c.close();
		}
		mList.items = items;
		// Marked as a refresh so the handler rebuilds its copy from index 0 instead of appending.
		mList.refresh = true;
		callback(mRef, 2, IMCommon.TResult.ESuccess, 0);
		return true;
	}
	/**
	 * Returns the position of the first entry whose flag and id both match, or -1 if none match.
	 */
	public int  IsAdded(java.lang.String flag, java.lang.String id) {
		for (int i = 0; i < mList.items.length(); i++) {
			JSONObject o = mList.items.optJSONObject(i);
			if (o.optString("flag").equals(flag) && o.optString("id").equals(id)) {
				return i;
			}
		}
		return -1;
	}
	/**
	 * Returns 2 if the item is already a favorite, 0 if copying or inserting fails, and 1 after a
	 * successful insert and reload.
	 */
	public  int AddFavorite(TBrowserItem pBrowserItem) {
		if (IsAdded(pBrowserItem.GetFlag(), pBrowserItem.GetID()) >= 0) {
			return 2;
		}
		try {
			// The stored JSON is a copy of the browser item's data, so adding favoritedate does
			// not change pBrowserItem.
			JSONObject o = new JSONObject(pBrowserItem.mData.toString());
			o.put("favoritedate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			CMRequest.Db().execSQL("INSERT INTO favorites (user, flag, id, json) VALUES (?, ?, ?, ?)",
					new Object[] { CMSettings.GetInstance().GetUserName(), pBrowserItem.GetFlag(), pBrowserItem.GetID(), o.toString() });
		} catch (Exception e) {
			return 0;
		}
		LoadFromDB();
		return 1;
	}
	/**
	 * Deletes every row for this user with the flag and id of the entry at nIndex, and returns
	 * false if nIndex has no entry.
	 */
	public  boolean RemoveItem(int nIndex) {
		JSONObject o = mList.items.optJSONObject(nIndex);
		if (o == null) {
			return false;
		}
		CMRequest.Db().execSQL("DELETE FROM favorites WHERE user = ? AND flag = ? AND id = ?",
				new Object[] { CMSettings.GetInstance().GetUserName(), o.optString("flag"), o.optString("id") });
		LoadFromDB();
		return true;
	}
	public native  void Clear();
		

}
