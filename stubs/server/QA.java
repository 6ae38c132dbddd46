package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the server replacement (see Server): questions and answers. Seed "qacategories" are the
 * question categories (also the children of the qa nodes of the category tree, where the client
 * finds them); "questions" hold their answers, the id of the best answer, views, followers.
 */
class QA {
	static void Register(final Server s) throws Exception {
		Graft(s.data.getJSONArray("categories"), s.data.getJSONArray("qacategories"));
		// 问题列表: kind new, hot, mine, category (categoryid) or id (one question, counted as a view)
		s.On("qalist", true, r -> {
			String me = r.user.getString("name"), kind = r.Get("kind");
			List<JSONObject> list = new ArrayList<JSONObject>();
			JSONArray all = s.data.getJSONArray("questions");
			for (int i = 0; i < all.length(); i++) {
				JSONObject q = all.getJSONObject(i);
				if (kind.equals("new") || kind.equals("hot") || kind.equals("mine") && me.equals(q.optString("questioner"))
						|| kind.equals("category") && r.Get("categoryid").equals(q.optString("category"))
						|| kind.equals("id") && r.Get("id").equals(q.optString("id"))) {
					list.add(q);
				}
			}
			if (kind.equals("id") && list.size() == 1) {
				list.get(0).put("pv", list.get(0).optInt("pv") + 1);
			}
			list.sort((a, b) -> {
				int n = kind.equals("hot") ? b.optJSONArray("answers").length() - a.optJSONArray("answers").length() : 0;
				n = n != 0 ? n : kind.equals("hot") ? b.optInt("pv") - a.optInt("pv") : 0;
				return n != 0 ? n : b.optString("pubdate").compareTo(a.optString("pubdate"));
			});
			JSONArray items = new JSONArray();
			for (JSONObject q : list) {
				items.put(Question(s, q, me));
			}
			return Server.Page(r, items);
		});
		// 回答: the best answer first, then the others in the order given
		s.On("qaanswers", true, r -> {
			JSONObject q = Server.Find(s.data.getJSONArray("questions"), r.Get("questionid"));
			List<JSONObject> list = new ArrayList<JSONObject>();
			JSONArray answers = q == null ? new JSONArray() : q.getJSONArray("answers");
			for (int i = 0; i < answers.length(); i++) {
				JSONObject a = answers.getJSONObject(i);
				JSONObject u = s.User(a.optString("answerer"));
				boolean best = a.optString("id").equals(q.optString("best"));
				list.add(best ? 0 : list.size(), new JSONObject().put("id", a.optString("id"))
						.put("answer", a.optString("answer")).put("pubdate", a.optString("pubdate"))
						.put("answerer_fullname", u.optString("fullname")).put("answerer_icon", u.optString("headimage"))
						.put("pv", a.getJSONArray("liked").length()).put("isbest", best)
						.put("isliked", Server.Has(a.getJSONArray("liked"), r.user.getString("name"))));
			}
			JSONArray items = new JSONArray();
			for (JSONObject a : list) {
				items.put(a);
			}
			return Server.Page(r, items);
		});
	}

	private static JSONObject Question(Server s, JSONObject q, String me) throws Exception {
		JSONObject u = s.User(q.optString("questioner"));
		JSONObject category = Server.Find(s.data.getJSONArray("qacategories"), q.optString("category"));
		return new JSONObject().put("id", q.optString("id")).put("question", q.optString("question"))
				.put("pubdate", q.optString("pubdate")).put("questioner_username", u.optString("name"))
				.put("questioner_fullname", u.optString("fullname")).put("questioner_icon", u.optString("headimage"))
				.put("qcategoryid", q.optString("category")).put("qcategorytitle", category == null ? "" : category.optString("title"))
				.put("thumburl", q.optString("pic_url")).put("pic_url", q.optString("pic_url"))
				.put("pv", q.optInt("pv")).put("value", q.optInt("value"))
				.put("answercount", q.getJSONArray("answers").length()).put("isresolved", q.optString("best").length() > 0)
				.put("attention", Server.Has(q.getJSONArray("attention"), me) ? 1 : 0);
	}

	/** The question categories become the children of each childless qa node of the tree. */
	private static void Graft(JSONArray nodes, JSONArray qacategories) throws Exception {
		for (int i = 0; i < nodes.length(); i++) {
			JSONObject node = nodes.getJSONObject(i);
			JSONArray children = node.optJSONArray("children");
			if (node.optString("type").equals("qa") && (children == null || children.length() == 0)) {
				node.put("children", qacategories);
			} else if (children != null) {
				Graft(children, qacategories);
			}
		}
	}
}
