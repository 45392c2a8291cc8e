/*
 * Stand-in for the app's HTTP API server (every http://*.example/api/... host in the app), which
 * can't be had here. A small com.sun.net.httpserver server that answers any Host and routes on the
 * path. Its content comes from api-data.json beside it, the files under /data/ from the data folder
 * beside it, and user state (accounts, codes, collections, mistakes, exam results) stays in
 * memory. Every reply is computed from that state and the request: {"status", "info", "data"}.
 * The app reaches it through the JVM proxy properties http.proxyHost and http.proxyPort.
 */
package example.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class ApiServer {
	private static final String[] TYPE_WORDS = { "", "单选", "多选", "判断", "填空", "简答" };
	/** An exam's numeric type code for each bank type id: 1 fill-in, 2 true/false, 3 single, 4 multiple, 5 short. */
	private static final String[] EXAM_CODES = { "", "3", "4", "2", "1", "5" };
	private static final int PAGE_SIZE = 10;
	private static final int RANDOM_PAPER_SIZE = 10;

	private final HttpServer server;
	private final JsonObject data;
	private final JsonArray users;
	private final Map<String, Integer> codes = new HashMap<>();
	private final Map<String, Set<String>> collections = new HashMap<>();
	private final Map<String, Set<String>> mistakes = new HashMap<>();
	private final Map<String, Map<String, String>> takenExams = new HashMap<>();
	private final Map<String, JsonArray> scores = new HashMap<>();
	private final Map<String, Map<String, String>> shortAnswers = new HashMap<>();
	private final Random random = new Random();
	private int nextScoreId = 1;

	public ApiServer(int port) throws IOException {
		try (InputStream in = ApiServer.class.getResourceAsStream("api-data.json")) {
			data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
		users = data.getAsJsonArray("users");
		// Listens on loopback only, so unlike the hosts it stands in for, nothing off this machine
		// can reach it.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Approves a pending (registered) account, as an administrator would. */
	public synchronized void approve(String mobile) {
		userBy("mobile", mobile).addProperty("state", "0");
	}

	/** The verification code last sent to the number (the text message its owner reads), or null. */
	public synchronized String sentCode(String mobile) {
		Integer code = codes.get(mobile);
		return code == null ? null : String.valueOf(code);
	}

	/** Starts the stand-in on the given port (default 8080) and keeps it running. */
	public static void main(String[] args) throws IOException {
		ApiServer s = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("API stand-in listening on 127.0.0.1:" + s.getPort());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/data/")) {
				serveFile(ex, path.substring("/data/".length()));
				return;
			}
			Map<String, String> p = params(ex);
			JsonObject reply;
			synchronized (this) {
				reply = route(path.replaceFirst("^/api/", ""), ex.getRequestMethod(), p,
						"http://" + ex.getRequestHeaders().getFirst("Host"));
			}
			if (reply == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	private JsonObject route(String path, String method, Map<String, String> p, String host) {
		String uid = p.getOrDefault("uid", "");
		switch (path) {
		case "user/login": return login(p, host);
		case "user/register": return register(p);
		case "users/getcode": return getCode(p);
		case "users/forget_password": return forgetPassword(p);
		case "users/edit_password": return editPassword(p);
		case "apply/get_avatar": {
			JsonObject u = userBy("id", uid);
			if (u == null) return reply(1, "用户不存在", null);
			JsonObject d = new JsonObject();
			d.addProperty("avatar", url(host, str(u, "avatar")));
			d.addProperty("user_name", str(u, "user_name"));
			return reply(0, "获取成功", d);
		}
		case "index/banner_list": return reply(0, "获取成功", urls(host, data.getAsJsonArray("banners")));
		case "index/video_list": return reply(0, "获取成功", urls(host, data.getAsJsonArray("videos")));
		case "index/case_list": return reply(0, "获取成功",
				pick(urls(host, ofType(data.getAsJsonArray("cases"), p.get("type"))), "id", "image_url", "title", "create_time", "source", "top"));
		case "index/case_view": return view(data.getAsJsonArray("cases"), p.get("data_id"), host);
		case "army/army_list":
			if ("GET".equals(method)) {
				return reply(0, "获取成功", data.getAsJsonArray("military"));
			}
			return articleList(p);
		case "army/army_view": return view(data.getAsJsonArray("articles"), p.get("data_id"), host);
		case "theme/type_list": return reply(0, "获取成功", data.getAsJsonArray("types"));
		case "theme/subject_list": return reply(0, "获取成功", data.getAsJsonArray("subjects"));
		default:
			break;
		}
		// everything below belongs to a logged-in user
		if (userBy("id", uid) == null) {
			return path.startsWith("theme/") || path.startsWith("study/") ? reply(1, "请先登录", null) : null;
		}
		switch (path) {
		case "theme/order_practice": return reply(0, "获取成功", questions(bank(), uid));
		case "theme/random_practice": {
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject q : bank()) {
				if (matches(q, "type", p.get("type")) && matches(q, "subject", p.get("subject"))) found.add(q);
			}
			Collections.shuffle(found, random);
			return reply(0, "获取成功", questions(found.subList(0, Math.min(RANDOM_PAPER_SIZE, found.size())), uid));
		}
		case "theme/study": {
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject q : bank()) {
				if (matches(q, "type", p.get("type"))) found.add(q);
			}
			return reply(0, "获取成功", questions(found, uid));
		}
		case "theme/add_collection":
		case "theme/cancel_collection": {
			String number = p.getOrDefault("data_id", "");
			if (question(number) == null) return reply(1, "试题不存在", null);
			Set<String> mine = set(collections, uid);
			if (path.endsWith("add_collection")) {
				return mine.add(number) ? reply(0, "收藏成功", null) : reply(1, "已收藏", null);
			}
			return mine.remove(number) ? reply(0, "已取消收藏", null) : reply(1, "未收藏", null);
		}
		case "theme/my_collection": return reply(0, "获取成功", questions(byNumbers(set(collections, uid)), uid));
		case "theme/mistakes_collection": return reply(0, "获取成功", questions(byNumbers(set(mistakes, uid)), uid));
		case "study/examination_list": {
			JsonArray list = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("exams")) {
				JsonObject exam = e.getAsJsonObject();
				String desc = takenExams.getOrDefault(uid, Collections.emptyMap()).get(str(exam, "id"));
				JsonObject o = pickOne(exam, "id", "title", "examination_time", "desc");
				o.addProperty("status", desc == null ? "0" : "1");
				if (desc != null) o.addProperty("desc", desc);
				list.add(o);
			}
			return reply(0, "获取成功", list);
		}
		case "study/examination": {
			JsonObject exam = find(data.getAsJsonArray("exams"), "id", p.get("data_id"));
			if (exam == null) return reply(1, "考试不存在", null);
			JsonArray list = questions(byNumbers(exam.getAsJsonArray("questions")), uid);
			for (JsonElement e : list) {
				JsonObject q = e.getAsJsonObject();
				q.addProperty("type", EXAM_CODES[typeIndex(str(q, "type"))]);
			}
			return reply(0, "获取成功", list);
		}
		case "study/assignment": return assignment(p, uid);
		case "study/my_examination": return reply(0, "获取成功", scores.getOrDefault(uid, new JsonArray()));
		case "study/plan_list": return reply(0, "获取成功", pick(data.getAsJsonArray("plans"), "id", "title"));
		case "study/plan_view": {
			JsonObject plan = find(data.getAsJsonArray("plans"), "id", p.get("data_id"));
			if (plan == null) return reply(1, "学习计划不存在", null);
			JsonArray videos = new JsonArray();
			for (JsonElement id : plan.getAsJsonArray("videos")) {
				videos.add(find(data.getAsJsonArray("videos"), "id", id.getAsString()));
			}
			JsonObject d = new JsonObject();
			d.add("video", urls(host, videos));
			d.add("theme", questions(byNumbers(plan.getAsJsonArray("questions")), uid));
			return reply(0, "获取成功", d);
		}
		default:
			return null;
		}
	}

	// ---- accounts ----

	private JsonObject login(Map<String, String> p, String host) {
		JsonObject u = userBy("mobile", p.get("mobile"));
		if (u == null) return reply(2, "该手机号未注册", null);
		if (!str(u, "password").equals(p.get("password"))) return reply(3, "密码错误", null);
		String state = str(u, "state");
		if (state.equals("6")) return reply(6, "账号正在审核中", null);
		if (state.equals("7")) return reply(7, "账号未通过审核", null);
		JsonObject d = pickOne(u, "id", "mobile", "password", "user_name");
		d.addProperty("avatar", url(host, str(u, "avatar")));
		return reply(0, "登录成功", d);
	}

	private JsonObject register(Map<String, String> p) {
		String mobile = p.getOrDefault("mobile", "");
		if (mobile.isEmpty() || p.getOrDefault("password", "").isEmpty()) return reply(2, "手机号和密码不能为空", null);
		if (userBy("mobile", mobile) != null) return reply(3, "该手机号已注册", null);
		if (!p.get("password").equals(p.get("confirm_password"))) return reply(4, "两次输入的密码不一致", null);
		JsonObject u = new JsonObject();
		u.addProperty("id", String.valueOf(users.size() + 1));
		u.addProperty("mobile", mobile);
		u.addProperty("password", p.get("password"));
		u.addProperty("user_name", p.getOrDefault("user_name", ""));
		u.addProperty("unit_name", p.getOrDefault("unit_name", ""));
		u.addProperty("avatar", "");
		u.addProperty("state", "6");
		users.add(u);
		return reply(1, "注册成功，请等待审核", null);
	}

	private JsonObject getCode(Map<String, String> p) {
		String mobile = p.getOrDefault("mobile", "");
		if (userBy("mobile", mobile) == null) return reply(2, "该手机号未注册", null);
		int code = 100000 + random.nextInt(900000);
		codes.put(mobile, code);
		JsonObject d = new JsonObject();
		d.addProperty("code", code);
		return reply(0, "验证码已发送", d);
	}

	private JsonObject forgetPassword(Map<String, String> p) {
		String mobile = p.getOrDefault("mobile", "");
		JsonObject u = userBy("mobile", mobile);
		Integer code = codes.get(mobile);
		if (u == null || code == null || !String.valueOf(code).equals(p.get("verify_code"))) return reply(2, "验证码错误", null);
		if (p.getOrDefault("passwd", "").isEmpty() || !p.get("passwd").equals(p.get("confirm_password"))) {
			return reply(3, "两次输入的密码不一致", null);
		}
		u.addProperty("password", p.get("passwd"));
		codes.remove(mobile);
		return reply(0, "密码已重置", null);
	}

	private JsonObject editPassword(Map<String, String> p) {
		JsonObject u = userBy("id", p.getOrDefault("uid", ""));
		if (u == null) return reply(1, "请先登录", null);
		if (!str(u, "password").equals(p.get("old_passwd"))) return reply(2, "原密码错误", null);
		if (p.getOrDefault("new_passwd", "").isEmpty() || !p.get("new_passwd").equals(p.get("confirm_password"))) {
			return reply(3, "两次输入的密码不一致", null);
		}
		u.addProperty("password", p.get("new_passwd"));
		return reply(0, "密码修改成功", null);
	}

	// ---- articles ----

	private JsonObject articleList(Map<String, String> p) {
		JsonArray all = pick(ofType(data.getAsJsonArray("articles"), p.get("type")), "id", "title", "create_time", "source", "top");
		String page = p.get("page");
		if (page == null || page.isEmpty()) return reply(0, "获取成功", all);
		int from = (Integer.parseInt(page) - 1) * PAGE_SIZE;
		JsonArray list = new JsonArray();
		for (int i = Math.max(from, 0); i < Math.min(from + PAGE_SIZE, all.size()); i++) {
			list.add(all.get(i));
		}
		return reply(0, "获取成功", list);
	}

	private JsonObject view(JsonArray items, String id, String host) {
		JsonObject item = find(items, "id", id);
		if (item == null) return reply(1, "内容不存在", null);
		JsonObject d = str(item, "flag").equals("2") ? pickOne(item, "flag")
				: pickOne(item, "flag", "title", "source", "create_time", "content");
		if (str(item, "flag").equals("2")) d.addProperty("http", url(host, str(item, "http")));
		return reply(0, "获取成功", d);
	}

	// ---- questions and exams ----

	private JsonObject assignment(Map<String, String> p, String uid) {
		String examId = p.getOrDefault("data_id", "");
		JsonObject exam = find(data.getAsJsonArray("exams"), "id", examId);
		if (exam == null) return reply(1, "考试不存在", null);
		Map<String, String> taken = takenExams.computeIfAbsent(uid, k -> new HashMap<>());
		if (taken.containsKey(examId)) return reply(2, "该考试已交卷", null);
		Map<String, String> given = new HashMap<>();
		try {
			for (JsonElement e : JsonParser.parseString(p.getOrDefault("answer", "")).getAsJsonArray()) {
				given.put(str(e.getAsJsonObject(), "question_number"), str(e.getAsJsonObject(), "answer"));
			}
		} catch (RuntimeException e) {
			return reply(3, "答案格式错误", null);
		}
		int objective = 0, right = 0;
		for (JsonElement n : exam.getAsJsonArray("questions")) {
			JsonObject q = question(n.getAsString());
			String type = str(q, "type");
			if (type.equals("5")) { // 简答题只保存，不计分
				shortAnswers.computeIfAbsent(uid, k -> new HashMap<>()).put(n.getAsString(), given.getOrDefault(n.getAsString(), ""));
				continue;
			}
			objective++;
			if (normalize(type, str(q, "answer")).equals(normalize(type, given.getOrDefault(n.getAsString(), "")))) {
				right++;
			} else {
				set(mistakes, uid).add(n.getAsString());
			}
		}
		int score = objective == 0 ? 0 : Math.round(100f * right / objective);
		String desc = "《" + str(exam, "title") + "》得分：" + score + "分，客观题答对" + right + "题，共" + objective + "题";
		taken.put(examId, desc);
		JsonObject record = new JsonObject();
		record.addProperty("id", String.valueOf(nextScoreId++));
		record.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		record.addProperty("score", String.valueOf(score));
		scores.computeIfAbsent(uid, k -> new JsonArray()).add(record);
		JsonObject d = new JsonObject();
		d.addProperty("desc", desc);
		return reply(0, "交卷成功", d);
	}

	/** Multiple choice compares its letters in A to E order; fill-in compares its blanks. */
	private static String normalize(String type, String answer) {
		String a = answer.trim();
		if (type.equals("2")) {
			StringBuilder letters = new StringBuilder();
			for (char c = 'A'; c <= 'E'; c++) {
				if (a.indexOf(c) >= 0) letters.append(c);
			}
			return letters.toString();
		}
		return type.equals("4") ? a.replaceAll("\\s*,\\s*", ",") : a;
	}

	private List<JsonObject> bank() {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray("questions")) list.add(e.getAsJsonObject());
		return list;
	}

	private JsonObject question(String number) {
		return find(data.getAsJsonArray("questions"), "question_number", number);
	}

	private List<JsonObject> byNumbers(Iterable<?> numbers) {
		List<JsonObject> list = new ArrayList<>();
		for (Object n : numbers) {
			JsonObject q = question(n instanceof JsonElement ? ((JsonElement) n).getAsString() : (String) n);
			if (q != null) list.add(q);
		}
		return list;
	}

	/** Questions as the screens read them, with the type word, the option count and this user's collection status. */
	private JsonArray questions(List<JsonObject> list, String uid) {
		JsonArray out = new JsonArray();
		for (JsonObject q : list) {
			JsonObject o = pickOne(q, "question_number", "stem", "content", "answer");
			o.addProperty("type", TYPE_WORDS[Integer.parseInt(str(q, "type"))]);
			o.addProperty("count", String.valueOf(JsonParser.parseString(str(q, "content")).getAsJsonArray().size()));
			o.addProperty("status", set(collections, uid).contains(str(q, "question_number")) ? "1" : "0");
			out.add(o);
		}
		return out;
	}

	private static int typeIndex(String word) {
		for (int i = 1; i < TYPE_WORDS.length; i++) {
			if (TYPE_WORDS[i].equals(word)) return i;
		}
		return 0;
	}

	/** An empty or absent filter matches everything. */
	private static boolean matches(JsonObject q, String key, String wanted) {
		return wanted == null || wanted.isEmpty() || str(q, key).equals(wanted);
	}

	// ---- helpers ----

	private JsonObject userBy(String key, String value) {
		return find(users, key, value);
	}

	private static Set<String> set(Map<String, Set<String>> map, String uid) {
		return map.computeIfAbsent(uid, k -> new LinkedHashSet<>());
	}

	/** The first item whose key has the value, or null. */
	private static JsonObject find(JsonArray items, String key, String value) {
		for (JsonElement e : items) {
			if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
		}
		return null;
	}

	private static JsonArray ofType(JsonArray items, String type) {
		JsonArray out = new JsonArray();
		for (JsonElement e : items) {
			if (str(e.getAsJsonObject(), "type").equals(type)) out.add(e);
		}
		return out;
	}

	private static JsonArray pick(JsonArray items, String... keys) {
		JsonArray out = new JsonArray();
		for (JsonElement e : items) out.add(pickOne(e.getAsJsonObject(), keys));
		return out;
	}

	private static JsonObject pickOne(JsonObject item, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) o.addProperty(k, str(item, k));
		return o;
	}

	/**
	 * A copy whose /data/ paths in URL fields, and in an HTML content's src attributes (BannerDetails
	 * loads it with no base URL), are absolute on the host that was asked.
	 */
	private static JsonArray urls(String host, JsonArray items) {
		JsonArray out = new JsonArray();
		for (JsonElement e : items) {
			JsonObject o = e.getAsJsonObject().deepCopy();
			for (String k : new String[] { "image_url", "video_url" }) {
				if (o.has(k)) o.addProperty(k, url(host, str(o, k)));
			}
			if (o.has("content")) o.addProperty("content", str(o, "content").replace("src=\"/data/", "src=\"" + host + "/data/"));
			out.add(o);
		}
		return out;
	}

	private static String url(String host, String path) {
		return path.startsWith("/") ? host + path : path;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static JsonObject reply(int status, String info, JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.addProperty("info", info);
		if (data != null) o.add("data", data);
		return o;
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		ex.getRequestBody().transferTo(body);
		Map<String, String> p = new LinkedHashMap<>();
		for (String part : (ex.getRequestURI().getRawQuery() + "&" + body.toString("UTF-8")).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
			}
		}
		return p;
	}

	private static void serveFile(HttpExchange ex, String name) throws IOException {
		InputStream in = name.contains("..") ? null : ApiServer.class.getResourceAsStream("data/" + name);
		if (in == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] bytes;
		try (InputStream i = in) {
			bytes = i.readAllBytes();
		}
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html; charset=utf-8"
				: "text/plain; charset=utf-8";
		send(ex, 200, type, bytes);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}
}
