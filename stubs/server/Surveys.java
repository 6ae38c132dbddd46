package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Part of the server replacement (see Server): surveys with their questions (single, multiple,
 * text), the users invited, the answers given and who completed each; a user answers a survey
 * once (a second time is refused with -14).
 */
class Surveys {
	static void Register(final Server s) {
		// 调查列表: all, a training's, or one survey by id
		s.On("surveys", true, r -> {
			JSONArray all = s.data.getJSONArray("surveys"), items = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject o = all.getJSONObject(i);
				if (r.Get("id").length() > 0 ? o.optString("id").equals(r.Get("id"))
						: r.Get("train").length() == 0 || o.optString("train").equals(r.Get("train"))) {
					items.put(new JSONObject(o, new String[] { "id", "title", "desc", "expiredate" })
							.put("invitecount", o.getJSONArray("invited").length())
							.put("completecount", o.getJSONArray("completed").length()));
				}
			}
			return Server.Page(r, items);
		});
		s.On("surveypaper", true, r -> {
			JSONObject survey = Server.Find(s.data.optJSONArray("surveys"), r.Get("id"));
			if (survey == null) {
				return Server.Result(4);
			}
			if (Server.Has(survey.getJSONArray("completed"), r.user.getString("name"))) {
				return Server.Result(-14);
			}
			JSONArray qs = survey.getJSONArray("questions"), items = new JSONArray();
			for (int i = 0; i < qs.length(); i++) {
				JSONObject q = new JSONObject(qs.getJSONObject(i), new String[] { "id", "type", "title", "options" });
				String type = q.getString("type");
				items.put(q.put("category", type.equals("multiple") ? "Multiple choice" : type.equals("text") ? "Your answer" : "Single choice"));
			}
			return Server.Result(0).put("items", items).put("end", true);
		});
		s.On("surveycommit", true, r -> {
			JSONObject survey = Server.Find(s.data.optJSONArray("surveys"), r.Get("id"));
			if (survey == null) {
				return Server.Result(4);
			}
			String me = r.user.getString("name");
			if (Server.Has(survey.getJSONArray("completed"), me)) {
				return Server.Result(-14);
			}
			JSONObject sent = new JSONObject(r.Get("answers").length() > 0 ? r.Get("answers") : "{}"), answers = new JSONObject();
			JSONArray qs = survey.getJSONArray("questions");
			for (int i = 0; i < qs.length(); i++) {
				String id = qs.getJSONObject(i).getString("id");
				answers.put(id, sent.optString(id));
			}
			if (!survey.has("answers")) {
				survey.put("answers", new JSONArray());
			}
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			survey.getJSONArray("answers").put(new JSONObject().put("user", me).put("answers", answers).put("time", time));
			survey.getJSONArray("completed").put(me);
			return Server.Result(0).put("completecount", survey.getJSONArray("completed").length());
		});
	}
}
