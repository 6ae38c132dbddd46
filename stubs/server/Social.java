package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Part of the server replacement (see Server): comments of a content item (of the courseware when
 * "cwid" is given, else of "id"), newest first, with their two newest replies; posting raises the
 * item's "commentcount". Likes of a comment, one per user (-14 on a second); a comment's replies.
 * Stored in data "comments": {id, item, user, comment, datetime, likedby[], replies[]}.
 */
class Social {
	static void Register(final Server s) {
		s.On("comments", false, r -> {
			JSONArray items = new JSONArray(), all = All(s);
			String item = Item(r);
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject c = all.getJSONObject(i);
				if (c.getString("item").equals(item)) {
					JSONObject o = Show(s, r, c);
					JSONArray replies = c.getJSONArray("replies"), last = new JSONArray();
					for (int k = replies.length() - 1; k >= 0 && last.length() < 2; k--) {
						last.put(Show(s, r, replies.getJSONObject(k)));
					}
					items.put(o.put("items", last));
				}
			}
			return Server.Page(r, items);
		});
		s.On("comment", true, r -> {
			JSONObject c = Add(s, r, All(s));
			c.put("item", Item(r)).put("likedby", new JSONArray()).put("replies", new JSONArray());
			JSONObject item = Accounts.Content(s, Item(r));
			if (item != null) {
				item.put("commentcount", item.optInt("commentcount") + 1);
			}
			return Server.Result(0).put("commentcount", item == null ? 0 : item.getInt("commentcount"));
		});
		s.On("commentlike", true, r -> {
			JSONObject c = Server.Find(All(s), r.Get("commentid"));
			if (c == null) {
				return Server.Result(-15);
			}
			JSONArray by = c.getJSONArray("likedby");
			String me = r.user.getString("name");
			if (Server.Has(by, me)) {
				return Server.Result(-14).put("pv", by.length());
			}
			by.put(me);
			return Server.Result(0).put("pv", by.length());
		});
		s.On("replies", false, r -> {
			JSONObject c = Server.Find(All(s), r.Get("commentid"));
			JSONArray items = new JSONArray();
			for (int i = 0; c != null && i < c.getJSONArray("replies").length(); i++) {
				items.put(Show(s, r, c.getJSONArray("replies").getJSONObject(i)));
			}
			return Server.Page(r, items);
		});
		s.On("reply", true, r -> {
			JSONObject c = Server.Find(All(s), r.Get("commentid"));
			if (c == null) {
				return Server.Result(-15);
			}
			Add(s, r, c.getJSONArray("replies"));
			return Server.Result(0).put("reply", c.getJSONArray("replies").length());
		});
	}

	private static String Item(Server.Req r) {
		return r.Get("cwid").length() > 0 ? r.Get("cwid") : r.Get("id");
	}

	private static JSONArray All(Server s) throws Exception {
		if (!s.data.has("comments")) {
			s.data.put("comments", new JSONArray());
		}
		return s.data.getJSONArray("comments");
	}

	/** A comment or reply of the user, with the text of "comment". */
	private static JSONObject Add(Server s, Server.Req r, JSONArray to) throws Exception {
		JSONObject c = new JSONObject().put("id", "m" + (s.data.optInt("commentseq") + 1)).put("user", r.user.getString("name"))
				.put("comment", r.Get("comment")).put("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		s.data.put("commentseq", s.data.optInt("commentseq") + 1);
		to.put(c);
		return c;
	}

	/** As the client reads it: the writer's name and picture, likes and replies. */
	private static JSONObject Show(Server s, Server.Req r, JSONObject c) throws Exception {
		JSONObject u = s.User(c.getString("user"));
		JSONArray by = c.optJSONArray("likedby");
		boolean liked = r.user != null && Server.Has(by, r.user.getString("name"));
		return new JSONObject().put("id", c.getString("id")).put("fullname", u.optString("fullname"))
				.put("headimage", u.optString("headimage")).put("comment", c.getString("comment"))
				.put("datetime", c.getString("datetime")).put("pv", by == null ? 0 : by.length())
				.put("reply", c.has("replies") ? c.getJSONArray("replies").length() : 0).put("isliked", liked);
	}
}
