package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the learning platform's server, which can't be had: a small working replacement on
 * the JDK's HTTP server. It answers the client's requests (POST /api/ACTION with form parameters,
 * JSON answers carrying a "result" code) from its seed data (seed.json beside this file) and from
 * what clients send, and serves files under /files/ (the folder files/ beside this file); "{server}"
 * in an answer becomes this server's address.
 * Start: java -cp CLASSPATH server.Server PORT
 */
public class Server {
	public interface Api {
		JSONObject Call(Req r) throws Exception;
	}

	public static final String HOME = System.getProperty("server.home", "stubs/server");
	public final JSONObject data;
	private final HttpServer mHttp;
	private final Map<String, Api> mApis = new HashMap<String, Api>();
	private final Map<String, Boolean> mNeedLogin = new HashMap<String, Boolean>();
	/** session id to user name; a session that a newer login replaced maps to "" (kicked) */
	final Map<String, String> sessions = new HashMap<String, String>();
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

	public static void main(String[] args) throws Exception {
		Server s = Start(Integer.parseInt(args[0]));
		System.out.println("server on http://localhost:" + s.Port() + "/");
	}

	public static Server Start(int port) throws Exception {
		return new Server(port);
	}

	private Server(int port) throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(new File(HOME, "seed.json").toPath()), "UTF-8"));
		Accounts.Register(this);
		Content.Register(this);
		Users.Register(this);
		Account.Register(this);
		Exams.Register(this);
		QA.Register(this);
		Surveys.Register(this);
		Rating.Register(this);
		Search.Register(this);
		Training.Register(this);
		Social.Register(this);
		Push.Register(this);
		mHttp = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		mHttp.setExecutor(Executors.newCachedThreadPool());
		mHttp.createContext("/", this::Handle);
		mHttp.start();
	}

	public int Port() {
		return mHttp.getAddress().getPort();
	}

	public void Stop() {
		mHttp.stop(0);
	}

	/** Registers an action; login says whether it needs a live session. */
	public void On(String action, boolean login, Api api) {
		mApis.put(action, api);
		mNeedLogin.put(action, login);
	}

	/** One request: its parameters and, with a live session, its user. */
	public class Req {
		public final Map<String, String> p;
		public JSONObject user;
		public String sid;
		public final byte[] body;

		Req(Map<String, String> p, byte[] body) {
			this.p = p;
			this.body = body;
		}

		public String Get(String name) {
			String v = p.get(name);
			return v == null ? "" : v;
		}

		public int Int(String name, int def) {
			try {
				return Integer.parseInt(Get(name));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		public Server server() {
			return Server.this;
		}
	}

	private void Handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] out;
		String type = "application/json; charset=utf-8";
		int code = 200;
		try {
			byte[] body = Read(ex.getRequestBody());
			Map<String, String> p = Form(ex.getRequestURI().getRawQuery());
			String ctype = ex.getRequestHeaders().getFirst("Content-Type");
			if (ctype != null && ctype.startsWith("application/x-www-form-urlencoded")) {
				p.putAll(Form(new String(body, "UTF-8")));
			}
			if (path.startsWith("/api/")) {
				out = Api(path.substring(5), new Req(p, body)).toString().replace("{server}", "http://localhost:" + Port()).getBytes("UTF-8");
			} else if (path.startsWith("/files/")) {
				String name = path.substring(7);
				byte[] up;
				synchronized (this) {
					up = uploads.get(name);
				}
				File f = new File(new File(HOME, "files"), name);
				if (up != null) {
					out = up;
				} else if (!name.contains("..") && f.isFile()) {
					out = Files.readAllBytes(f.toPath());
				} else {
					throw new FileNotFoundException(name);
				}
				synchronized (this) {
					Content.Served(this, new Req(p, body), name);
				}
				type = Files.probeContentType(f.toPath());
				type = type == null ? "application/octet-stream" : type;
			} else {
				throw new FileNotFoundException(path);
			}
		} catch (FileNotFoundException e) {
			code = 404;
			out = new byte[0];
		} catch (Exception e) {
			code = 500;
			out = String.valueOf(e).getBytes("UTF-8");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private JSONObject Api(String action, Req r) throws Exception {
		Api api = mApis.get(action);
		if (api == null) {
			return Result(-1);
		}
		synchronized (this) {
			r.sid = r.Get("sid");
			String name = sessions.get(r.sid);
			if (name != null && name.length() > 0) {
				r.user = User(name);
			}
			if (mNeedLogin.get(action) && r.user == null) {
				return Result("".equals(name) ? -4 : -40);
			}
			return api.Call(r);
		}
	}

	public JSONObject User(String name) {
		JSONArray users = data.optJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.optJSONObject(i).optString("name").equals(name)) {
				return users.optJSONObject(i);
			}
		}
		return null;
	}

	/** Starts a session for a user; an older session of that user is kicked. */
	public String NewSession(String name) {
		for (Map.Entry<String, String> e : sessions.entrySet()) {
			if (e.getValue().equals(name)) {
				e.setValue("");
			}
		}
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, name);
		return sid;
	}

	/** Stores an upload and answers the path it is served under. */
	public String Store(String name, byte[] content) {
		String path = "upload/" + UUID.randomUUID().toString().substring(0, 8) + "_" + name;
		uploads.put(path, content);
		return "{server}/files/" + path;
	}

	public static JSONObject Result(int result) throws Exception {
		return new JSONObject().put("result", result);
	}

	/** The entry of a list with this id, or null. */
	public static JSONObject Find(JSONArray all, String id) {
		for (int i = 0; all != null && i < all.length(); i++) {
			if (all.optJSONObject(i).optString("id").equals(id)) {
				return all.optJSONObject(i);
			}
		}
		return null;
	}

	/** Whether a list of names holds this one. */
	public static boolean Has(JSONArray a, String v) {
		for (int i = 0; a != null && i < a.length(); i++) {
			if (a.optString(i).equals(v)) {
				return true;
			}
		}
		return false;
	}

	/** One page (parameters page, size) of a list. */
	public static JSONObject Page(Req r, JSONArray all) throws Exception {
		int size = Math.max(1, r.Int("size", 20)), page = Math.max(1, r.Int("page", 1));
		JSONArray items = new JSONArray();
		for (int i = (page - 1) * size; i < all.length() && i < page * size; i++) {
			items.put(all.get(i));
		}
		return Result(0).put("items", items).put("end", page * size >= all.length());
	}

	static byte[] Read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}

	static Map<String, String> Form(String s) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		if (s != null) {
			for (String kv : s.split("&")) {
				int eq = kv.indexOf('=');
				if (eq > 0) {
					p.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return p;
	}
}
