// Stand-in for the app's backend server (https.HttpURL), run on this machine.
package com.drabeto.relev.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend at https.HttpURL (http://www.service.example:80/Backend), reached
 * through stubs/hosts on 127.0.0.1:80. Users, profiles and feedback live in memory; articles,
 * versions, firmware, serial->MAC table and buy link are read from stubs/backend.
 */
public class BackendServer {

	private static final Path DATA = Paths.get("stubs", "backend");
	private static HttpServer server;
	private static final List<JsonObject> users = new ArrayList<>();
	private static final List<String[]> feedbacks = new ArrayList<>();
	private static String buyLink;

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/Backend/", BackendServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
			users.clear();
			feedbacks.clear();
			buyLink = null;
		}
	}

	/** Replaces the buy link of stubs/backend/buylink.txt until stop(); "" means none is on offer. */
	public static synchronized void setBuyLink(String link) {
		buyLink = link;
	}

	public static synchronized int feedbackCount() {
		return feedbacks.size();
	}

	private static void handle(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/Backend/".length());
		String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/Backend/";
		Map<String, String> p = params(ex.getRequestURI().getRawQuery());
		p.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		if (name.startsWith("files/")) {
			Path file = DATA.resolve(name.substring(6)).normalize();
			if (!file.getParent().equals(DATA) || !Files.isRegularFile(file)) {
				send(ex, 404, "text/plain", new byte[0]);
				return;
			}
			String type = URLConnection.guessContentTypeFromName(file.toString());
			send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
			return;
		}
		if (name.equals("Article")) {
			JsonObject a = read("articles.json").getAsJsonArray().get(Integer.parseInt(p.get("id"))).getAsJsonObject();
			String html = "<html><head><meta charset=\"utf-8\"></head><body><h2>" + a.get("title").getAsString()
					+ "</h2><img src=\"" + base + "files/" + a.get("img").getAsString() + "\" width=\"100%\"><p>"
					+ a.get("content").getAsString() + "</p></body></html>";
			send(ex, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			return;
		}
		JsonObject r;
		synchronized (BackendServer.class) {
			r = reply(name, p, base);
		}
		if (r == null) {
			send(ex, 404, "text/plain", new byte[0]);
		} else {
			send(ex, 200, "application/json;charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static JsonObject reply(String name, Map<String, String> p, String base) throws IOException {
		JsonObject r = new JsonObject();
		JsonObject u;
		switch (name) {
		case "UserRegister.action":
		case "UserEmailRegister.action":
			boolean byPhone = name.equals("UserRegister.action");
			String key = byPhone ? "user_phone" : "user_email";
			String id = p.get(byPhone ? "phone" : "email");
			if (byPhone && !codeRight(p)) {
				r.addProperty("result", 2);
				r.addProperty("status", 468);
			} else if (find(key, id) != null) {
				result(r, 0, byPhone ? "该手机号已注册" : "该邮箱已注册");
			} else {
				u = new JsonObject();
				u.addProperty("user_id", users.size() + 1);
				for (String f : new String[] { "user_nick", "user_brith", "user_pain_cause", "user_pain_region",
						"user_sex", "user_height", "user_weight", "user_phone", "user_email" }) {
					u.addProperty(f, "");
				}
				u.addProperty(key, id);
				u.addProperty("password", p.get("password"));
				u.addProperty("reg_date", p.get("date"));
				users.add(u);
				result(r, 1, "注册成功");
			}
			return r;
		case "UserLogin.action":
			u = find("user_" + p.get("type"), p.get(p.get("type")));
			if (u == null || !u.get("password").getAsString().equals(p.get("password"))) {
				return result(r, 0, "账号或密码错误");
			}
			return userInfo(r, u);
		case "GetUserInfo.action":
			u = find("user_id", p.get("id"));
			return u == null ? result(r, 0, "用户不存在") : userInfo(r, u);
		case "SavePersonInfo.action":
			u = find("user_id", p.get("user_id"));
			if (u == null) {
				return result(r, 0, "用户不存在");
			}
			String[][] fields = { { "nick", "user_nick" }, { "brith", "user_brith" }, { "cause", "user_pain_cause" },
					{ "region", "user_pain_region" }, { "sex", "user_sex" }, { "height", "user_height" },
					{ "weight", "user_weight" } };
			for (String[] f : fields) {
				u.addProperty(f[1], p.get(f[0]));
			}
			return result(r, 1, "保存成功");
		case "ForgetPassword.action":
		case "ForgetEmailPassword.action":
			boolean phone = name.equals("ForgetPassword.action");
			if (phone && !codeRight(p)) {
				r.addProperty("result", 2);
				r.addProperty("status", 468);
				return r;
			}
			u = phone ? find("user_phone", p.get("phone")) : find("user_email", p.get("email"));
			if (u == null) {
				return result(r, 0, phone ? "该手机号未注册" : "该邮箱未注册");
			}
			u.addProperty("password", p.get("password"));
			return result(r, 1, "修改成功");
		case "SubmitFeedBack.action":
			boolean ok = !p.getOrDefault("feedback_email", "").isEmpty() && !p.getOrDefault("feedback_content", "").isEmpty();
			if (ok) {
				feedbacks.add(new String[] { p.get("feedback_email"), p.get("feedback_content"), p.get("feedback_date") });
			}
			r.addProperty("result", String.valueOf(ok));
			return r;
		case "GetDiscoverInfo.action":
			JsonArray all = read("articles.json").getAsJsonArray(), rows = new JsonArray();
			int size = Integer.parseInt(p.get("rows"));
			for (int i = (Integer.parseInt(p.get("page")) - 1) * size; i >= 0 && i < all.size() && rows.size() < size; i++) {
				JsonObject a = all.get(i).getAsJsonObject(), row = new JsonObject();
				row.add("title", a.get("title"));
				row.add("describe", a.get("describe"));
				row.addProperty("img_url", base + "files/" + a.get("img").getAsString());
				row.addProperty("url", base + "Article?id=" + i);
				rows.add(row);
			}
			r.add("discoverInfo", rows);
			return r;
		case "GetBuyLink.action":
			String link = buyLink != null ? buyLink
					: new String(Files.readAllBytes(DATA.resolve("buylink.txt")), StandardCharsets.UTF_8).trim();
			result(r, link.isEmpty() ? 0 : 1, link.isEmpty() ? "暂无购买链接" : "");
			r.addProperty("buyLinkUrl", link);
			return r;
		case "VersionUpdate.action":
			JsonObject app = read("versions.json").getAsJsonObject().getAsJsonObject("app"), info = new JsonObject();
			info.add("version_code", app.get("version_code"));
			info.addProperty("apk_load_url", base + "files/" + app.get("apk").getAsString());
			info.add("update_content", app.get("update_content"));
			r.add("info", info);
			return r;
		case "DownLoadBinFile.action":
			JsonObject ota = read("versions.json").getAsJsonObject().getAsJsonObject("firmware").deepCopy();
			ota.addProperty("path", base + "files/" + ota.get("fileName").getAsString());
			r.addProperty("result", 1);
			r.add("otaInfo", ota);
			return r;
		case "GetMacAddress":
			for (String line : Files.readAllLines(DATA.resolve("devices.txt"))) {
				String[] s = line.trim().split("\\s+");
				if (s.length == 2 && s[0].equals(p.get("serialNum"))) {
					r.addProperty("result", 1);
					r.addProperty("macAddress", s[1]);
					return r;
				}
			}
			return result(r, 0, "未找到该设备");
		default:
			return null;
		}
	}

	/** cn.smssdk 替身不下发验证码：任意 4 位数字即算正确 */
	private static boolean codeRight(Map<String, String> p) {
		return p.getOrDefault("verificationCode", "").matches("\\d{4}");
	}

	private static JsonObject find(String key, String value) {
		for (JsonObject u : users) {
			if (u.get(key).getAsString().equals(value)) {
				return u;
			}
		}
		return null;
	}

	private static JsonObject userInfo(JsonObject r, JsonObject u) {
		JsonObject info = u.deepCopy();
		info.remove("password");
		info.remove("reg_date");
		r.addProperty("result", 1);
		r.add("userInfo", info);
		return r;
	}

	private static JsonObject result(JsonObject r, int result, String msg) {
		r.addProperty("result", result);
		r.addProperty("msg", msg);
		return r;
	}

	private static JsonElement read(String file) throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(DATA.resolve(file)), StandardCharsets.UTF_8));
	}

	/** 解析 a=1&b=2（GET 的查询串或 POST 的正文，URL 编码 UTF-8） */
	private static Map<String, String> params(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null) {
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
							URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return m;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
