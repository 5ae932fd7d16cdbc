// Stands in for the online platform server: POST /sys/json/datapost on the code's seven host names
// (form bizId, funcId, ver, authKey, data = JSON; answers {"resultCode":1|0, "resultMessage":text or JSON text})
// and XrzServer's and UpdateManager's calls (POST /btlinker/<function>, form fields; answers {"result":...}).
// JDK HttpsServer on port 443 of this machine (stubs/hosts points the names here), with the key the build makes for
// these names (-Dstubs.keystore, the test JVM trusts it); state kept in memory.
package com.veltedor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the platform's JSON posts and the form-field calls from one in-memory user list, so an
 * account registered through either path can log in through the other. Every request is handled
 * under the class lock, which start, reset, received and setLatestVersion also take, so a test can
 * read or reset state while the app's calls are in flight. Auth keys from 01/02 map straight to
 * users and are only dropped by reset.
 */
public class PlatformServer {
	static final int PORT = 443;
	// XrzServer's form field -> profile key
	static final String[][] FIELDS = { { "nickname", "nickName" }, { "sex", "gender" }, { "birthday", "birthday" },
			{ "height", "height" }, { "weight", "weight" }, { "email", "email" }, { "targetcaloris", "targetCalorie" },
			{ "steplength", "steplength" }, { "telephone", "telephone" }, { "address", "address" },
			{ "userimage", "userImage" }, { "fwversion", "fwversion" }, { "battery", "battery" } };
	static final String[] PROFILE = { "birthday", "gender", "height", "nickName", "weight", "email", "targetCalorie" };
	static HttpServer server;
	static final Map<String, List<JSONObject>> posted = new HashMap<>();
	static final List<User> users = new ArrayList<>();
	static final Map<String, User> keys = new HashMap<>();
	static int latestVersion = 1, nextMessage = 1;

	static class User {
		String id, login, password, registDate = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		JSONObject profile = new JSONObject();
		long distance;
		List<User> friends = new ArrayList<>();
		JSONArray messages = new JSONArray();

		String name() {
			String nick = profile.optString("nickName");
			return nick.isEmpty() ? login : nick;
		}
	}

	/** Starts the server once; a server left on the port by another Robolectric sandbox is stopped first. */
	public static synchronized void start() {
		if (server != null)
			return;
		for (int i = 0; server == null; i++) {
			try {
				HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
				https.setHttpsConfigurator(new HttpsConfigurator(tls()));
				server = https;
			} catch (BindException e) {
				if (i == 0)
					askOldServerToStop();
				if (i > 50)
					throw new IllegalStateException(e);
				sleep(100);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		server.createContext("/", PlatformServer::handle);
		server.start();
		// the JVM's first TLS handshake is slow: it is made here, before the app's first call
		try (SSLSocket socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket("localhost", PORT)) {
			socket.startHandshake();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** TLS with the key made for the platform's host names (pom: keytool into target/tls) */
	static SSLContext tls() throws Exception {
		char[] password = System.getProperty("stubs.keystore.password").toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("stubs.keystore"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	public static synchronized void reset() {
		posted.clear();
		users.clear();
		keys.clear();
		latestVersion = 1;
		nextMessage = 1;
	}

	/** The data objects posted to a platform function (or to XrzServer's: bizId "xrz", funcId the function name), in order. */
	public static synchronized List<JSONObject> received(String bizId, String funcId) {
		return new ArrayList<>(posted.getOrDefault(bizId + "/" + funcId, new ArrayList<>()));
	}

	public static synchronized void setLatestVersion(int version) {
		latestVersion = version;
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), answer;
		Map<String, String> form = new LinkedHashMap<>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		int status = 200;
		synchronized (PlatformServer.class) {
			if (path.equals("/sys/json/datapost"))
				answer = platform(form);
			else if (path.startsWith("/btlinker/"))
				answer = xrz(path.substring(10), form);
			else if (path.equals("/stubs/stop") && ex.getRequestMethod().equals("POST")) {
				answer = "stopping";
				HttpServer old = server;
				server = null;
				new Thread(() -> old.stop(0)).start();
			} else {
				answer = "not found";
				status = 404;
			}
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	static String platform(Map<String, String> form) {
		String fn = form.get("bizId") + "/" + form.get("funcId"), data = form.getOrDefault("data", "");
		JSONObject d;
		try {
			d = new JSONObject(data);
		} catch (Exception e) {
			d = new JSONObject(Map.of("data", data));
		}
		posted.computeIfAbsent(fn, k -> new ArrayList<>()).add(d);
		int code = 1;
		String message;
		try {
			// A missing or unknown authKey gives a null user here, so every function except 01/01
			// and 01/02 answers resultCode 0 with "Please log in first".
			message = call(fn, d, keys.get(form.get("authKey"))).toString();
		} catch (Exception e) {
			code = 0;
			message = (e instanceof JSONException ? "Bad data: " : "") + e.getMessage();
		}
		return "{\"resultCode\":" + code + ",\"resultMessage\":" + JSONObject.quote(message) + "}";
	}

	static Object call(String fn, JSONObject d, User me) throws Exception {
		if (fn.equals("01/01")) {
			register(d.getString("loginName").trim(), d.getString("password"), d.optString("email"));
			return "Register success";
		}
		if (fn.equals("01/02")) {
			User u = byLogin(d.getString("loginName").trim());
			if (u == null || !u.password.equals(d.getString("password")))
				throw refuse("Wrong login name or password");
			String key = UUID.randomUUID().toString();
			keys.put(key, u);
			return new JSONObject().put("authKey", key).put("userId", u.id);
		}
		if (me == null)
			throw refuse("Please log in first");
		switch (fn) {
		case "02/01":
			// Only the rounded distance is kept, as the running total that 02/05 ranks; the rest
			// of the sports data exists only in the posted record.
			me.distance += Math.round(d.getDouble("distance"));
			return "Sports data saved";
		case "02/02":
			return kept(d, "position");
		case "02/03":
			return kept(d, "sleepData");
		case "02/04":
			return kept(d, "temperature");
		case "02/11":
			return kept(d, "startPosition");
		case "02/05": {
			List<User> ranked = new ArrayList<>(users);
			ranked.sort((a, b) -> Long.compare(b.distance, a.distance));
			JSONArray list = new JSONArray();
			for (User u : ranked)
				list.put(new JSONObject().put("userName", u.name()).put("sumDistance", u.distance)
						.put("userId", u.id).put("ranking", ranked.indexOf(u) + 1));
			return new JSONObject().put("rankList", list).put("mySumDistance", me.distance)
					.put("myRanking", ranked.indexOf(me) + 1);
		}
		case "02/06": {
			JSONArray fans = new JSONArray();
			for (User u : users)
				if (u.friends.contains(me))
					fans.put(new JSONObject().put("userName", u.name()).put("userId", u.id).put("sumDistance", u.distance));
			return fans;
		}
		case "02/07":
			addFriend(me, find(d.getString("userName")));
			return "Add friend success";
		case "02/08": {
			JSONArray friends = new JSONArray();
			for (User u : me.friends)
				friends.put(new JSONObject().put("userName", u.name()).put("friedsId", u.id));
			return friends;
		}
		case "02/09": {
			User f = find(d.getString("userName"));
			if (!me.friends.remove(f))
				throw refuse("Not your friend");
			return "Delete friend success";
		}
		case "02/10": {
			User u = byId(d.getString("userId"));
			if (u == null)
				throw refuse("User does not exist");
			JSONObject profile = new JSONObject();
			for (String key : PROFILE)
				profile.put(key, u.profile.get(key));
			return profile;
		}
		case "02/12":
			return me.messages;
		case "02/13": {
			// All seven keys are read before any is written, so a request that lacks one fails
			// with "Bad data" and leaves the stored profile unchanged.
			JSONObject profile = new JSONObject();
			for (String key : PROFILE)
				profile.put(key, d.get(key));
			for (String key : PROFILE)
				me.profile.put(key, profile.get(key));
			return "Profile saved";
		}
		default:
			throw refuse("Unknown function " + fn);
		}
	}

	static String xrz(String fn, Map<String, String> f) {
		posted.computeIfAbsent("xrz/" + fn, k -> new ArrayList<>()).add(new JSONObject(f));
		String login = f.getOrDefault("loginname", "");
		User me = byLogin(login);
		boolean passwordOk = me != null && me.password.equals(f.get("password"));
		JSONObject answer = new JSONObject();
		String result = "success";
		try {
			switch (fn) {
			case "regist":
				if (me != null)
					result = "exist";
				else
					register(login, f.getOrDefault("password", ""), "");
				break;
			case "login":
				if (!passwordOk) {
					result = "fail";
					break;
				}
				for (String[] field : FIELDS)
					answer.put(field[0], me.profile.opt(field[1]));
				answer.put("registdate", me.registDate);
				break;
			case "commit":
			case "deviceinfor":
				if (me == null || fn.equals("commit") && !passwordOk) {
					result = "fail";
					break;
				}
				for (String[] field : FIELDS)
					if (f.containsKey(field[0]))
						me.profile.put(field[1], f.get(field[0]));
				break;
			case "friendadd": {
				User friend = byName(f.get("friend"));
				result = me == null ? "fail" : friend == null ? "noExist" : me.friends.contains(friend) ? "existAlready" : result;
				if (result.equals("success"))
					addFriend(me, friend);
				break;
			}
			case "friendcommit": {
				List<User> friends = new ArrayList<>();
				for (String id : f.getOrDefault("friends", "").split("#"))
					if (!id.isEmpty())
						friends.add(byName(id));
				if (me == null)
					result = "fail";
				else if (friends.contains(null))
					result = "noExist";
				else
					me.friends = friends;
				break;
			}
			// Nothing is sent or reset here; the answer only tells whether the login name exists.
			case "forgetpassword":
				result = me == null ? "noExist" : "success";
				break;
			case "version":
				answer.put("versionCode", latestVersion);
				break;
			default:
				result = "fail";
			}
			return answer.put("result", result).toString();
		} catch (Exception e) {
			return "{\"result\":\"fail\"}";
		}
	}

	static void register(String login, String password, String email) throws Exception {
		if (login.isEmpty() || password.isEmpty())
			throw refuse("Login name and password can not be empty");
		if (byLogin(login) != null)
			throw refuse("Login name already taken");
		User u = new User();
		// Ids follow the list size from 1000, so the third user gets 1002, and they start over
		// after reset.
		u.id = String.valueOf(1000 + users.size());
		u.login = login;
		u.password = password;
		u.profile.put("nickName", "").put("gender", "men").put("birthday", "").put("height", 0).put("weight", 0)
				.put("email", email).put("targetCalorie", 0).put("steplength", "500");
		users.add(u);
	}

	/**
	 * Only checks that the key is present, which raises a JSONException and so "Bad data"
	 * otherwise; the value itself is not stored.
	 */
	static String kept(JSONObject d, String key) throws Exception {
		d.get(key);
		return "Data saved";
	}

	static void addFriend(User me, User friend) throws Exception {
		if (friend == me)
			throw refuse("Can not add yourself");
		if (me.friends.contains(friend))
			throw refuse("Already your friend");
		me.friends.add(friend);
		friend.messages.put(new JSONObject().put("msgId", String.valueOf(nextMessage++))
				.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
				.put("msg", me.name() + " added you as a friend"));
	}

	static User find(String name) throws Exception {
		User u = byName(name);
		if (u == null)
			throw refuse("User does not exist");
		return u;
	}

	/** A user by id, login name or nick name. */
	static User byName(String name) {
		User u = byId(name);
		if (u == null)
			u = byLogin(name);
		for (int i = 0; u == null && i < users.size(); i++)
			if (users.get(i).profile.optString("nickName").equals(name))
				u = users.get(i);
		return u;
	}

	static User byLogin(String login) {
		for (User u : users)
			if (u.login.equals(login))
				return u;
		return null;
	}

	static User byId(String id) {
		for (User u : users)
			if (u.id.equals(id))
				return u;
		return null;
	}

	static Exception refuse(String message) {
		return new Exception(message);
	}

	static void askOldServerToStop() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL("https", "localhost",
					PORT, "/stubs/stop").openConnection();
			conn.setRequestMethod("POST");
			conn.getResponseCode();
			conn.disconnect();
		} catch (IOException e) {
			// nothing answers: the port is held by something else, start() gives up after its retries
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
