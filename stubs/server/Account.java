package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

/**
 * Part of the server replacement (see Server): feedback, changing and retrieving passwords, the
 * tools app and the app's update package (files under files/).
 */
class Account {
	static void Register(final Server s) {
		// 意见反馈: kept with its author and time
		s.On("feedback", true, r -> {
			if (r.Get("content").trim().isEmpty()) {
				return Server.Result(-1);
			}
			if (!s.data.has("feedback")) {
				s.data.put("feedback", new JSONArray());
			}
			s.data.getJSONArray("feedback").put(new JSONObject().put("user", r.user.getString("name"))
					.put("content", r.Get("content")).put("contact", r.Get("contact")).put("time", System.currentTimeMillis()));
			return Server.Result(0);
		});
		s.On("resetpassword", true, r -> {
			if (!r.user.optString("password").equals(r.Get("old"))) {
				return Server.Result(-10);
			}
			if (r.Get("new").isEmpty()) {
				return Server.Result(-1);
			}
			r.user.put("password", r.Get("new"));
			return Server.Result(0);
		});
		// 找回密码: nothing is mailed; the answer is the link to the user's mailbox
		s.On("retrievepass", false, r -> {
			JSONObject u = s.User(r.Get("account"));
			if (u == null) {
				return Server.Result(-10);
			}
			return Server.Result(0).put("msg", "mailto:" + u.getString("name") + "@" + Conf(s).getString("maildomain"));
		});
		s.On("wetool", false, r -> {
			JSONObject tool = Conf(s).getJSONObject("wetool");
			File f = new File(new File(Server.HOME, "files"), tool.getString("file"));
			return Server.Result(0).put("url", "{server}/files/" + f.getName()).put("version", tool.getString("version"))
					.put("size", String.format("%.2f", f.length() / 1048576.0));
		});
		s.On("update", false, r -> Server.Result(0).put("url", "{server}/files/" + Conf(s).getString("update"))
				.put("version", s.data.getJSONObject("enterprise").optString("version")));
	}

	private static JSONObject Conf(Server s) throws Exception {
		return s.data.getJSONObject("account");
	}
}
