package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Part of the server replacement (see Server): the keyword search within a type (flag) over what
 * the category lists hold, the courses of a tag (mark), the hot tags (the marks of the content,
 * the most used first) and one course at random for a shake.
 */
class Search {
	private static final Random sRandom = new Random();

	static void Register(final Server s) {
		// 搜索: the keyword in the title, description or brief, case ignored
		s.On("search", false, r -> {
			String key = r.Get("key").toLowerCase();
			JSONArray items = new JSONArray();
			JSONArray all = s.data.getJSONArray("content");
			for (int i = 0; i < all.length(); i++) {
				JSONObject c = all.getJSONObject(i);
				String text = (c.optString("title") + "\n" + c.optString("description") + "\n" + c.optString("brief")).toLowerCase();
				if (c.optString("flag").equals(r.Get("type")) && c.has("category") && key.length() > 0 && text.contains(key)) {
					items.put(c);
				}
			}
			return Server.Page(r, items);
		});
		// 标签课程
		s.On("tag", false, r -> {
			JSONArray items = new JSONArray();
			JSONArray all = s.data.getJSONArray("content");
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).optString("markid").equals(r.Get("id")) && r.Get("id").length() > 0) {
					items.put(all.getJSONObject(i));
				}
			}
			return Server.Page(r, items);
		});
		// 热门标签: each mark once, by the number of items that carry it
		s.On("hottag", false, r -> {
			Map<String, JSONObject> marks = new LinkedHashMap<String, JSONObject>();
			JSONArray all = s.data.getJSONArray("content");
			for (int i = 0; i < all.length(); i++) {
				JSONObject c = all.getJSONObject(i);
				if (c.optString("markid").length() > 0) {
					JSONObject m = marks.get(c.getString("markid"));
					if (m == null) {
						marks.put(c.getString("markid"), m = new JSONObject().put("markid", c.getString("markid"))
								.put("marktitle", c.optString("marktitle")).put("count", 0));
					}
					m.put("count", m.getInt("count") + 1);
				}
			}
			List<JSONObject> list = new ArrayList<JSONObject>(marks.values());
			list.sort((a, b) -> b.optInt("count") - a.optInt("count"));
			return Server.Page(r, new JSONArray(list));
		});
		// 摇一摇: one course (not a courseware) at random
		s.On("shake", false, r -> {
			List<JSONObject> courses = new ArrayList<JSONObject>();
			JSONArray all = s.data.getJSONArray("content");
			for (int i = 0; i < all.length(); i++) {
				JSONObject c = all.getJSONObject(i);
				if (c.optString("flag").equals("course") && c.optInt("model") == 0) {
					courses.add(c);
				}
			}
			JSONArray items = new JSONArray();
			if (courses.size() > 0) {
				items.put(courses.get(sRandom.nextInt(courses.size())));
			}
			return Server.Result(0).put("items", items).put("end", true);
		});
	}
}
