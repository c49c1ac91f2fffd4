/*
 * Stand-in for the vendor's server, which commands the vehicles and cannot be had. It serves the
 * calls the app makes (HTTP on port 8088, the oil control socket on port 10001) from a small
 * data file, for the tests and for running the app locally. It is not the vendor's code.
 */
package stubserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Each HTTP request runs on a pooled thread and each control connection on its own thread; all of
 * them read the data loaded once in start, and they share the oilCut and settings state, so those
 * are concurrent collections.
 */
public class VendorServer {

	static final int HTTP_PORT = 8088;
	static final int CONTROL_PORT = 10001;
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	/**
	 * The client's beginTime and endTime and every time written back in replies use this pattern,
	 * in the system default zone.
	 */
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/**
	 * Eight compass points, clockwise from north, each 45 degrees apart; direction indexes into
	 * it.
	 */
	static final String[] DIRECTIONS = { "n", "ne", "e", "se", "s", "sw", "w", "nw" };

	/** 数据文件的结构 */
	static class Data {
		Version version;
		/**
		 * A vehicle whose latest point is older than this many minutes counts as offline.
		 */
		int offlineMinutes;
		Map<String, Server> servers;
		List<Account> accounts;
		List<Vehicle> vehicles;
	}

	static class Version {
		String versionNum, upgradeDes, downloadUrl;
	}

	static class Server {
		String host, company;
		int port, id;
	}

	static class Account {
		/**
		 * setting seeds the per-account push setting, which /apns/setSetting can later replace.
		 */
		String customerId, userAccount, accountType, name, password, controlPassword, setting;
		List<Group> groups;
	}

	static class Group {
		int gid;
		String gn;
		/**
		 * Initialised so that a group without these keys in the data file still iterates as empty
		 * in the recursive walks.
		 */
		List<String> vehicles = new ArrayList<String>();
		List<Group> groups = new ArrayList<Group>();
	}

	/** password and controlPassword are set only for a vehicle that allows a plate log-in */
	static class Vehicle {
		String vid, vn, sn, vt, customerId, password, controlPassword;
		int speedLimit, power, signal, satellites;
		double oil, oil2;
		boolean oilCut;
		List<Point> points;
	}

	/** ago: minutes before the server started; heading in degrees; odometer in km */
	static class Point {
		int ago, speed, heading;
		double lat, lng, odometer;
		boolean acc;
		/**
		 * Absolute epoch milliseconds, worked out in start from ago; transient, so Gson neither
		 * reads nor writes it.
		 */
		transient long time;
	}

	/** Whoever an auth token or a control log-in names: an account, or one vehicle by its plate */
	static class User {
		String password, controlPassword;
		List<Group> groups;
		/**
		 * Every vehicle id in the groups and their subgroups, filled by collectVids; visible and
		 * the control log-in check against it.
		 */
		List<String> vids = new ArrayList<String>();
	}

	private Data data;
	/**
	 * Keyed by vid, in data-file order.
	 */
	private final Map<String, Vehicle> vehicles = new LinkedHashMap<String, Vehicle>();
	/**
	 * Vids whose oil is cut: seeded from the data file, changed by control connections and read by
	 * HTTP threads.
	 */
	private final Set<String> oilCut = ConcurrentHashMap.newKeySet();
	/**
	 * Push settings keyed "customerId/account".
	 */
	private final Map<String, String> settings = new ConcurrentHashMap<String, String>();
	private final Map<String, Map<String, String>> registrations = new ConcurrentHashMap<String, Map<String, String>>();
	private HttpServer http;
	private ExecutorService pool;
	private ServerSocket control;

	public static VendorServer start(Path dataFile) throws IOException {
		VendorServer s = new VendorServer();
		// The data is read before any port opens, so a bad file fails without binding anything.
		try (Reader r = Files.newBufferedReader(dataFile, UTF_8)) {
			s.data = GSON.fromJson(r, Data.class);
		}
		long now = System.currentTimeMillis();
		for (Vehicle v : s.data.vehicles) {
			for (Point p : v.points) {
				// Example: with ago 90 a point is stamped 5,400,000 ms before now, so the whole
				// history shifts forward with each start.
				p.time = now - p.ago * 60000L;
			}
			// Oldest first; latest, parkedSince, parkedUntil and inRange rely on this order.
			v.points.sort(Comparator.comparingLong(p -> p.time));
			if (v.oilCut) {
				s.oilCut.add(v.vid);
			}
			s.vehicles.put(v.vid, v);
		}
		for (Account a : s.data.accounts) {
			if (a.setting != null) {
				s.settings.put(a.customerId + "/" + a.userAccount, a.setting);
			}
		}
		s.http = HttpServer.create(new InetSocketAddress(HTTP_PORT), 0);
		s.http.createContext("/", s::handle);
		s.pool = Executors.newCachedThreadPool();
		s.http.setExecutor(s.pool);
		s.http.start();
		s.control = new ServerSocket();
		// Set before bind so a restarted server can take the port again while old connections
		// linger.
		s.control.setReuseAddress(true);
		s.control.bind(new InetSocketAddress(CONTROL_PORT));
		// Daemon, so the accept loop alone does not keep the JVM running.
		Thread t = new Thread(s::acceptCommands, "vendor-control");
		t.setDaemon(true);
		t.start();
		return s;
	}

	public void stop() {
		// Zero delay: open exchanges are not waited for.
		http.stop(0);
		pool.shutdownNow();
		try {
			// Closing the socket makes accept throw, which ends the acceptCommands loop.
			control.close();
		} catch (IOException e) {
		}
	}

	public static void main(String[] args) throws IOException {
		// The default path is relative to the working directory.
		Path file = Path.of(args.length > 0 ? args[0] : "stubs/server/data.json");
		start(file);
		System.out.println("vendor stand-in on ports " + HTTP_PORT + " and " + CONTROL_PORT + " from " + file);
	}

	// ---------------------------------------------------------------- HTTP

	void handle(HttpExchange ex) throws IOException {
		try {
			// Sent on every reply, echoing the client's session id when it sends one.
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sessionId(ex) + "; Path=/");
			Map<String, String> q = params(ex);
			// Resolved once for all routes; a missing, undecryptable or wrong-password token gives
			// null, and the vehicle routes then answer an empty list or code 0106.
			User u = user(q.get("auth"));
			String path = ex.getRequestURI().getPath();
			Object reply;
			switch (path) {
			case "/rs/user/get_server":
				reply = server(q.get("server"));
				break;
			case "/user/login":
				reply = login(q);
				break;
			case "/vehicle/get_groups_vehicles":
				reply = u == null ? new ArrayList<Object>() : groups(u.groups);
				break;
			case "/gpsdata/get_details":
				reply = u == null ? new ArrayList<Object>() : details(u, q.get("vehicleId"));
				break;
			case "/gpsdata/get_detail":
				reply = u == null ? code("0106") : detail(u, q.get("vehicleId"));
				break;
			case "/gpsdata/get_status":
				reply = u == null ? new ArrayList<Object>()
						: statuses(u, q.containsKey("vehicleId") ? q.get("vehicleId") : q.get("groupId"));
				break;
			case "/gpsdata/get_history":
				reply = u == null ? new ArrayList<Object>() : history(u, q);
				break;
			case "/gpsdata/get_mileage_analysis":
				reply = u == null ? code("0106") : mileage(u, q);
				break;
			case "/gpsdata/get_acc_analysis":
				reply = u == null ? new ArrayList<Object>() : ignitions(u, q);
				break;
			case "/version/get_version":
				reply = map("downloadUrl", data.version.downloadUrl, "upgradeDes", data.version.upgradeDes,
						"versionNum", data.version.versionNum);
				break;
			case "/apns/setSetting":
				settings.put(q.get("customerId") + "/" + q.get("account"), q.get("setting"));
				reply = map("result", "0");
				break;
			case "/apns/user":
				reply = map("setting", settings.getOrDefault(q.get("customerId") + "/" + q.get("account"), ""));
				break;
			case "/apns/reg":
				// Keeps the whole parameter map of the latest registration for that customer and
				// account.
				registrations.put(q.get("customerId") + "/" + q.get("account"), q);
				reply = map("result", "0");
				break;
			default:
				// The download URL's path gets the fake package; the return skips the JSON reply,
				// and finally still closes the exchange.
				if (path.equals(URI.create(data.version.downloadUrl).getPath())) {
					download(ex);
				} else {
					ex.sendResponseHeaders(404, -1);
				}
				return;
			}
			byte[] body = GSON.toJson(reply).getBytes(UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
		} catch (Exception e) {
			e.printStackTrace();
			// A bodiless 500 for any failure, such as a missing or unparseable time parameter.
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	/** Keeps the client's session id, or gives a new one */
	static String sessionId(HttpExchange ex) {
		// A Cookie header may hold several pairs split by ';'; the first JSESSIONID found wins.
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<String>())) {
			for (String c : header.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals("JSESSIONID")) {
					return kv[1];
				}
			}
		}
		// A new id is 32 upper-case hex digits.
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	/** Query string and, for a POST, the form body */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), m);
		if ("POST".equals(ex.getRequestMethod())) {
			// Body pairs are parsed second, so they overwrite query pairs with the same name.
			parse(new String(ex.getRequestBody().readAllBytes(), UTF_8), m);
		}
		return m;
	}

	static void parse(String s, Map<String, String> m) {
		if (s == null) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			// Pairs without '=' or with an empty name are dropped; URLDecoder also turns '+' into
			// a space.
			if (i > 0) {
				m.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
			}
		}
	}

	void download(HttpExchange ex) throws IOException {
		// A repeated text line, giving a body of known length large enough to show download
		// progress.
		byte[] body = ("stand-in download for version " + data.version.versionNum + ", not an Android package\n")
				.repeat(100).getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
	}

	// ---------------------------------------------------------------- accounts

	Object server(String name) {
		// A missing or unknown server name gives an empty JSON object.
		Server s = name == null ? null : data.servers.get(name);
		if (s == null) {
			return new HashMap<String, Object>();
		}
		return map("company", s.company, "host", s.host, "id", s.id, "port", s.port, "server", name);
	}

	Object login(Map<String, String> q) {
		String password = q.get("password");
		// A vehicleNum parameter selects a plate log-in, whose reply uses the plate as both
		// account and name, with account type 0.
		if (q.containsKey("vehicleNum")) {
			Vehicle v = plate(q.get("vehicleNum"));
			if (v == null) {
				// 0104 means no such plate or account; 0105 means a wrong password.
				return code("0104");
			}
			if (!v.password.equals(password)) {
				return code("0105");
			}
			return map("customerId", v.customerId, "userAccount", v.vn, "accountType", "0", "name", v.vn);
		}
		for (Account a : data.accounts) {
			// customerId is optional; the first account with the user name wins.
			if (a.userAccount.equals(q.get("userAccount"))
					&& (q.get("customerId") == null || a.customerId.equals(q.get("customerId")))) {
				if (!a.password.equals(password)) {
					return code("0105");
				}
				return map("customerId", a.customerId, "userAccount", a.userAccount, "accountType", a.accountType,
						"name", a.name);
			}
		}
		return code("0104");
	}

	/** A vehicle one can log in with by its plate number */
	Vehicle plate(String vn) {
		for (Vehicle v : data.vehicles) {
			// Vehicles without a password cannot be logged into by plate.
			if (v.vn.equals(vn) && v.password != null) {
				return v;
			}
		}
		return null;
	}

	/** The user an auth token "type,customerId,account,password" names, if the password is right */
	User user(String auth) {
		if (auth == null) {
			return null;
		}
		// The limit of 4 leaves any commas in the password inside the last field; a failed
		// decryption gives an empty text, so one field, so null.
		String[] f = decrypt(auth).split(",", 4);
		if (f.length < 4) {
			return null;
		}
		User u = lookup(f[0], f[1], f[2]);
		return u != null && u.password.equals(f[3]) ? u : null;
	}

	/** Type "0" is a plate log-in, where the account is the vehicle number */
	User lookup(String type, String customerId, String account) {
		User u = new User();
		if ("0".equals(type)) {
			Vehicle v = plate(account);
			if (v == null || !v.customerId.equals(customerId)) {
				return null;
			}
			u.password = v.password;
			u.controlPassword = v.controlPassword;
			// the plate's own group, holding only its vehicle
			Group g = new Group();
			// Id and name come from the first account of that customer whose group tree holds the
			// vehicle; with none, gid is 0 and the plate is the name.
			Group owner = null;
			for (Account a : data.accounts) {
				if (owner == null && a.customerId.equals(customerId)) {
					owner = groupOf(a.groups, v.vid);
				}
			}
			g.gid = owner == null ? 0 : owner.gid;
			g.gn = owner == null ? v.vn : owner.gn;
			g.vehicles.add(v.vid);
			u.groups = List.of(g);
		} else {
			for (Account a : data.accounts) {
				if (a.customerId.equals(customerId) && a.userAccount.equals(account)) {
					u.password = a.password;
					u.controlPassword = a.controlPassword;
					u.groups = a.groups;
					break;
				}
			}
			// No matching account leaves password null.
			if (u.password == null) {
				return null;
			}
		}
		// Flattens the group tree into vids, which visible and the control log-in check.
		collectVids(u.groups, u.vids);
		return u;
	}

	/**
	 * Depth first: a group's own vehicles are checked before its subgroups.
	 */
	static Group groupOf(List<Group> groups, String vid) {
		for (Group g : groups) {
			if (g.vehicles.contains(vid)) {
				return g;
			}
			Group sub = groupOf(g.groups, vid);
			if (sub != null) {
				return sub;
			}
		}
		return null;
	}

	static void collectVids(List<Group> groups, List<String> vids) {
		for (Group g : groups) {
			vids.addAll(g.vehicles);
			collectVids(g.groups, vids);
		}
	}

	/** Reverses DESUtil.encrptStr: DES/CBC/PKCS5Padding, key "changeme", IV 1..8, URL-safe Base64 */
	static String decrypt(String auth) {
		try {
			Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec("changeme".getBytes(UTF_8), "DES"),
					new IvParameterSpec(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }));
			// Whitespace is stripped before URL-safe Base64 decoding; any failure, such as bad
			// padding, yields an empty text, which user rejects.
			return new String(c.doFinal(Base64.getUrlDecoder().decode(auth.replaceAll("\\s", ""))), UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	// ---------------------------------------------------------------- vehicles

	List<Object> groups(List<Group> groups) {
		// Mirrors the group tree recursively; each listed vid must exist in vehicles.
		List<Object> list = new ArrayList<Object>();
		for (Group g : groups) {
			List<Object> vs = new ArrayList<Object>();
			for (String vid : g.vehicles) {
				Vehicle v = vehicles.get(vid);
				vs.add(map("vid", v.vid, "vn", v.vn, "sn", v.sn, "vt", v.vt));
			}
			list.add(map("gid", g.gid, "gn", g.gn, "vehicles", vs, "groups", groups(g.groups)));
		}
		return list;
	}

	/** The vehicle if the user may see it */
	Vehicle visible(User u, String vid) {
		// An id the user does not hold gives null, so callers skip it rather than fail.
		return u.vids.contains(vid) ? vehicles.get(vid) : null;
	}

	static List<String> ids(String list) {
		List<String> ids = new ArrayList<String>();
		if (list != null) {
			for (String id : list.split(",")) {
				// Blank entries, as from "a,,b" or a trailing comma, are skipped.
				if (!id.trim().isEmpty()) {
					ids.add(id.trim());
				}
			}
		}
		return ids;
	}

	List<Object> details(User u, String vehicleIds) {
		List<Object> list = new ArrayList<Object>();
		for (String id : ids(vehicleIds)) {
			Vehicle v = visible(u, id);
			if (v != null) {
				list.add(info(v));
			}
		}
		return list;
	}

	Object detail(User u, String vid) {
		Vehicle v = vid == null ? null : visible(u, vid);
		// A vehicle the user cannot see gives an empty object, not an error code.
		return v == null ? new HashMap<String, Object>() : info(v);
	}

	List<Object> statuses(User u, String vehicleIds) {
		List<Object> list = new ArrayList<Object>();
		for (String id : ids(vehicleIds)) {
			Vehicle v = visible(u, id);
			if (v != null) {
				// Here ms is "1" online or "0" offline, unlike the text ms of info.
				list.add(map("vId", v.vid, "ms", online(v) ? "1" : "0", "vs", status(v, latest(v))));
			}
		}
		return list;
	}

	/** Vehicle info from the latest recorded point */
	Map<String, Object> info(Vehicle v) {
		// Needs at least one point, since latest reads the last element.
		Point p = latest(v);
		int vs = status(v, p);
		// Example: online with ACC on and oil cut gives "在线 ACC开 断油".
		String ms = online(v) ? "在线 " + (p.acc ? "ACC开" : "ACC关") : "离线";
		if (oilCut.contains(v.vid)) {
			ms += " 断油";
		}
		Map<String, Object> m = map("vid", v.vid, "vn", v.vn, "av", p.acc ? "1" : "0", "sn", v.sn, "vs", vs);
		m.putAll(map("lng", p.lng, "lat", p.lat, "s", String.valueOf(p.speed), "d", direction(p.heading),
				"gt", gt(p), "ms", ms, "a", address(p)));
		// oo and oo2 repeat the values of o and o2.
		m.putAll(map("p", v.power, "sg", v.signal, "pn", v.satellites, "o", num(v.oil), "o2", num(v.oil2),
				"oo", num(v.oil), "oo2", num(v.oil2)));
		m.put("tm", num(todayMileage(v)));
		// Parked time is given only for a stopped vehicle, from the first point of its current
		// stop until now.
		m.put("pt", vs == 0 ? duration(parkedSince(v, v.points.size() - 1), System.currentTimeMillis()) : "");
		return m;
	}

	/** A point's time as the app reads "gt": 8 hours ahead of the epoch milliseconds */
	static long gt(Point p) {
		// Example: a point at epoch millisecond 0 is sent as 28,800,000.
		return p.time + 8 * 3600000L;
	}

	static Point latest(Vehicle v) {
		return v.points.get(v.points.size() - 1);
	}

	boolean online(Vehicle v) {
		// Inclusive: a point exactly offlineMinutes old still counts as online.
		return System.currentTimeMillis() - latest(v).time <= data.offlineMinutes * 60000L;
	}

	/** 0 stopped, 1 moving, 2 speeding */
	static int status(Vehicle v, Point p) {
		// A speed equal to the limit counts as moving, not speeding.
		return p.speed == 0 ? 0 : p.speed > v.speedLimit ? 2 : 1;
	}

	static String direction(int heading) {
		// Example: heading 350 gives 7.78, rounded to 8, mod 8 is 0, so "n"; heading -90 is first
		// brought to 270, which gives 6, so "w".
		return DIRECTIONS[(int) Math.round(((heading % 360) + 360) % 360 / 45.0) % 8];
	}

	static String address(Point p) {
		// Formats with the default locale, so the decimal separator may differ from
		// GeocodeSearch's Locale.US text.
		return String.format("北纬%.4f度 东经%.4f度", p.lat, p.lng);
	}

	/** Odometer climb since local midnight */
	double todayMileage(Vehicle v) {
		// Midnight in the system default zone.
		long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		Point base = v.points.get(0);
		for (Point p : v.points) {
			// base ends as the last point before midnight, or the first point when none is;
			// example: odometer 1200 at 23:50 and 1235 now gives 35.
			if (p.time < midnight) {
				base = p;
			}
		}
		return latest(v).odometer - base.odometer;
	}

	/** Time of the first point of the stop that point i belongs to */
	static long parkedSince(Vehicle v, int i) {
		// Example: with speeds 5, 0, 0, 0 and i = 3, it walks back to index 1 and returns that
		// point's time.
		while (i > 0 && v.points.get(i - 1).speed == 0) {
			i--;
		}
		return v.points.get(i).time;
	}

	/** Time the stop that point i belongs to ended: the next moving point, or now */
	static long parkedUntil(Vehicle v, int i) {
		for (int j = i + 1; j < v.points.size(); j++) {
			if (v.points.get(j).speed > 0) {
				return v.points.get(j).time;
			}
		}
		// A stop with no later moving point is still going on.
		return System.currentTimeMillis();
	}

	static String duration(long from, long to) {
		// Whole minutes, truncated; example: 125 minutes gives "2小时5分钟", and 45 gives "45分钟".
		long minutes = (to - from) / 60000;
		return (minutes >= 60 ? minutes / 60 + "小时" : "") + minutes % 60 + "分钟";
	}

	// ---------------------------------------------------------------- history and statistics

	/** Indexes of the vehicle's points between beginTime and endTime, oldest first */
	List<Integer> inRange(Vehicle v, Map<String, String> q) {
		// A missing or malformed time throws, which handle answers with a 500.
		long begin = millis(q.get("beginTime"));
		long end = millis(q.get("endTime"));
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < v.points.size(); i++) {
			long t = v.points.get(i).time;
			// Both ends are inclusive.
			if (t >= begin && t <= end) {
				list.add(i);
			}
		}
		return list;
	}

	List<Object> history(User u, Map<String, String> q) {
		List<Object> list = new ArrayList<Object>();
		Vehicle v = visible(u, String.valueOf(q.get("vehicleId")));
		if (v == null) {
			return list;
		}
		for (int i : inRange(v, q)) {
			Point p = v.points.get(i);
			int vs = status(v, p);
			String pst = "", pet = "", pt = "";
			if (vs == 0) {
				// A stopped point's pst, pet and pt describe the whole stop it belongs to, so
				// consecutive stopped points repeat the same values.
				long since = parkedSince(v, i), until = parkedUntil(v, i);
				pst = text(since);
				pet = text(until);
				pt = duration(since, until);
			}
			Map<String, Object> m = map("lat", p.lat, "lng", p.lng, "gt", gt(p), "vs", vs, "ms", p.acc ? "ACC开" : "ACC关",
					"s", p.speed, "m", (int) p.odometer, "d", direction(p.heading));
			m.putAll(map("pst", pst, "pet", pet, "pt", pt));
			list.add(m);
		}
		return list;
	}

	Object mileage(User u, Map<String, String> q) {
		Vehicle v = visible(u, String.valueOf(q.get("vehicleId")));
		double sum = 0;
		if (v != null) {
			List<Integer> range = inRange(v, q);
			if (!range.isEmpty()) {
				// The odometer difference between the last and first points in range; none in
				// range leaves 0, sent as "0".
				sum = v.points.get(range.get(range.size() - 1)).odometer - v.points.get(range.get(0)).odometer;
			}
		}
		return map("sumMileage", num(sum));
	}

	/** Ignition-on periods from the points' ACC changes; one still open ends at the last point in range */
	List<Object> ignitions(User u, Map<String, String> q) {
		List<Object> list = new ArrayList<Object>();
		Vehicle v = visible(u, String.valueOf(q.get("vehicleId")));
		if (v == null) {
			return list;
		}
		Long on = null;
		long last = 0;
		for (int i : inRange(v, q)) {
			Point p = v.points.get(i);
			// Example: ACC on at 10:00 and 10:05, then off at 10:20, gives one 20-minute period; a
			// period still on at the range end closes at the last point in range.
			if (p.acc && on == null) {
				on = p.time;
			} else if (!p.acc && on != null) {
				list.add(ignition(on, p.time));
				on = null;
			}
			last = p.time;
		}
		if (on != null) {
			list.add(ignition(on, last));
		}
		return list;
	}

	static Object ignition(long on, long off) {
		// fireHoldTime is whole minutes, truncated.
		return map("onFireTime", text(on), "stopFireTime", text(off), "fireHoldTime", String.valueOf((off - on) / 60000));
	}

	// ---------------------------------------------------------------- oil control socket

	void acceptCommands() {
		// Each accepted connection gets its own thread; after stop closes the socket, accept
		// throws and the loop check ends it.
		while (!control.isClosed()) {
			try {
				Socket s = control.accept();
				new Thread(() -> command(s), "vendor-command").start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/**
	 * The app writes "*cmd,S12,type,account,customerId,vid,password,,#" to log in with the control
	 * password, then "*cmd,S20_0,...,#" (recover oil) or "*cmd,S20_1,...,#" (cut off oil) and a
	 * newline; replies are "*rsp,code,vid,message#" and the app stops at the final message.
	 */
	void command(Socket s) {
		try (s) {
			Reader in = new InputStreamReader(s.getInputStream(), UTF_8);
			Writer out = new OutputStreamWriter(s.getOutputStream(), UTF_8);
			// Log-in fields: [1] the code, [2] type, [3] account, [4] customerId, [5] vid, [6] the
			// control password.
			String[] login = frame(in);
			String[] cmd = frame(in);
			int c;
			// Reads the rest of the command line up to the newline, so no reply is written before
			// the whole request has arrived.
			while ((c = in.read()) != -1 && c != '\n') {
				// rest of the command line
			}
			// Too few fields or a stream ending early closes the socket without a reply.
			if (login == null || cmd == null || login.length < 7 || cmd.length < 2) {
				return;
			}
			String vid = login[5];
			// The same lookup as the HTTP token, but checked against the control password rather
			// than the log-in password.
			User u = lookup(login[2], login[4], login[3]);
			if (u == null || !u.vids.contains(vid) || !login[6].equals(u.controlPassword)) {
				// The failure reply carries the log-in frame's code.
				reply(out, login[1], vid, "密码错误，执行终止！");
				return;
			}
			// Any code other than S20_1 restores oil.
			boolean cut = "S20_1".equals(cmd[1]);
			// Two replies: an acknowledgement, then the result; the oil state changes between
			// them.
			reply(out, cmd[1], vid, "命令已发送，等待车辆响应");
			if (cut) {
				oilCut.add(vid);
			} else {
				oilCut.remove(vid);
			}
			reply(out, cmd[1], vid, cut ? "切断油电命令执行成功！" : "恢复油电命令执行成功！");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Fields of the next "*...#" frame, the first one keeping its '*'; null at the end */
	static String[] frame(Reader in) throws IOException {
		int c;
		// Skips anything before the '*'.
		while ((c = in.read()) != '*') {
			if (c == -1) {
				return null;
			}
		}
		StringBuilder sb = new StringBuilder("*");
		while ((c = in.read()) != '#') {
			if (c == -1) {
				return null;
			}
			sb.append((char) c);
		}
		// Limit -1 keeps trailing empty fields: "*cmd,S12,a,b,c,d,e,," gives nine fields, the last
		// two empty.
		return sb.toString().split(",", -1);
	}

	static void reply(Writer out, String code, String vid, String message) throws IOException {
		out.write("*rsp," + code + "," + vid + "," + message + "#");
		// Flushed per reply so the client sees each message as soon as it is written.
		out.flush();
	}

	// ---------------------------------------------------------------- helpers

	static Map<String, Object> map(Object... kv) {
		// Linked, so JSON keys keep the order given; expects key and value pairs, an even number
		// of arguments.
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static Map<String, Object> code(String code) {
		return map("code", code);
	}

	/** Numbers as texts: whole ones without a fraction, others to one decimal */
	static String num(double d) {
		// Example: 12.34 gives "12.3"; 4.96 rounds to 5.0 and gives "5".
		double r = Math.round(d * 10) / 10.0;
		return r == Math.rint(r) ? String.valueOf((long) r) : String.valueOf(r);
	}

	static long millis(String time) {
		// Read in the system default zone, the same zone text writes back in.
		return LocalDateTime.parse(time, TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	static String text(long millis) {
		return TIME.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
	}
}
