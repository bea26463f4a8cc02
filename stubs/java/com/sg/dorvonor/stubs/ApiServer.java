/*
 * Stand-in for the app's web API, which can't be had here: a small working replacement on the
 * JDK's HTTP server, run in-process by the tests and the start on 127.0.0.1. The route sits in the
 * query string (index.php?/api/user/signin), requests are form posts, answers are JSON
 * {"status", "data", "message"}. Users, balances and purchases live in memory for the run;
 * programs.json, vouchers.json and the team images under graphics/ are its data.
 */
package com.sg.dorvonor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApiServer {

	/** Every field a playlist row carries; those a program does not hold are sent empty. */
	private static final String[] ROW_FIELDS = {"id", "name1", "name2", "full_name1", "full_name2",
			"featured", "stream_url", "stream_type", "content_type", "price1", "event_time",
			"graphics_folder1", "graphics_folder2", "team1_score", "team2_score", "match_title",
			"group_title", "infoid", "infotype", "infofolder", "infotitle", "inforshort",
			"infoduration", "infowinner", "start_time", "end_time"};
	private static final String[] SIGNUP_FIELDS = {"firstname", "lastname", "displayname", "email",
			"password", "cell"};

	private final HttpServer server;
	private final List<JSONObject> programs = new ArrayList<JSONObject>();
	/** Unspent voucher codes and their credits; a code is removed once used. */
	private final Map<String, Integer> vouchers = new HashMap<String, Integer>();
	private final List<JSONObject> users = new ArrayList<JSONObject>();
	/** Program ids bought, by user id. */
	private final Map<String, Set<String>> bought = new HashMap<String, Set<String>>();

	public ApiServer() throws IOException, JSONException {
		JSONArray data = new JSONArray(new String(resource("programs.json"), StandardCharsets.UTF_8));
		for (int i = 0; i < data.length(); i++) {
			programs.add(data.getJSONObject(i));
		}
		JSONObject codes = new JSONObject(new String(resource("vouchers.json"), StandardCharsets.UTF_8));
		for (Iterator<String> it = codes.keys(); it.hasNext(); ) {
			String code = it.next();
			vouchers.put(code, codes.getInt(code));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/isl2014/", exchange -> handle(exchange));
		server.start();
	}

	/** What Constants.BASE_URL is set to. */
	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/isl2014";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int graphics = path.indexOf("/content_thumbnails/graphics/");
		try {
			if (graphics >= 0) {
				String file = "graphics/" + path.substring(graphics + "/content_thumbnails/graphics/".length());
				InputStream image = getClass().getClassLoader().getResourceAsStream(file);
				if (image == null) {
					send(exchange, 404, "text/plain", "No such image".getBytes(StandardCharsets.UTF_8));
				} else {
					send(exchange, 200, "image/png", readAll(image));
				}
				return;
			}
			// "index.php?/api/playlist/get/?status=2&offset=0": the route, then its own query.
			String query = exchange.getRequestURI().getRawQuery();
			if (query == null) query = "";
			int mark = query.indexOf('?');
			String route = (mark < 0 ? query : query.substring(0, mark)).replaceAll("/+$", "");
			Map<String, String> params = new HashMap<String, String>();
			if (mark >= 0) parseForm(query.substring(mark + 1), params);
			parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1), params);
			JSONObject answer;
			synchronized (this) {
				answer = answer(route, params);
			}
			if (answer == null) {
				send(exchange, 404, "application/json", failure("Unknown route " + route).toString().getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (JSONException e) {
			send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private JSONObject answer(String route, Map<String, String> p) throws JSONException {
		switch (route) {
			case "/api/user/signup": return signUp(p);
			case "/api/user/signin": return signIn(p);
			case "/api/user/balance": return balance(p);
			case "/api/voucher/update": return redeem(p);
			case "/api/playlist/subscirbe": return subscribe(p);
			case "/api/playlist/get": return playlist(p);
			default: return null;
		}
	}

	private JSONObject signUp(Map<String, String> p) throws JSONException {
		for (String field : SIGNUP_FIELDS) {
			if (value(p, field).trim().isEmpty()) return failure("The field " + field + " is required.");
		}
		if (userByEmail(p.get("email")) != null) return failure("This email is already registered.");
		JSONObject user = new JSONObject();
		for (String field : SIGNUP_FIELDS) user.put(field, p.get(field));
		user.put("id", String.valueOf(users.size() + 1));
		user.put("balance", 0);
		users.add(user);
		bought.put(user.getString("id"), new HashSet<String>());
		return success(account(user), "Welcome, " + user.getString("displayname") + "!");
	}

	private JSONObject signIn(Map<String, String> p) throws JSONException {
		JSONObject user = userByEmail(p.get("email"));
		if (user == null || !user.getString("password").equals(p.get("password"))) {
			return failure("Wrong email or password.");
		}
		return success(account(user), "Signed in.");
	}

	private JSONObject balance(Map<String, String> p) throws JSONException {
		JSONObject user = userById(p.get("id"));
		if (user == null) return failure("Unknown user.");
		return success(new JSONArray().put(new JSONObject().put("balance", user.getInt("balance"))), "");
	}

	private JSONObject redeem(Map<String, String> p) throws JSONException {
		JSONObject user = userById(p.get("id"));
		if (user == null) return failure("Unknown user.");
		Integer credits = vouchers.remove(value(p, "voucher").trim());
		if (credits == null) return failure("This voucher code is not valid or has been used.");
		user.put("balance", user.getInt("balance") + credits);
		return success(account(user), credits + " credits were added to your balance.");
	}

	private JSONObject subscribe(Map<String, String> p) throws JSONException {
		JSONObject program = programById(p.get("programid"));
		JSONObject user = userById(p.get("userid"));
		if (program == null) return failure("Unknown match.");
		if (user == null) return failure("Unknown user.");
		Set<String> mine = bought.get(user.getString("id"));
		if (mine.contains(program.getString("id"))) return failure("You have already bought this match.");
		int price = Integer.parseInt(program.getString("price1"));
		if (user.getInt("balance") < price) return failure("Not enough credit: this match costs " + price + ".");
		user.put("balance", user.getInt("balance") - price);
		mine.add(program.getString("id"));
		return success(account(user), "You can now watch this match.");
	}

	private JSONObject playlist(Map<String, String> p) throws JSONException {
		String status = value(p, "status");
		Set<String> mine = bought.get(value(p, "userid"));
		if (mine == null) mine = new HashSet<String>();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject program : programs) {
			boolean wanted;
			if (status.equals("1")) wanted = program.optString("featured").equals("1");
			else if (status.equals("2")) wanted = mine.contains(program.getString("id"));
			else if (status.equals("3")) wanted = value(p, "type").isEmpty() || program.optString("stream_type").equals(p.get("type"));
			else return failure("Unknown status " + status + ".");
			if (wanted) rows.add(program);
		}
		rows.sort((a, b) -> Integer.parseInt(b.optString("id")) - Integer.parseInt(a.optString("id")));
		int offset = number(p, "offset");
		int limit = number(p, "limit");
		int end = limit == 0 ? rows.size() : Math.min(rows.size(), offset + limit);
		JSONArray data = new JSONArray();
		for (int i = offset; i < end; i++) {
			JSONObject program = rows.get(i);
			JSONObject row = new JSONObject();
			for (String field : ROW_FIELDS) row.put(field, program.optString(field));
			if (mine.contains(program.getString("id"))) {
				row.put("stream_url", baseUrl() + "/streams/" + program.getString("id") + ".m3u8");
			}
			data.put(row);
		}
		return success(data, "");
	}

	private JSONObject userByEmail(String email) throws JSONException {
		for (JSONObject user : users) {
			if (user.getString("email").equalsIgnoreCase(email == null ? "" : email.trim())) return user;
		}
		return null;
	}

	private JSONObject userById(String id) throws JSONException {
		for (JSONObject user : users) {
			if (user.getString("id").equals(id)) return user;
		}
		return null;
	}

	private JSONObject programById(String id) throws JSONException {
		for (JSONObject program : programs) {
			if (program.getString("id").equals(id)) return program;
		}
		return null;
	}

	private static JSONObject account(JSONObject user) throws JSONException {
		return new JSONObject().put("id", user.getString("id")).put("balance", user.getInt("balance"));
	}

	private static JSONObject success(Object data, String message) throws JSONException {
		return new JSONObject().put("status", "SUCCESS").put("data", data).put("message", message);
	}

	private static JSONObject failure(String message) throws JSONException {
		return new JSONObject().put("status", "FAILURE").put("data", JSONObject.NULL).put("message", message);
	}

	private static String value(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}

	private static int number(Map<String, String> p, String key) {
		String v = value(p, key);
		return v.isEmpty() ? 0 : Integer.parseInt(v);
	}

	private static void parseForm(String form, Map<String, String> into) throws IOException {
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private byte[] resource(String name) throws IOException {
		InputStream in = getClass().getClassLoader().getResourceAsStream(name);
		if (in == null) throw new IOException("Missing stand-in data " + name);
		return readAll(in);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
