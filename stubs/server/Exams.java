package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Part of the server replacement (see Server): exam categories, exams with their papers, attempts,
 * time windows, pass marks and grading, the ranking page, exercises, and the score and certificate
 * queries.
 * Grading: a single-choice or judge question scores in full when the answer equals the right one;
 * a multiple-choice question scores in full when equal, half (rounded down) when the answer is a
 * non-empty part of the right options with no wrong option, otherwise nothing.
 */
class Exams {
	static void Register(final Server s) throws Exception {
		JSONArray exams = s.data.getJSONArray("exams");
		for (int i = 0; i < exams.length(); i++) {
			Rank(s, exams.getJSONObject(i));
		}
		s.On("examcategories", false, r -> Server.Page(r, s.data.getJSONArray("examcategories")));
		// 考试列表: by category, by training, or one exam by id
		s.On("exams", true, r -> {
			JSONArray all = Select(s.data.getJSONArray("exams"), r);
			if (r.Get("id").length() > 0 && all.length() == 1) {
				int err = Window(all.getJSONObject(0));
				if (err != 0) {
					return Server.Result(err);
				}
			}
			JSONArray items = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				items.put(ExamItem(s, all.getJSONObject(i), r.user.getString("name")));
			}
			return Server.Page(r, items);
		});
		s.On("exercises", true, r -> {
			JSONArray all = Select(s.data.getJSONArray("exercises"), r);
			JSONArray items = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject x = all.getJSONObject(i);
				items.put(new JSONObject(x, new String[] { "id", "title", "desc", "pubdate" })
						.put("category", CategoryTitle(s, x.optString("category")))
						.put("questioncount", x.getJSONArray("questions").length()));
			}
			return Server.Page(r, items);
		});
		// 试卷 and its duration: before it is done without the right answers; afterwards with the user's
		// answers, and with the right ones where the exam lets them be viewed
		s.On("exampaper", true, r -> {
			JSONObject exam = Server.Find(s.data.getJSONArray("exams"), r.Get("id"));
			if (exam == null) {
				return Server.Result(4);
			}
			String me = r.user.getString("name");
			JSONObject mine = Last(exam, me);
			if (mine == null) {
				int err = Window(exam);
				if (err == 0 && Attempts(exam, me) >= exam.optInt("attempts", 1)) {
					err = -34;
				}
				if (err != 0) {
					return Server.Result(err);
				}
			}
			JSONArray qs = exam.getJSONArray("questions"), items = new JSONArray();
			for (int i = 0; i < qs.length(); i++) {
				JSONObject q = new JSONObject(qs.getJSONObject(i), new String[] { "id", "type", "title", "options" });
				q.put("category", Kind(q.getString("type")));
				if (mine != null) {
					q.put("myanswer", mine.getJSONObject("answers").optString(q.getString("id")));
					if (exam.optBoolean("viewanswer")) {
						q.put("answer", qs.getJSONObject(i).getString("answer"));
					}
				}
				items.put(q);
			}
			return Server.Result(0).put("items", items).put("duration", exam.optInt("duration")).put("end", true);
		});
		s.On("examcommit", true, r -> {
			JSONObject exam = Server.Find(s.data.getJSONArray("exams"), r.Get("id"));
			if (exam == null) {
				return Server.Result(4);
			}
			String me = r.user.getString("name");
			int err = Window(exam);
			if (err == 0 && Attempts(exam, me) >= exam.optInt("attempts", 1)) {
				err = -34;
			}
			if (err != 0) {
				return Server.Result(err);
			}
			JSONObject answers = new JSONObject(r.Get("answers").length() > 0 ? r.Get("answers") : "{}");
			JSONArray qs = exam.getJSONArray("questions");
			int score = 0;
			for (int i = 0; i < qs.length(); i++) {
				JSONObject q = qs.getJSONObject(i);
				score += Grade(q, answers.optString(q.getString("id")));
			}
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			if (!exam.has("results")) {
				exam.put("results", new JSONArray());
			}
			exam.getJSONArray("results").put(new JSONObject().put("user", me).put("answers", answers).put("score", score).put("time", time));
			if (!Server.Has(exam.getJSONArray("done"), me)) {
				exam.getJSONArray("done").put(me);
			}
			Rank(s, exam);
			return Server.Result(0).put("score", score).put("passed", score >= exam.optInt("passmark")).put("completetime", time);
		});
		s.On("exercisepaper", true, r -> {
			JSONObject x = Server.Find(s.data.getJSONArray("exercises"), r.Get("id"));
			if (x == null) {
				return Server.Result(4);
			}
			JSONArray qs = x.getJSONArray("questions"), items = new JSONArray();
			for (int i = 0; i < qs.length(); i++) {
				JSONObject q = new JSONObject(qs.getJSONObject(i), new String[] { "id", "type", "title", "options", "answer" });
				items.put(q.put("category", Kind(q.getString("type"))));
			}
			return Server.Result(0).put("items", items).put("end", true);
		});
		// 查询: scores of one kind, or certificates, of an ID card number
		s.On("result", true, r -> {
			String card = r.Get("key");
			if (!card.matches("\\d{17}[\\dXx]|\\d{15}")) {
				return Server.Result(-10);
			}
			boolean score = r.Get("type").equals("score");
			JSONArray all = s.data.getJSONArray(score ? "scores" : "certificates"), found = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject o = all.getJSONObject(i);
				if (o.getString("idcard").equalsIgnoreCase(card) && (!score || o.optString("category").equals(r.Get("category")))) {
					found.put(o);
				}
			}
			if (found.length() == 0) {
				return Server.Result(4);
			}
			StringBuilder html = new StringBuilder("<html><body><table border=\"1\">");
			String[] cols = score ? new String[] { "name", "subject", "score", "date" } : new String[] { "name", "title", "number", "date" };
			for (int i = 0; i < found.length(); i++) {
				html.append("<tr>");
				for (String c : cols) {
					html.append("<td>").append(found.getJSONObject(i).opt(c)).append("</td>");
				}
				html.append("</tr>");
			}
			String url = s.Store(r.Get("type") + ".html", html.append("</table></body></html>").toString().getBytes("UTF-8"));
			return Server.Result(0).put("items", found).put("url", url).put("end", true);
		});
	}

	private static String Kind(String type) {
		return type.equals("multiple") ? "Multiple choice" : type.equals("judge") ? "Right or wrong" : "Single choice";
	}

	static int Grade(JSONObject q, String my) {
		String right = q.optString("answer");
		int score = q.optInt("score");
		if (my.equals(right)) {
			return score;
		}
		if (!q.optString("type").equals("multiple") || my.length() == 0) {
			return 0;
		}
		for (char c : my.toCharArray()) {
			if (right.indexOf(c) < 0) {
				return 0;
			}
		}
		return score / 2;
	}

	private static JSONObject ExamItem(Server s, JSONObject e, String me) throws Exception {
		JSONObject o = new JSONObject(e, new String[] { "id", "title", "desc", "pubdate", "duration", "passmark", "viewanswer", "rankurl" });
		int full = 0;
		JSONArray qs = e.getJSONArray("questions");
		for (int i = 0; i < qs.length(); i++) {
			full += qs.getJSONObject(i).optInt("score");
		}
		int required = s.data.getJSONArray("users").length();
		JSONObject mine = Last(e, me);
		o.put("category", CategoryTitle(s, e.optString("category"))).put("fullmark", full).put("questioncount", qs.length())
				.put("requirecount", required).put("uncompletecount", required - e.getJSONArray("done").length())
				.put("usercompletecount", Attempts(e, me)).put("iscomplete", Server.Has(e.getJSONArray("done"), me))
				.put("testscores", mine == null ? 0 : mine.getInt("score")).put("completetime", mine == null ? "" : mine.getString("time"))
				.put("remaintime", e.optInt("duration") * 60).put("currindex", 0);
		return o;
	}

	/** The ranking page of an exam: each user's last score, best first. */
	private static void Rank(Server s, JSONObject exam) throws Exception {
		List<JSONObject> last = new ArrayList<JSONObject>();
		JSONArray done = exam.getJSONArray("done");
		for (int i = 0; i < done.length(); i++) {
			JSONObject mine = Last(exam, done.getString(i));
			if (mine != null) {
				last.add(mine);
			}
		}
		last.sort((a, b) -> b.optInt("score") - a.optInt("score"));
		StringBuilder html = new StringBuilder("<html><body><h1>" + exam.optString("title") + "</h1><ol>");
		for (JSONObject o : last) {
			JSONObject u = s.User(o.getString("user"));
			html.append("<li>").append(u == null ? o.getString("user") : u.optString("fullname")).append(" ").append(o.getInt("score"))
					.append(o.getInt("score") >= exam.optInt("passmark") ? " pass" : " fail").append("</li>");
		}
		exam.put("rankurl", s.Store("rank.html", html.append("</ol></body></html>").toString().getBytes("UTF-8")));
	}

	/** -30 before the exam opens, -31 after it closes. */
	private static int Window(JSONObject exam) {
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		if (now.compareTo(exam.optString("starttime")) < 0) {
			return -30;
		}
		return exam.optString("endtime").length() > 0 && now.compareTo(exam.optString("endtime")) > 0 ? -31 : 0;
	}

	private static JSONArray Select(JSONArray all, Server.Req r) {
		JSONArray out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.optJSONObject(i);
			if (r.Get("id").length() > 0 ? o.optString("id").equals(r.Get("id"))
					: r.Get("train").length() > 0 ? o.optString("train").equals(r.Get("train")) : o.optString("category").equals(r.Get("category"))) {
				out.put(o);
			}
		}
		return out;
	}

	private static String CategoryTitle(Server s, String id) {
		JSONObject c = Server.Find(s.data.optJSONArray("examcategories"), id);
		return c == null ? "" : c.optString("title");
	}

	private static JSONObject Last(JSONObject exam, String me) {
		JSONArray results = exam.optJSONArray("results");
		JSONObject mine = null;
		for (int i = 0; results != null && i < results.length(); i++) {
			mine = results.optJSONObject(i).optString("user").equals(me) ? results.optJSONObject(i) : mine;
		}
		return mine;
	}

	private static int Attempts(JSONObject exam, String me) {
		JSONArray results = exam.optJSONArray("results");
		int n = 0;
		for (int i = 0; results != null && i < results.length(); i++) {
			n += results.optJSONObject(i).optString("user").equals(me) ? 1 : 0;
		}
		return n;
	}
}
