package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the server replacement (see Server): new content for the background notices, i.e. the
 * courses and news (types 1 and 2), exams (3), exercises (4) and surveys (5) published after the
 * time the client names ("since", empty for all), newest first.
 */
class Push {
	static void Register(final Server s) {
		s.On("newcontent", true, r -> {
			String since = r.Get("since"), me = r.user.getString("name");
			List<JSONObject> list = new ArrayList<JSONObject>();
			JSONArray all = s.data.getJSONArray("content");
			for (int i = 0; i < all.length(); i++) {
				JSONObject c = all.getJSONObject(i);
				if (c.optInt("model") == 0) {
					Add(list, since, c.optString("flag").equals("course") ? 1 : 2, c, c.optString("description"), c);
				}
			}
			String[] kinds = { "exams", "exercises", "surveys" };
			for (int k = 0; k < kinds.length; k++) {
				all = s.data.optJSONArray(kinds[k]);
				for (int i = 0; all != null && i < all.length(); i++) {
					JSONObject o = all.getJSONObject(i);
					JSONObject item = new JSONObject(o, new String[] { "id", "title", "desc", "pubdate", "expiredate" });
					if (k == 0) {
						item.put("iscomplete", Server.Has(o.optJSONArray("done"), me));
					}
					Add(list, since, 3 + k, o, o.optString("desc"), item);
				}
			}
			list.sort((a, b) -> b.optString("pubdate").compareTo(a.optString("pubdate")));
			return Server.Result(0).put("items", new JSONArray(list));
		});
	}

	private static void Add(List<JSONObject> list, String since, int type, JSONObject o, String description, JSONObject item) throws Exception {
		if (o.optString("pubdate").compareTo(since) > 0) {
			list.add(new JSONObject().put("type", type).put("title", o.optString("title")).put("description", description)
					.put("pubdate", o.optString("pubdate")).put("item", item));
		}
	}
}
