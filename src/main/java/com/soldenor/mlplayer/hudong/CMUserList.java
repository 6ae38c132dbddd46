/*
 * Holds the contact list in memory. Update runs the "contacts" call through CMRequest.Run and
 * builds a CMUser for each item, then posts to the main thread. There the list is replaced only on
 * success, and the result goes to the one listener. Readers and the swap synchronize on the
 * instance, so a lookup sees either the whole old list or the whole new one.
 */
package com.soldenor.mlplayer.hudong;

import android.os.Handler;
import android.os.Looper;

import com.soldenor.mlplayer.business.CMRequest;
import com.soldenor.mlplayer.business.IMCommon;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The enterprise's users (the contacts), by jid.
 */
public class CMUserList {
	private static CMUserList gInstance = null;

	private final List<CMUser> mItems = new ArrayList<CMUser>();
	private IMCommon.IMUpdateDataListener m_pListener1 = null;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized CMUserList getInstance() {
		if (gInstance == null) {
			gInstance = new CMUserList();
		}
		return gInstance;
	}

	public void SetListener(IMCommon.IMUpdateDataListener pListener) {
		m_pListener1 = pListener;
	}

	/**
	 * Loads the contacts; OnUpdateDataFinish gets the result (4 when there are none).
	 */
	public void Update() {
		CMRequest.Run(new Runnable() {
			@Override
			public void run() {
				JSONObject ret = CMRequest.Call("contacts");
				// A reply without a result field counts as an unknown error; a missing items array
				// simply yields no users.
				int result = ret.optInt("result", IMCommon.TResult.EUnknownError);
				JSONArray items = ret.optJSONArray("items");
				final List<CMUser> users = new ArrayList<CMUser>();
				for (int i = 0; items != null && i < items.length(); i++) {
					JSONObject o = items.optJSONObject(i);
					CMUser user = new CMUser();
					user.jid = o.optString("jid");
					user.id = o.optString("id");
					user.name = o.optString("fullname");
					user.icon = o.optString("headimage");
					user.phone = o.optString("phone");
					user.org = o.optString("org");
					user.dep = o.optString("dep");
					users.add(user);
				}
				// Success with zero items is reported as ENothing. For example, 0 items with
				// ESuccess gives ENothing, the old list is kept because only ESuccess replaces it,
				// and the listener can tell an empty directory apart from a loaded one.
				final int r = result == IMCommon.TResult.ESuccess && users.isEmpty() ? IMCommon.TResult.ENothing : result;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (r == IMCommon.TResult.ESuccess) {
							synchronized (CMUserList.this) {
								mItems.clear();
								mItems.addAll(users);
							}
						}
						if (m_pListener1 != null) {
							m_pListener1.OnUpdateDataFinish(r);
						}
					}
				});
			}
		});
	}

	public synchronized int size() {
		return mItems.size();
	}

	public synchronized CMUser get(int index) {
		return mItems.get(index);
	}

	public synchronized CMUser getItem(String jid) {
		for (CMUser user : mItems) {
			// A linear, case-insensitive match; with duplicate jids, the first one in the list
			// wins.
			if (user.jid.equalsIgnoreCase(jid)) {
				return user;
			}
		}
		return null;
	}

	public synchronized void clear() {
		mItems.clear();
	}
}
