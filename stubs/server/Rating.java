package server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the server replacement (see Server): likes. A content item's "pv" counts its likes and
 * "ratedby" names the users who liked it; a second like of the same user is refused with -14.
 */
class Rating {
	static void Register(final Server s) {
		s.On("rate", true, r -> {
			JSONObject c = Accounts.Content(s, r.Get("id"));
			if (c == null) {
				return Server.Result(-15);
			}
			String me = r.user.getString("name");
			synchronized (c) {
				JSONArray by = c.optJSONArray("ratedby");
				if (by == null) {
					c.put("ratedby", by = new JSONArray());
				}
				if (Server.Has(by, me)) {
					return Server.Result(-14).put("rating", c.optInt("pv"));
				}
				by.put(me);
				c.put("pv", c.optInt("pv") + 1);
				return Server.Result(0).put("rating", c.getInt("pv"));
			}
		});
	}

	/** A copy of a content item that says whether the session's user liked it ("israted"). */
	static JSONObject Rated(Server.Req r, JSONObject c) throws Exception {
		return new JSONObject(c.toString()).put("israted", r.user != null && Server.Has(c.optJSONArray("ratedby"), r.user.optString("name")));
	}
}
