package server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the server replacement (see Server): logins and sessions, the profile, the category
 * tree, the splash advert, new-item counts, undone counts and the home banner.
 */
class Accounts {
	static void Register(final Server s) {
		s.On("login", false, r -> {
			JSONObject ent = s.data.getJSONObject("enterprise");
			JSONObject u = s.User(r.Get("user"));
			if (!ent.optString("id").equals(r.Get("eid")) || u == null || !u.optString("password").equals(r.Get("pwd"))) {
				return Server.Result(-10);
			}
			if (u.optBoolean("disabled")) {
				return Server.Result(-13);
			}
			if (r.Get("ver").compareTo(ent.optString("minversion")) < 0) {
				return Server.Result(-3);
			}
			JSONObject xmpp = s.data.getJSONObject("xmpp");
			return Server.Result(0).put("sid", s.NewSession(u.getString("name"))).put("userid", u.optString("id"))
					.put("hasnewversion", r.Get("ver").compareTo(ent.optString("version")) < 0 ? 1 : 0)
					.put("xmpphost", xmpp.optString("host")).put("xmppmanager", xmpp.optString("manager"))
					.put("xmppjid", u.optString("name") + "@" + xmpp.optString("host"))
					.put("xmpppwd", u.optString("xmpppwd"));
		});
		s.On("myinfo", true, r -> {
			JSONObject info = new JSONObject(r.user.toString());
			info.remove("password");
			info.remove("xmpppwd");
			return Server.Result(0).put("info", info);
		});
		s.On("categories", false, r -> Server.Result(0).put("items", s.data.getJSONArray("categories")));
		s.On("adverts", false, r -> Server.Result(0).put("items", s.data.getJSONArray("adverts")));
		s.On("home", false, r -> {
			JSONArray heads = new JSONArray();
			JSONArray ids = s.data.getJSONObject("home").getJSONArray("heads");
			for (int i = 0; i < ids.length(); i++) {
				heads.put(Content(s, ids.getString(i)));
			}
			return Server.Result(0).put("heads", heads.put(s.data.getJSONObject("home").getJSONObject("latest")));
		});
		// 新发布: per kind, the items newer than the client's last look; none new for a visitor
		s.On("newpublish", false, r -> {
			JSONArray items = new JSONArray();
			String[] kinds = { "news", "course", "exam", "latest" };
			for (String kind : kinds) {
				String since = r.Get("since_" + kind), newest = since;
				int n = 0;
				JSONArray all = r.user == null ? null : kind.equals("exam") ? s.data.optJSONArray("exams") : s.data.getJSONArray("content");
				for (int i = 0; all != null && i < all.length(); i++) {
					JSONObject c = all.getJSONObject(i);
					boolean of = kind.equals("exam") || kind.equals(c.optString("flag"))
							|| kind.equals("latest") && c.optString("category").equals(s.data.getJSONObject("home").getJSONObject("latest").optString("id"));
					if (of && c.optString("pubdate").compareTo(since) > 0) {
						n++;
						newest = c.optString("pubdate").compareTo(newest) > 0 ? c.optString("pubdate") : newest;
					}
				}
				items.put(new JSONObject().put("type", kind).put("itemcount", "" + n).put("newesttimestamp", newest));
			}
			return Server.Result(0).put("items", items);
		});
		// 待办: surveys not answered, exams not taken, sign-ins not signed
		s.On("undone", true, r -> {
			String me = r.user.getString("name");
			return Server.Result(0).put("survey", Undone(s.data.optJSONArray("surveys"), "completed", me))
					.put("exam", Undone(s.data.optJSONArray("exams"), "done", me))
					.put("train_signin", Undone(Training.Signins(s, me), "signed", me));
		});
	}

	static JSONObject Content(Server s, String id) throws Exception {
		return Server.Find(s.data.getJSONArray("content"), id);
	}

	private static int Undone(JSONArray list, String doneBy, String me) {
		int n = 0;
		for (int i = 0; list != null && i < list.length(); i++) {
			n += Server.Has(list.optJSONObject(i).optJSONArray(doneBy), me) ? 0 : 1;
		}
		return n;
	}
}
