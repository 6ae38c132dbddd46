package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Part of the server replacement (see Server): trainings and their members, applications to the
 * trainings open for them (plannum places, applystart to applyend; an application makes the user
 * a member at once) and the trainings' sign-ins (a member signs in once, between starttime and
 * endtime, with the sign-in's code).
 * Answers: -30 not open yet, -31 closed, -14 a second application or sign-in, -34 the class is
 * full, -32 no application to cancel, -33 not a member, 4 no sign-in with that code.
 */
class Training {
	static void Register(final Server s) {
		// 我的培训
		s.On("mytrains", true, r -> {
			JSONArray all = s.data.getJSONArray("trainings"), items = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject t = all.getJSONObject(i);
				if (Server.Has(t.getJSONArray("members"), r.user.getString("name"))) {
					items.put(new JSONObject(t, new String[] { "id", "title", "num", "starttime", "endtime", "address", "desc" })
							.put("membercount", t.getJSONArray("members").length()));
				}
			}
			return Server.Page(r, items);
		});
		// 报名: the trainings with places, and the user's state (1 applied, 2 closed)
		s.On("trainapplies", true, r -> {
			JSONArray all = s.data.getJSONArray("trainings"), items = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject t = all.getJSONObject(i);
				if (t.optInt("plannum") > 0) {
					boolean mine = Server.Has(t.getJSONArray("members"), r.user.getString("name"));
					items.put(new JSONObject(t, new String[] { "id", "title", "starttime", "endtime", "address", "plannum" })
							.put("appliednum", t.getJSONArray("members").length())
							.put("state", mine ? 1 : Window(t.getString("applystart"), t.getString("applyend")) == -31 ? 2 : 0));
				}
			}
			return Server.Page(r, items);
		});
		s.On("trainapply", true, r -> {
			JSONObject t = Server.Find(s.data.getJSONArray("trainings"), r.Get("id"));
			if (t == null || t.optInt("plannum") == 0) {
				return Server.Result(4);
			}
			JSONArray members = t.getJSONArray("members");
			int err = Window(t.getString("applystart"), t.getString("applyend"));
			if (err == 0 && Server.Has(members, r.user.getString("name"))) {
				err = -14;
			}
			if (err == 0 && members.length() >= t.getInt("plannum")) {
				err = -34;
			}
			if (err == 0) {
				members.put(r.user.getString("name"));
			}
			return Server.Result(err);
		});
		s.On("traincancel", true, r -> {
			JSONObject t = Server.Find(s.data.getJSONArray("trainings"), r.Get("id"));
			JSONArray members = t == null ? new JSONArray() : t.getJSONArray("members");
			for (int i = 0; i < members.length(); i++) {
				if (members.getString(i).equals(r.user.getString("name"))) {
					members.remove(i);
					return Server.Result(0);
				}
			}
			return Server.Result(-32);
		});
		// 签到: the sign-ins of the user's trainings, with the time the user signed in
		s.On("trainsignins", true, r -> {
			JSONArray all = Signins(s, r.user.getString("name")), items = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject o = all.getJSONObject(i);
				items.put(new JSONObject(o, new String[] { "id", "title", "starttime", "endtime", "address" })
						.put("signtime", o.getJSONObject("times").optString(r.user.getString("name"))));
			}
			return Server.Page(r, items);
		});
		s.On("trainsignin", true, r -> {
			String me = r.user.getString("name");
			JSONObject o = Server.Find(s.data.getJSONArray("signins"), r.Get("id"));
			if (o == null || !o.getString("code").equals(r.Get("code"))) {
				return Server.Result(4);
			}
			int err = Server.Has(Server.Find(s.data.getJSONArray("trainings"), o.getString("train")).getJSONArray("members"), me) ? 0 : -33;
			if (err == 0) {
				err = Window(o.getString("starttime"), o.getString("endtime"));
			}
			if (err == 0 && Server.Has(o.getJSONArray("signed"), me)) {
				err = -14;
			}
			if (err == 0) {
				o.getJSONArray("signed").put(me);
				o.getJSONObject("times").put(me, Now());
			}
			return Server.Result(err);
		});
	}

	/** The sign-ins of the trainings the user is a member of. */
	static JSONArray Signins(Server s, String me) throws Exception {
		JSONArray all = s.data.getJSONArray("signins"), mine = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject t = Server.Find(s.data.getJSONArray("trainings"), all.getJSONObject(i).getString("train"));
			if (t != null && Server.Has(t.getJSONArray("members"), me)) {
				mine.put(all.getJSONObject(i));
			}
		}
		return mine;
	}

	private static String Now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** -30 before start, -31 after end, otherwise 0. */
	private static int Window(String start, String end) {
		String now = Now();
		return now.compareTo(start) < 0 ? -30 : now.compareTo(end) > 0 ? -31 : 0;
	}
}
