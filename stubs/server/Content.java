package server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the server replacement (see Server): content lists by category (with banner heads),
 * position courses, a course with its coursewares, a courseware or news item by id, the user's
 * recent content, special topics and a training's content. Opening a course or a courseware counts
 * a view and records it in the user's recent content; a courseware's file served with a session id
 * records it too.
 */
class Content {
	static void Register(final Server s) {
		s.On("browse", false, r -> {
			JSONArray items = new JSONArray(), heads = new JSONArray();
			JSONArray all = s.data.getJSONArray("content");
			for (int i = 0; i < all.length(); i++) {
				JSONObject c = all.getJSONObject(i);
				if (c.optString("category").equals(r.Get("category"))) {
					items.put(c);
					if (c.optBoolean("isheaditem")) {
						heads.put(c);
					}
				}
			}
			return Server.Page(r, items).put("heads", heads);
		});
		// 岗位课程: courses meant for the user's position
		s.On("position", true, r -> {
			JSONArray items = new JSONArray();
			JSONArray all = s.data.getJSONArray("content");
			for (int i = 0; i < all.length(); i++) {
				if (Server.Has(all.getJSONObject(i).optJSONArray("positions"), r.user.optString("position"))) {
					items.put(all.getJSONObject(i));
				}
			}
			return Server.Page(r, items);
		});
		// 课程详情: the course and its coursewares; -17 when the course names who may open it
		s.On("course", false, r -> {
			JSONObject c = Accounts.Content(s, r.Get("id"));
			if (c == null) {
				return Server.Result(0).put("items", new JSONArray());
			}
			JSONArray allowed = c.optJSONArray("allowed");
			if (allowed != null && (r.user == null || !Server.Has(allowed, r.user.optString("name")))) {
				return Server.Result(-17);
			}
			Open(s, r, c);
			JSONArray seen = Recent(s, r), items = new JSONArray();
			JSONArray all = s.data.getJSONArray("content");
			for (int i = 0; i < all.length(); i++) {
				JSONObject w = all.getJSONObject(i);
				if (w.optString("setid").equals(c.optString("id"))) {
					items.put(Rating.Rated(r, w).put("islearned", Server.Has(seen, w.optString("id"))));
				}
			}
			return Server.Result(0).put("class", Rating.Rated(r, c)).put("items", items).put("end", true);
		});
		s.On("courseware", false, r -> One(s, r, "course"));
		s.On("news", false, r -> One(s, r, "news"));
		s.On("recent", true, r -> {
			JSONArray items = new JSONArray(), seen = Recent(s, r);
			for (int i = 0; seen != null && i < seen.length(); i++) {
				items.put(Accounts.Content(s, seen.getString(i)));
			}
			return Server.Page(r, items);
		});
		// 专题: a topic's image and its items
		s.On("topic", false, r -> Items(s, r, s.data.optJSONArray("topics")).put("image", Find(s.data.optJSONArray("topics"), r.Get("id")).optString("image")));
		s.On("train", true, r -> Items(s, r, s.data.optJSONArray("trainings")));
	}

	/** A courseware (flag course, in a course) or a news item by id, as a one-item list. */
	private static JSONObject One(Server s, Server.Req r, String flag) throws Exception {
		JSONObject c = Accounts.Content(s, r.Get("id"));
		JSONArray items = new JSONArray();
		if (c != null && c.optString("flag").equals(flag) && (flag.equals("news") || c.has("setid"))) {
			Open(s, r, c);
			items.put(Rating.Rated(r, c));
		}
		return Server.Result(0).put("items", items).put("end", true);
	}

	/** The content items named by the "content" ids of the entry of a list with the id asked for. */
	private static JSONObject Items(Server s, Server.Req r, JSONArray list) throws Exception {
		JSONArray ids = Find(list, r.Get("id")).optJSONArray("content"), items = new JSONArray();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			items.put(Accounts.Content(s, ids.getString(i)));
		}
		return Server.Page(r, items);
	}

	/** The entry of a list with the id asked for (empty when there is none). */
	private static JSONObject Find(JSONArray list, String id) {
		JSONObject o = Server.Find(list, id);
		return o == null ? new JSONObject() : o;
	}

	/** The ids the user opened, newest first (null without a session or before the first). */
	private static JSONArray Recent(Server s, Server.Req r) throws Exception {
		JSONObject all = s.data.optJSONObject("recent");
		return all == null || r.user == null ? null : all.optJSONArray(r.user.getString("name"));
	}

	private static void Open(Server s, Server.Req r, JSONObject c) throws Exception {
		c.put("vc", c.optInt("vc") + 1);
		Record(s, r, c);
	}

	/** A file served with a session id: the coursewares it is the page or media of are recorded for its user. */
	static void Served(Server s, Server.Req r, String name) throws Exception {
		String user = s.sessions.get(r.Get("sid"));
		r.user = user == null ? null : s.User(user);
		JSONArray all = s.data.getJSONArray("content");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optString("url").equals("{server}/files/" + name)) {
				Record(s, r, all.getJSONObject(i));
			}
		}
	}

	/** Puts a course or courseware first in the user's recent content. */
	private static void Record(Server s, Server.Req r, JSONObject c) throws Exception {
		if (r.user == null || !c.optString("flag").equals("course")) {
			return;
		}
		if (!s.data.has("recent")) {
			s.data.put("recent", new JSONObject());
		}
		JSONArray seen = new JSONArray().put(c.getString("id")), old = Recent(s, r);
		for (int i = 0; old != null && i < old.length(); i++) {
			if (!old.getString(i).equals(c.getString("id"))) {
				seen.put(old.getString(i));
			}
		}
		s.data.getJSONObject("recent").put(r.user.getString("name"), seen);
	}
}
