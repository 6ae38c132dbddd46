package server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the server replacement (see Server): the enterprise's users as contacts (with their
 * XMPP jids), the user's groups with their rooms, and uploads (a head image becomes the user's).
 */
class Users {
	static void Register(final Server s) {
		s.On("contacts", true, r -> {
			String host = s.data.getJSONObject("xmpp").optString("host");
			JSONArray users = s.data.getJSONArray("users"), items = new JSONArray();
			for (int i = 0; i < users.length(); i++) {
				JSONObject u = users.getJSONObject(i);
				if (!u.optBoolean("disabled") && u != r.user) {
					items.put(new JSONObject().put("id", u.optString("id")).put("jid", u.optString("name") + "@" + host)
							.put("fullname", u.optString("fullname")).put("headimage", u.optString("headimage"))
							.put("phone", u.optString("phone")).put("org", u.optString("org")).put("dep", u.optString("dep")));
				}
			}
			return Server.Result(0).put("items", items);
		});
		// 我的群组: the groups that list the user as a member
		s.On("mygroups", true, r -> {
			JSONArray groups = s.data.optJSONArray("groups"), mine = new JSONArray();
			for (int i = 0; groups != null && i < groups.length(); i++) {
				JSONObject g = groups.getJSONObject(i);
				if (Server.Has(g.getJSONArray("members"), r.user.getString("name"))) {
					mine.put(g);
				}
			}
			return Server.Page(r, mine);
		});
		// the request body is the file; type=head makes it the user's head image
		s.On("upload", true, r -> {
			if (r.body.length == 0) {
				return Server.Result(-1);
			}
			String url = s.Store(r.Get("name"), r.body);
			if (r.Get("type").equals("head")) {
				r.user.put("headimage", url);
			}
			return Server.Result(0).put("url", url).put("thumb_url", url);
		});
	}
}
