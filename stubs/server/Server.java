/*
 * Stands in for the app's backend, which can't be had: the JSON actions of
 * http://api.shop-events.example/index.php?ctrl=site&action=..., the pictures and pages of api.shop.example and
 * api.store.example, and the UnionPay pay page (api.payhost.example, api.shop.example), all answered by one
 * process on the loopback (default port 80; stubs/hosts maps the names to 127.0.0.1).
 * State is kept in memory, seeded from stubs/server/seed.json (or -Dserver.seed=FILE). SMS codes are logged to
 * stdout instead of being sent. The pay page is a billing stand-in that always answers unpaid.
 * Every time value is in Unix seconds; countdownTime is remaining seconds.
 * Start: java -Djdk.net.hosts.file=stubs/hosts -cp target/classes:ANDROID_ALL_JAR server.Server [port]
 * It exits when the process that started it ends.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Server {
	static final String EVHOST = "http://api.shop-events.example", SHOPHOST = "http://api.shop.example";
	static final Object LOCK = new Object();
	static final SecureRandom rnd = new SecureRandom();
	static PrintStream out;

	static JSONObject seed;
	static final Map<Integer, User> users = new LinkedHashMap<>();
	static final Map<Integer, Event> events = new LinkedHashMap<>();
	static final Map<String, Order> orders = new HashMap<>();
	static final Map<String, Code> codes = new HashMap<>();
	static final List<Win> wins = new ArrayList<>();
	static final List<Post> posts = new ArrayList<>();
	/** Uploaded pictures by path. */
	static final Map<String, byte[]> files = new ConcurrentHashMap<>();
	static final Map<String, byte[]> placeholders = new ConcurrentHashMap<>();
	static byte[] apk;
	static int nextUid, nextEid, nextAddr = 1, nextOrder = 1, nextWin = 1, nextPost = 1;
	static boolean loading;

	static class User {
		int uid, credit;
		String mobile, pwd, uname, avatar = EVHOST + "/uploads/avatar/default.png", token;
		long regTime;
		final List<Addr> addrs = new ArrayList<>();
		final List<Notice> notices = new ArrayList<>();
	}

	static class Addr { int id; String cityid, areaid, val; }

	static class Notice { String content; long time; boolean sent; }

	/** One round (period) of a goods item. */
	static class Event {
		int eid, number, joinedCount, ptye = 1;
		JSONObject g;
		long endTime, drawTime, luckyTime;
		final List<Join> joins = new ArrayList<>();
		final List<String> free = new ArrayList<>();
		final List<Win> winners = new ArrayList<>();
		JSONArray forced;
	}

	static class Join { int uid, count; long time; String ip; List<String> numbers; }

	static class Win { int id, uid; Event e; String number, prizeNum; Post post; }

	static class Post { int bid; Win win; String btitle, content; List<String> imgs = new ArrayList<>(); long time; Set<Integer> reports = new HashSet<>(); }

	static class Order { String subid; int uid, cost; List<int[]> lines = new ArrayList<>(); boolean paid; }

	static class Code { String code; long time; }

	/** A failure answered as {code, message}. */
	static class Fail extends RuntimeException {
		final int code;
		Fail(int code, String message) { super(message); this.code = code; }
	}

	/** Request parameters: query string, urlencoded body and multipart fields merged; the last value of a name wins. */
	static class Req {
		final Map<String, String> p = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		String ip;

		String s(String k) { String v = p.get(k); return v == null ? "" : v; }

		int i(String k, int def) {
			try { return Integer.parseInt(s(k).trim()); } catch (Exception e) { return def; }
		}

		double d(String k) {
			try { return Double.parseDouble(s(k).trim()); } catch (Exception e) { return Double.NaN; }
		}
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		String seedPath = System.getProperty("server.seed", "stubs/server/seed.json");
		load(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
		HttpServer hs = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		hs.createContext("/", Server::handle);
		hs.setExecutor(Executors.newFixedThreadPool(8));
		hs.start();
		out.println("[server] listening on 127.0.0.1:" + port + ", seed " + seedPath);
		// Stop together with the process that started us (a shell script, Maven, a test JVM).
		ProcessHandle.current().parent().ifPresent(ph -> ph.onExit().thenRun(() -> {
			out.println("[server] parent process ended, exiting");
			System.exit(0);
		}));
	}

	static long now() { return System.currentTimeMillis() / 1000; }

	static String display(long t) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return f.format(new Date(t * 1000));
	}

	// ---------------------------------------------------------------- seed

	static void load(String text) throws Exception {
		seed = new JSONObject(text);
		long now = now();
		JSONArray us = seed.getJSONArray("users");
		for (int i = 0; i < us.length(); i++) {
			JSONObject j = us.getJSONObject(i);
			User u = new User();
			u.uid = j.getInt("uid");
			u.mobile = j.getString("mobile");
			u.pwd = j.getString("pwd");
			u.uname = j.getString("uname");
			u.credit = j.optInt("credit");
			u.avatar = j.optString("avatar", u.avatar);
			u.regTime = now - 30 * 86400;
			JSONArray as = j.optJSONArray("addresses");
			for (int k = 0; as != null && k < as.length(); k++) {
				Addr a = new Addr();
				a.id = nextAddr++;
				a.cityid = as.getJSONObject(k).getString("cityid");
				a.areaid = as.getJSONObject(k).getString("areaid");
				a.val = as.getJSONObject(k).getString("val");
				u.addrs.add(a);
			}
			users.put(u.uid, u);
			nextUid = Math.max(nextUid, u.uid + 1);
		}
		loading = true;
		JSONArray gs = seed.getJSONArray("goods");
		for (int i = 0; i < gs.length(); i++) {
			JSONObject g = gs.getJSONObject(i);
			JSONArray rs = g.getJSONArray("rounds");
			for (int k = 0; k < rs.length(); k++) {
				JSONObject r = rs.getJSONObject(k);
				Event e = newEvent(g, r.getInt("eid"), r.getInt("goodNumber"));
				long drawAt = r.optLong("drawAt", 0);
				JSONArray js = r.getJSONArray("joins");
				for (int m = 0; m < js.length(); m++)
					join(e, js.getJSONArray(m).getInt(0), js.getJSONArray(m).getInt(1), "127.0.0.1",
						now + Math.min(drawAt, 0) - 3600 + m * 60);
				if (r.has("drawAt")) {
					if (e.ptye == 2)
						e.drawTime = now + drawAt;
					else
						e.endTime = now + drawAt;
				}
				e.forced = r.optJSONArray("winners");
				nextEid = Math.max(nextEid, e.eid + 1);
			}
		}
		loading = false;
		for (int i = 0; i < gs.length(); i++)
			openNext(gs.getJSONObject(i));
		tick();
		for (User u : users.values())
			for (Notice n : u.notices)
				n.sent = true; // draws of the seeded past are no news
		JSONArray ps = seed.optJSONArray("posts");
		for (int i = 0; ps != null && i < ps.length(); i++) {
			JSONObject j = ps.getJSONObject(i);
			for (Win w : wins)
				if (w.e.eid == j.getInt("eid") && w.uid == j.getInt("uid") && w.post == null) {
					Post p = new Post();
					p.bid = nextPost++;
					p.win = w;
					p.btitle = j.getString("btitle");
					p.content = j.getString("content");
					p.time = now - j.optLong("ago");
					JSONArray im = j.optJSONArray("imgs");
					for (int k = 0; im != null && k < im.length(); k++)
						p.imgs.add(im.getString(k));
					w.post = p;
					posts.add(p);
					break;
				}
		}
		// The apk the version check points to: a stand-in archive.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(bos)) {
			z.putNextEntry(new ZipEntry("README.txt"));
			z.write("Stand-in update package served by the replacement backend.\n".getBytes(StandardCharsets.UTF_8));
			z.closeEntry();
		}
		apk = bos.toByteArray();
		out.println("[server] seeded " + users.size() + " users, " + events.size() + " rounds, " + wins.size() + " wins, " + posts.size() + " posts");
	}

	// ---------------------------------------------------------------- rounds and draws

	static Event newEvent(JSONObject g, int eid, int number) {
		Event e = new Event();
		e.eid = eid;
		e.g = g;
		e.number = number;
		int n = g.optInt("limitedJoin");
		for (int i = 1; i <= n; i++)
			e.free.add(String.valueOf(10000000 + i));
		Collections.shuffle(e.free, rnd);
		long period = g.optLong("period");
		if (period > 0)
			e.endTime = now() + period;
		events.put(eid, e);
		return e;
	}

	/** Opens the next round of the goods when none is collecting. */
	static void openNext(JSONObject g) {
		if (loading)
			return;
		int last = 0;
		for (Event e : events.values())
			if (e.g == g) {
				if (e.ptye == 1)
					return;
				last = Math.max(last, e.number);
			}
		newEvent(g, nextEid++, last + 1);
	}

	static int limit(Event e) { return e.g.optInt("limitedJoin"); }

	static int price(Event e) { return e.g.optInt("price"); }

	static int userCount(Event e, int uid) {
		int n = 0;
		for (Join j : e.joins)
			if (j.uid == uid)
				n += j.count;
		return n;
	}

	/** Sells count slots of e to uid, one lucky number each; a full round starts its draw countdown. */
	static Join join(Event e, int uid, int count, String ip, long time) {
		Join j = new Join();
		j.uid = uid;
		j.count = count;
		j.time = time;
		j.ip = ip;
		j.numbers = new ArrayList<>(e.free.subList(0, count));
		e.free.subList(0, count).clear();
		e.joins.add(j);
		e.joinedCount += count;
		if (e.joinedCount >= limit(e)) {
			e.ptye = 2;
			e.drawTime = time + e.g.optLong("drawDelay", 180);
			openNext(e.g);
		}
		return j;
	}

	/** Draws every round that is due: full rounds at their draw time, collecting rounds at their end time. */
	static void tick() {
		long now = now();
		for (Event e : new ArrayList<>(events.values())) {
			if (e.ptye == 2 && now >= e.drawTime) {
				draw(e, e.drawTime);
			} else if (e.ptye == 1 && e.endTime > 0 && now >= e.endTime) {
				if (e.joinedCount > 0) {
					draw(e, e.endTime);
					openNext(e.g);
				} else {
					long period = e.g.optLong("period");
					e.endTime = now + (period > 0 ? period : 86400);
				}
			}
		}
	}

	/** Picks luckyCount winners at random among the sold numbers (seeded past rounds name their winners). */
	static void draw(Event e, long when) {
		List<String[]> sold = new ArrayList<>();
		for (Join j : e.joins)
			for (String n : j.numbers)
				sold.add(new String[] { n, String.valueOf(j.uid) });
		Collections.shuffle(sold, rnd);
		int count = Math.min(Math.max(1, e.g.optInt("luckyCount", 1)), sold.size());
		List<String[]> picked = new ArrayList<>();
		for (int i = 0; e.forced != null && i < e.forced.length(); i++)
			for (String[] s : sold)
				if (s[1].equals(e.forced.optString(i)) && !picked.contains(s)) {
					picked.add(s);
					break;
				}
		for (String[] s : sold)
			if (picked.size() < count && !picked.contains(s))
				picked.add(s);
		e.ptye = 3;
		e.luckyTime = when;
		for (String[] s : picked) {
			Win w = new Win();
			w.id = nextWin++;
			w.uid = Integer.parseInt(s[1]);
			w.e = e;
			w.number = s[0];
			w.prizeNum = String.valueOf(10000000 + rnd.nextInt(90000000));
			e.winners.add(w);
			wins.add(w);
		}
		Set<Integer> told = new HashSet<>();
		for (Join j : e.joins) {
			User u = users.get(j.uid);
			if (u == null || !told.add(j.uid))
				continue;
			Notice n = new Notice();
			n.time = when;
			Win mine = null;
			for (Win w : e.winners)
				if (w.uid == j.uid)
					mine = w;
			n.content = mine != null
				? "恭喜您！您参与的第" + e.number + "期《" + e.g.optString("title") + "》已开奖，您的号码" + mine.number + "中奖，兑奖码" + mine.prizeNum + "。"
				: "您参与的第" + e.number + "期《" + e.g.optString("title") + "》已开奖，幸运号码" + e.winners.get(0).number + "，很遗憾您未中奖。";
			u.notices.add(n);
		}
		out.println("[draw] eid " + e.eid + " (" + e.g.optString("title") + " #" + e.number + ") winners " + picked.size()
			+ (picked.isEmpty() ? "" : ": uid " + picked.get(0)[1] + " number " + picked.get(0)[0]));
	}

	// ---------------------------------------------------------------- JSON of the state

	static JSONObject ok() throws Exception { return new JSONObject().put("code", 0).put("message", ""); }

	static User user(int uid) { return users.get(uid); }

	static String uname(int uid) { User u = users.get(uid); return u == null ? "" : u.uname; }

	static String avatar(int uid) { User u = users.get(uid); return u == null ? "" : u.avatar; }

	static String location(User u) {
		if (u == null || u.addrs.isEmpty())
			return "";
		String[] ca = areaOf(u.addrs.get(0).cityid, u.addrs.get(0).areaid);
		return ca == null ? "" : ca[1];
	}

	/** {cityName, aname} of an address city/area, or null. */
	static String[] areaOf(String cid, String aid) {
		JSONArray cs = seed.optJSONArray("addrCities");
		for (int i = 0; i < cs.length(); i++) {
			JSONObject c = cs.optJSONObject(i);
			if (!c.optString("cid").equals(cid))
				continue;
			JSONArray as = c.optJSONArray("areas");
			for (int k = 0; k < as.length(); k++)
				if (as.optJSONObject(k).optString("aid").equals(aid))
					return new String[] { c.optString("cityName"), as.optJSONObject(k).optString("aname") };
		}
		return null;
	}

	static Win winOf(Event e, int uid) {
		for (Win w : e.winners)
			if (w.uid == uid)
				return w;
		return null;
	}

	static String shareUrl(Event e) { return SHOPHOST + "/index.php?ctrl=site&action=html_goodinfo&eid=" + e.eid; }

	static long countdown(Event e) {
		if (e.ptye == 2)
			return Math.max(0, e.drawTime - now());
		if (e.ptye == 1 && e.endTime > 0)
			return Math.max(0, e.endTime - now());
		return 0;
	}

	/** The event object (ActionsModel keys). */
	static JSONObject eventJson(Event e, String cid, User me) throws Exception {
		JSONObject g = e.g;
		JSONArray names = new JSONArray();
		for (Win w : e.winners)
			names.put(new JSONObject().put("name", uname(w.uid)).put("luckAvatar", avatar(w.uid)).put("luckyUid", String.valueOf(w.uid)));
		Win mine = me == null ? null : winOf(e, me.uid);
		Event prev = null;
		for (Event x : events.values())
			if (x.g == g && x.ptye == 3 && x.number < e.number && (prev == null || x.number > prev.number))
				prev = x;
		JSONObject last = new JSONObject().put("uname", "").put("goodNumber", "").put("addtime", "").put("code", "").put("litpic", "");
		if (prev != null && !prev.winners.isEmpty()) {
			Win w = prev.winners.get(0);
			last.put("uname", uname(w.uid)).put("goodNumber", String.valueOf(prev.number)).put("addtime", display(prev.luckyTime))
				.put("code", w.number).put("litpic", avatar(w.uid));
		}
		JSONArray slides = g.optJSONArray("slidepic");
		return new JSONObject().put("eid", String.valueOf(e.eid)).put("cid", cid).put("title", g.optString("title"))
			.put("litpic", g.optString("litpic")).put("corIcon", g.optString("corIcon"))
			.put("price", String.valueOf(price(e))).put("listprice", g.optString("listprice"))
			.put("ptye", e.ptye).put("limitedJoin", limit(e)).put("joinedCount", e.joinedCount)
			.put("canBeJoined", e.ptye == 1 ? 1 : 0).put("goodNumber", String.valueOf(e.number))
			.put("countdownTime", countdown(e)).put("luckyTime", e.luckyTime)
			.put("luckyCount", e.ptye == 3 ? e.winners.size() : g.optInt("luckyCount", 1)).put("luckNames", names)
			.put("prizeNum", mine == null ? "" : mine.prizeNum).put("lastluck", last.toString())
			.put("storeid", g.optString("shopid"))
			.put("slidepic", slides == null ? "[]" : slides.toString()).put("slidepicCount", String.valueOf(slides == null ? 0 : slides.length()))
			.put("shareUrl", shareUrl(e)).put("description", g.optString("description"));
	}

	static JSONArray events(List<Event> l, String cid, User me, Req r) throws Exception {
		JSONArray a = new JSONArray();
		for (Event e : page(l, r))
			a.put(eventJson(e, cid, me));
		return a;
	}

	static <T> List<T> page(List<T> l, Req r) {
		int page = Math.max(1, r.i("page", 1)), n = r.i("pageCount", 20);
		if (n <= 0)
			n = 20;
		int from = (page - 1) * n;
		return from >= l.size() ? new ArrayList<>() : l.subList(from, Math.min(l.size(), from + n));
	}

	/** The newest round of every goods item. */
	static List<Event> latest() {
		Map<JSONObject, Event> m = new LinkedHashMap<>();
		for (Event e : events.values())
			if (!m.containsKey(e.g) || m.get(e.g).number < e.number)
				m.put(e.g, e);
		return new ArrayList<>(m.values());
	}

	static List<Event> collecting() {
		List<Event> l = new ArrayList<>();
		for (Event e : events.values())
			if (e.ptye == 1)
				l.add(e);
		return l;
	}

	/** getEventList: 1 ten-yuan zone, 2 revealing soon / revealed, 3 popular, 4 fewest left, 5 newest, 6 largest total. */
	static List<Event> eventList(int cid) {
		List<Event> l = collecting();
		switch (cid) {
		case 1:
			l.removeIf(e -> price(e) != 10);
			break;
		case 2:
			l = new ArrayList<>();
			for (Event e : events.values())
				if (e.ptye == 2 || e.ptye == 3)
					l.add(e);
			l.sort((a, b) -> a.ptye != b.ptye ? a.ptye - b.ptye
				: a.ptye == 2 ? Long.compare(a.drawTime, b.drawTime) : Long.compare(b.luckyTime, a.luckyTime));
			break;
		case 3:
			l.sort((a, b) -> b.joinedCount - a.joinedCount);
			break;
		case 4:
			l.sort(Comparator.comparingInt((Event e) -> limit(e) - e.joinedCount));
			break;
		case 6:
			l.sort((a, b) -> limit(b) - limit(a));
			break;
		default:
			l.sort((a, b) -> b.eid - a.eid);
		}
		return l;
	}

	static Event event(Req r) {
		Event e = events.get(r.i("eid", -1));
		if (e == null)
			throw new Fail(3, "活动不存在");
		return e;
	}

	static JSONObject shop(String id) {
		JSONArray ss = seed.optJSONArray("shops");
		for (int i = 0; i < ss.length(); i++)
			if (ss.optJSONObject(i).optString("shopid").equals(id))
				return ss.optJSONObject(i);
		return null;
	}

	static JSONObject article(String aid) {
		JSONArray as = seed.optJSONArray("articles");
		for (int i = 0; i < as.length(); i++)
			if (as.optJSONObject(i).optString("aid").equals(aid))
				return as.optJSONObject(i);
		return null;
	}

	static JSONObject postJson(Post p, User me) throws Exception {
		JSONArray imgs = new JSONArray();
		for (String s : p.imgs)
			imgs.put(new JSONObject().put("img", s));
		Event e = p.win.e;
		return new JSONObject().put("bbsid", String.valueOf(p.bid)).put("eid", String.valueOf(e.eid)).put("btitle", p.btitle)
			.put("etitle", e.g.optString("title")).put("goodNumber", String.valueOf(e.number)).put("publishDate", p.time)
			.put("avatar", avatar(p.win.uid)).put("uname", uname(p.win.uid)).put("content", p.content).put("bbsimgs", imgs)
			.put("prize", e.g.optString("title")).put("luckyNumber", p.win.number).put("lukyName", uname(p.win.uid))
			.put("luckyTime", e.luckyTime).put("isreport", me != null && p.reports.contains(me.uid) ? 1 : 0);
	}

	static JSONObject myBbsJson(Win w) throws Exception {
		return new JSONObject().put("goodluckid", String.valueOf(w.id)).put("eid", String.valueOf(w.e.eid))
			.put("bbsid", w.post == null ? "" : String.valueOf(w.post.bid)).put("etitle", w.e.g.optString("title"))
			.put("goodNumber", String.valueOf(w.e.number)).put("luckyTime", w.e.luckyTime).put("litpic", w.e.g.optString("litpic"))
			.put("lisprice", w.e.g.optString("listprice")).put("ispublish", w.post == null ? 0 : 1);
	}

	static JSONObject userAnswer(User u) throws Exception {
		if (u.token == null)
			u.token = hex(16);
		return ok().put("accessToken", u.token).put("uid", String.valueOf(u.uid)).put("mobile", u.mobile).put("uname", u.uname);
	}

	static String hex(int bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes; i++)
			sb.append(String.format("%02x", rnd.nextInt(256)));
		return sb.toString();
	}

	static String mask(String m) { return m.length() >= 11 ? m.substring(0, 3) + "****" + m.substring(7) : m; }

	// ---------------------------------------------------------------- accounts

	/** The user named by uid + accessToken, or null. */
	static User viewer(Req r) {
		User u = users.get(r.i("uid", -1));
		return u != null && u.token != null && u.token.equals(r.s("accessToken")) ? u : null;
	}

	static User auth(User me) {
		if (me == null)
			throw new Fail(4, "请先登录");
		return me;
	}

	static User byMobile(String m) {
		for (User u : users.values())
			if (u.mobile.equals(m))
				return u;
		return null;
	}

	/** getRegistCode / getpasswd: makes a code, "sends" it (stdout), and answers the resend interval. */
	static JSONObject smsCode(Req r, boolean register) throws Exception {
		String m = r.s("mobile").trim();
		if (!m.matches("1\\d{10}"))
			throw new Fail(2, "手机号码错误");
		if (register && byMobile(m) != null)
			throw new Fail(2, "该手机号已注册");
		if (!register && byMobile(m) == null)
			throw new Fail(2, "该手机号未注册");
		int interval = seed.optInt("smsInterval", 60);
		String key = (register ? "reg:" : "pwd:") + m;
		Code c = codes.get(key);
		long now = now();
		if (c == null || now - c.time >= interval) {
			c = new Code();
			c.code = String.format("%06d", rnd.nextInt(1000000));
			c.time = now;
			codes.put(key, c);
			out.println("[SMS] to " + m + " code " + c.code + " (" + (register ? "register" : "reset") + ")");
		}
		return ok().put("mobile", m).put("registCode", "").put("minSenconds", String.valueOf(interval - (now - c.time)));
	}

	/** Codes stay valid for 10 minutes. */
	static boolean codeOk(String key, String code) {
		Code c = codes.get(key);
		return c != null && now() - c.time < 600 && c.code.equals(code.trim());
	}

	// ---------------------------------------------------------------- actions

	static JSONObject act(String a, Req r) throws Exception {
		User me = viewer(r);
		JSONObject o = ok();
		switch (a) {
		case "geBussinesCities":
			return o.put("content", seed.getJSONArray("cities"));
		case "getcitylist":
			return o.put("content", seed.getJSONArray("addrCities"));
		case "getadList":
			return o.put("adList", seed.getJSONArray("ads"));
		case "getCategory":
			return o.put("content", seed.getJSONArray("categories"));
		case "getHotWord": {
			JSONArray hw = seed.getJSONArray("hotwords"), c = new JSONArray();
			for (int i = 0; i < hw.length(); i++)
				c.put(new JSONObject().put("hotword", hw.getString(i)));
			return o.put("content", c);
		}
		case "getEventList": {
			int cid = r.i("cid", 0);
			return o.put("content", events(eventList(cid), String.valueOf(cid), me, r));
		}
		case "getcidgoodlist": {
			List<Event> l = collecting();
			l.removeIf(e -> !e.g.optString("gcid").equals(r.s("cid")));
			return o.put("content", events(l, r.s("cid"), me, r));
		}
		case "getEventInfo": {
			Event e = event(r);
			if ("setInfo".equals(r.s("type"))) {
				JSONArray sets = e.g.optJSONArray("sets");
				return o.put("content", sets == null ? new JSONArray() : sets);
			}
			return o.put("content", eventJson(e, r.s("cid").isEmpty() ? "0" : r.s("cid"), me));
		}
		case "getStoreInfo": {
			JSONObject s = shop(r.s("storeID"));
			if (s == null)
				throw new Fail(3, "商家不存在");
			JSONObject c = new JSONObject();
			for (String k : new String[] { "companyName", "address", "mobile", "companyDesc", "litpic", "lat", "lng" })
				c.put(k, s.opt(k));
			c.put("storeid", s.optString("shopid"));
			return o.put("content", c).put("goodDish", s.optJSONArray("goodDish"));
		}
		case "getJoinedInfo": {
			Event e = event(r);
			Map<Integer, JSONObject> rows = new LinkedHashMap<>();
			for (Join j : e.joins) {
				JSONObject row = rows.get(j.uid);
				if (row == null) {
					User u = user(j.uid);
					row = new JSONObject().put("uid", String.valueOf(j.uid)).put("nickname", uname(j.uid)).put("avatar", avatar(j.uid))
						.put("location", location(u)).put("ip", j.ip).put("mobile", u == null ? "***" : mask(u.mobile))
						.put("joinedTime", j.time).put("joinednum", 0).put("isluck", winOf(e, j.uid) != null ? 1 : 0);
					rows.put(j.uid, row);
				}
				row.put("joinednum", row.getInt("joinednum") + j.count);
			}
			JSONArray c = new JSONArray();
			for (JSONObject row : page(new ArrayList<>(rows.values()), r))
				c.put(row);
			return o.put("joinedCount", e.joinedCount).put("content", c);
		}
		case "getResultByEid": {
			Event e = event(r);
			if (e.ptye != 3)
				throw new Fail(3, "未开奖");
			JSONObject c = eventJson(e, r.s("cid").isEmpty() ? "2" : r.s("cid"), me);
			for (Iterator<String> it = c.keys(); it.hasNext();) {
				String k = it.next();
				o.put(k, c.get(k));
			}
			return o.put("content", c);
		}
		case "getRuleInfo": {
			Event e = event(r);
			o.put("eid", String.valueOf(e.eid)).put("uid", "").put("uname", "").put("avatar", "").put("location", "")
				.put("sNumber", "").put("jionedCount", 0).put("joinedTime", 0).put("endTime", e.ptye == 2 ? e.drawTime : 0);
			if (!e.winners.isEmpty()) {
				Win w = e.winners.get(0);
				long first = 0;
				for (Join j : e.joins)
					if (j.uid == w.uid && first == 0)
						first = j.time;
				o.put("uid", String.valueOf(w.uid)).put("uname", uname(w.uid)).put("avatar", avatar(w.uid)).put("location", location(user(w.uid)))
					.put("sNumber", w.number).put("jionedCount", userCount(e, w.uid)).put("joinedTime", first).put("endTime", e.luckyTime);
			}
			return o.put("description", seed.optString("rules"));
		}
		case "getEventHisList": {
			Event e = event(r);
			List<Event> l = new ArrayList<>();
			for (Event x : events.values())
				if (x.g == e.g && x.ptye == 3 && x != e && !x.winners.isEmpty())
					l.add(x);
			l.sort((x, y) -> y.number - x.number);
			JSONArray c = new JSONArray();
			for (Event x : page(l, r))
				c.put(new JSONObject().put("title", x.g.optString("title") + " 第" + x.number + "期").put("listprice", x.g.optString("listprice"))
					.put("litpic", x.g.optString("litpic")).put("username", uname(x.winners.get(0).uid)).put("addtime", display(x.luckyTime)));
			return o.put("content", c);
		}
		case "isinluck": {
			auth(me);
			Event e = event(r);
			if (winOf(e, me.uid) == null)
				throw new Fail(3, e.ptye == 3 ? "很遗憾，您未中奖" : "尚未开奖");
			return o.put("message", "恭喜您中奖");
		}
		case "getNeartEventList": {
			double lat = r.d("lat"), lon = r.d("lon");
			List<JSONObject> l = new ArrayList<>();
			JSONArray ss = seed.getJSONArray("shops");
			for (int i = 0; i < ss.length(); i++) {
				JSONObject s = ss.getJSONObject(i);
				String eid = "";
				for (Event e : collecting())
					if (e.g.optString("shopid").equals(s.optString("shopid")) && eid.isEmpty())
						eid = String.valueOf(e.eid);
				l.add(new JSONObject().put("shopid", s.optString("shopid")).put("eid", eid).put("title", s.optString("companyName"))
					.put("lat", String.valueOf(s.optDouble("lat"))).put("lon", String.valueOf(s.optDouble("lng")))
					.put("distance", Math.round(distance(lat, lon, s.optDouble("lat"), s.optDouble("lng")))));
			}
			l.sort(Comparator.comparingDouble((JSONObject j) -> j.optDouble("distance")));
			JSONArray c = new JSONArray();
			for (JSONObject j : page(l, r))
				c.put(j);
			return o.put("content", c);
		}
		case "getgoodlist": {
			List<Event> l = latest();
			l.removeIf(e -> !e.g.optString("shopid").equals(r.s("shopid")));
			return o.put("content", events(l, "0", me, r));
		}
		case "searchKeyword": {
			String k = r.s("keyword").trim();
			if (k.isEmpty())
				throw new Fail(2, "请输入搜索关键词");
			List<Event> l = latest();
			l.removeIf(e -> {
				JSONObject s = shop(e.g.optString("shopid"));
				return !e.g.optString("title").contains(k) && !(s != null && s.optString("companyName").contains(k));
			});
			return o.put("content", events(l, "0", me, r));
		}
		case "submitGoods":
			return submitGoods(r, me);
		case "payment":
			return payment(r, auth(me));
		case "payMoney": {
			auth(me);
			int cost = r.i("cost", 0);
			if (cost <= 0)
				throw new Fail(2, "请输入正确的充值金额");
			String prepay = "prepay" + hex(8);
			out.println("[pay] uid " + me.uid + " recharge " + cost + " via paytype " + r.s("paytype") + " pending (" + prepay + "), never confirmed");
			// No step ever adds a recharge to the user's credit, so a balance changes only through
			// the seed, newUserCredit at registration and payment. The answer carries fixed appid
			// and mch_id values, an empty url and empty content, so a WeChat payment app given
			// these fields has no real order to pay.
			return o.put("payinfodata", new JSONObject().put("appid", "wx0000000000000000").put("mch_id", "1000000000")
				.put("prepay_id", prepay).put("url", "").put("content", "")).put("times", now());
		}
		case "getLuckyInfo":
		case "getLuckyonly": {
			auth(me);
			List<Event> l = new ArrayList<>();
			for (Event e : events.values())
				if (userCount(e, me.uid) > 0 && (a.equals("getLuckyInfo") || winOf(e, me.uid) != null))
					l.add(e);
			l.sort((x, y) -> Long.compare(lastJoin(y, me.uid), lastJoin(x, me.uid)));
			JSONArray c = new JSONArray();
			for (Event e : page(l, r)) {
				int n = userCount(e, me.uid);
				Win w = winOf(e, me.uid);
				c.put(new JSONObject().put("eid", String.valueOf(e.eid)).put("title", e.g.optString("title")).put("litpic", e.g.optString("litpic"))
					.put("goodNumber", String.valueOf(e.number)).put("goodscount", String.valueOf(n)).put("realPrice", String.valueOf(n * price(e)))
					.put("price", String.valueOf(price(e))).put("joinedTime", lastJoin(e, me.uid)).put("lucyTime", e.luckyTime)
					.put("lucyCount", e.winners.size()).put("prizeNum", w == null ? "" : w.prizeNum).put("usePrize", 0)
					.put("isShareSns", w != null && w.post != null ? 1 : 0).put("shareUrl", shareUrl(e)));
			}
			return o.put("content", c);
		}
		case "luckmessage": {
			JSONArray c = new JSONArray();
			if (me != null)
				for (Notice n : me.notices)
					if (!n.sent) {
						n.sent = true;
						c.put(new JSONObject().put("content", n.content).put("addtime", String.valueOf(n.time)));
					}
			return o.put("content", c);
		}
		case "getRegistCode":
			return smsCode(r, true);
		case "getpasswd":
			return smsCode(r, false);
		case "reg": {
			String m = r.s("mobile").trim(), pwd = r.s("pwd"), name = r.s("uname").trim();
			if (!m.matches("1\\d{10}"))
				throw new Fail(2, "手机号码错误");
			User u = byMobile(m);
			if (u != null) {
				if (now() - u.regTime < 60 && u.pwd.equals(pwd))
					return userAnswer(u); // a re-sent request of a registration that just succeeded
				throw new Fail(2, "该手机号已注册");
			}
			if (!codeOk("reg:" + m, r.s("regisCode")))
				throw new Fail(2, "验证码错误");
			if (pwd.isEmpty())
				throw new Fail(2, "请输入密码");
			if (name.isEmpty())
				throw new Fail(2, "请输入昵称");
			u = new User();
			u.uid = nextUid++;
			u.mobile = m;
			u.pwd = pwd;
			u.uname = name;
			u.credit = seed.optInt("newUserCredit");
			u.regTime = now();
			users.put(u.uid, u);
			out.println("[user] registered uid " + u.uid + " " + m);
			return userAnswer(u);
		}
		case "setpwd": {
			String m = r.s("mobile").trim();
			User u = byMobile(m);
			if (u == null)
				throw new Fail(2, "该手机号未注册");
			if (!codeOk("pwd:" + m, r.s("regisCode")))
				throw new Fail(2, "验证码错误");
			if (r.s("pwd").isEmpty())
				throw new Fail(2, "请输入新密码");
			u.pwd = r.s("pwd");
			return userAnswer(u);
		}
		case "login": {
			String name = r.s("username").trim(), pwd = r.s("pwd");
			if (name.isEmpty() || pwd.isEmpty())
				throw new Fail(2, "请输入手机号和密码");
			User u = byMobile(name);
			for (User x : users.values())
				if (u == null && x.uname.equals(name))
					u = x;
			if (u == null)
				throw new Fail(2, "用户不存在");
			if (!u.pwd.equals(pwd))
				throw new Fail(2, "密码错误");
			JSONObject ans = userAnswer(u);
			return ok().put("uid", ans.get("uid")).put("accessToken", ans.get("accessToken"));
		}
		case "getUserInfo": {
			auth(me);
			JSONArray as = new JSONArray();
			for (Addr ad : me.addrs)
				as.put(new JSONObject().put("id", String.valueOf(ad.id)).put("val", ad.val));
			int prizes = 0, unposted = 0;
			for (Win w : wins)
				if (w.uid == me.uid) {
					prizes++;
					if (w.post == null)
						unposted++;
				}
			return o.put("type", "1").put("uid", String.valueOf(me.uid)).put("mobile", me.mobile).put("avatar", me.avatar)
				.put("location", location(me)).put("uname", me.uname).put("credit", me.credit).put("prizeCount", prizes)
				.put("unSubmitSer", unposted).put("addressed", as).put("addresses", me.addrs.size());
		}
		case "getMoney":
			auth(me);
			return o.put("uid", String.valueOf(me.uid)).put("total", me.credit);
		case "updatePwd":
			auth(me);
			if (!me.pwd.equals(r.s("oldpwd")))
				throw new Fail(2, "原密码错误");
			if (r.s("newpwd").isEmpty())
				throw new Fail(2, "请输入新密码");
			me.pwd = r.s("newpwd");
			return o.put("uid", me.uid);
		case "updateUserInfo":
			auth(me);
			if (r.s("uname").trim().isEmpty())
				throw new Fail(2, "昵称不能为空");
			me.uname = r.s("uname").trim();
			return o.put("uid", me.uid).put("uname", me.uname);
		case "uploadHeadImage": {
			auth(me);
			byte[] img = r.files.get("imagedata");
			if (img == null || img.length == 0)
				throw new Fail(2, "请选择头像图片");
			me.avatar = store("/uploads/avatar/" + me.uid + "_" + System.currentTimeMillis(), img);
			return o.put("avatar", me.avatar).put("uid", String.valueOf(me.uid));
		}
		case "addAddress":
		case "updateAddress": {
			auth(me);
			Addr ad = null;
			if (a.equals("updateAddress")) {
				ad = addr(me, r);
				me.addrs.remove(ad);
			}
			String val = r.s("newAddress").trim();
			if (val.isEmpty())
				throw new Fail(2, "请填写详细地址");
			if (areaOf(r.s("cityid"), r.s("areaid")) == null)
				throw new Fail(2, "请选择所在城市和城区");
			if (ad == null) {
				ad = new Addr();
				ad.id = nextAddr++;
				me.addrs.add(ad);
			} else {
				me.addrs.add(0, ad); // the address edited last becomes the default (first) one
			}
			ad.val = val;
			ad.cityid = r.s("cityid");
			ad.areaid = r.s("areaid");
			return o.put("addressID", ad.id).put("address", ad.val);
		}
		case "deleteAddress": {
			Addr ad = addr(auth(me), r);
			me.addrs.remove(ad);
			return o.put("addressID", ad.id).put("address", ad.val);
		}
		case "getBbsList": {
			List<Post> l = new ArrayList<>();
			for (Post p : posts)
				if (r.s("eid").isEmpty() || r.s("eid").equals(String.valueOf(p.win.e.eid)))
					l.add(p);
			l.sort((x, y) -> Long.compare(y.time, x.time));
			JSONArray c = new JSONArray();
			for (Post p : page(l, r))
				c.put(postJson(p, me));
			return o.put("content", c);
		}
		case "getMyBbsList": {
			auth(me);
			List<Win> l = new ArrayList<>();
			for (Win w : wins)
				if (w.uid == me.uid)
					l.add(0, w);
			JSONArray c = new JSONArray();
			for (Win w : page(l, r))
				c.put(myBbsJson(w));
			return o.put("content", c);
		}
		case "publishBbs": {
			auth(me);
			Win w = null;
			for (Win x : wins)
				if (String.valueOf(x.id).equals(r.s("goodluckid")) && x.uid == me.uid)
					w = x;
			if (w == null)
				throw new Fail(3, "没有找到这条中奖记录");
			if (w.post != null)
				throw new Fail(3, "该奖品已经晒过单了");
			if (r.s("btitle").trim().isEmpty())
				throw new Fail(2, "请填写晒单标题");
			if (r.s("content").trim().isEmpty())
				throw new Fail(2, "请填写晒单内容");
			Post p = new Post();
			p.bid = nextPost++;
			p.win = w;
			p.btitle = r.s("btitle").trim();
			p.content = r.s("content").trim();
			p.time = now();
			for (int i = 1; i <= 4; i++) {
				byte[] img = r.files.get("img" + i);
				if (img != null && img.length > 0)
					p.imgs.add(store("/uploads/bbs/" + p.bid + "_" + i, img));
			}
			w.post = p;
			posts.add(p);
			JSONObject c = myBbsJson(w);
			c.remove("goodluckid");
			c.remove("ispublish");
			return o.put("content", c);
		}
		case "getBbsDetail":
		case "reportBbs": {
			Post p = null;
			for (Post x : posts)
				if (String.valueOf(x.bid).equals(r.s("bid")))
					p = x;
			if (p == null)
				throw new Fail(3, "晒单不存在");
			if (a.equals("getBbsDetail"))
				return o.put("content", postJson(p, me));
			p.reports.add(auth(me).uid);
			out.println("[report] bbs " + p.bid + " by uid " + me.uid);
			return o.put("message", "举报成功，我们会尽快处理");
		}
		case "feedSuggest":
			if (r.s("mysuggest").trim().isEmpty())
				throw new Fail(2, "请输入反馈内容");
			out.println("[feedback] uid " + (me == null ? "-" : me.uid) + ": " + r.s("mysuggest").trim());
			return o.put("message", "感谢您的反馈");
		case "getInfoList": {
			int tid = "1".equals(r.s("tid")) ? 1 : 2;
			JSONArray as = seed.getJSONArray("articles"), c = new JSONArray();
			for (int i = 0; i < as.length(); i++)
				if (as.getJSONObject(i).optInt("tid") == tid)
					c.put(new JSONObject().put("aid", as.getJSONObject(i).optString("aid")).put("title", as.getJSONObject(i).optString("title")));
			return o.put("content", c);
		}
		case "getInfoDetail": {
			JSONObject ar = article(r.s("questionid"));
			if (ar == null)
				throw new Fail(3, "文章不存在");
			return o.put("title", ar.optString("title")).put("description", ar.optString("description")).put("content", ar.optString("content"));
		}
		case "updateVersion": {
			JSONObject v = seed.getJSONObject("version");
			return o.put("versionname", v.optString("versionname")).put("versionurl", SHOPHOST + v.optString("apk"))
				.put("versionlog", v.optString("versionlog")).put("versioncode", v.optString("versioncode"));
		}
		default:
			throw new Fail(2, "未知的请求");
		}
	}

	static long lastJoin(Event e, int uid) {
		long t = 0;
		for (Join j : e.joins)
			if (j.uid == uid)
				t = Math.max(t, j.time);
		return t;
	}

	static Addr addr(User me, Req r) {
		for (Addr ad : me.addrs)
			if (String.valueOf(ad.id).equals(r.s("addressID")))
				return ad;
		throw new Fail(3, "地址不存在");
	}

	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double p = Math.PI / 180, a = Math.pow(Math.sin((lat2 - lat1) * p / 2), 2)
			+ Math.cos(lat1 * p) * Math.cos(lat2 * p) * Math.pow(Math.sin((lon2 - lon1) * p / 2), 2);
		double d = 12742000 * Math.asin(Math.sqrt(a));
		return Double.isNaN(d) ? 0 : d;
	}

	/** How many slots uid may still buy in e now (stock and the per-user limit). */
	static int grantable(Event e, int uid) {
		if (e.ptye != 1)
			return 0;
		int left = limit(e) - e.joinedCount, per = e.g.optInt("perUser", limit(e)) - userCount(e, uid);
		return Math.max(0, Math.min(left, per));
	}

	/** submitGoods: grants each cart line as far as stock and limits allow; code 1 with errorEids when reduced. */
	static JSONObject submitGoods(Req r, User me) throws Exception {
		if (me == null)
			throw new Fail(-4, "请先登录");
		if (r.s("cart").trim().isEmpty())
			throw new Fail(2, "购物车是空的");
		JSONArray cart;
		try {
			cart = new JSONArray(r.s("cart"));
		} catch (Exception ex) {
			throw new Fail(2, "购物车数据错误");
		}
		Order ord = new Order();
		ord.uid = me.uid;
		JSONArray err = new JSONArray();
		StringBuilder msg = new StringBuilder();
		boolean asked = false;
		for (int i = 0; i < cart.length(); i++) {
			JSONObject it = cart.optJSONObject(i);
			int want = it == null ? 0 : it.optInt("goodscount");
			if (want <= 0)
				continue;
			asked = true;
			String eid = it.optString("eid");
			Event e = events.get(it.optInt("eid", -1));
			int grant = e == null ? 0 : Math.min(want, grantable(e, me.uid));
			if (grant < want) {
				err.put(new JSONObject().put("eid", eid).put("count", grant));
				String t = e == null ? "商品" + eid : "《" + e.g.optString("title") + "》";
				if (grant == 0)
					msg.append(t).append(e == null || e.ptye != 1 ? "已截止" : "已无可购名额").append("；");
				else
					msg.append(t).append("仅抢得").append(grant).append("件；");
			}
			if (grant > 0) {
				ord.lines.add(new int[] { e.eid, grant });
				ord.cost += grant * price(e);
			}
		}
		if (!asked)
			throw new Fail(2, "购物车是空的");
		if (!ord.lines.isEmpty()) {
			ord.subid = String.valueOf(nextOrder++);
			orders.put(ord.subid, ord);
		}
		JSONObject o = ok().put("subid", ord.subid == null ? "" : ord.subid).put("costPrice", ord.cost);
		if (err.length() > 0)
			o.put("code", 1).put("message", msg.toString()).put("errorEids", err);
		return o;
	}

	/** payment: pays an order from the balance and gives the user their lucky numbers. */
	static JSONObject payment(Req r, User me) throws Exception {
		Order ord = orders.get(r.s("paymentid"));
		if (ord == null || ord.uid != me.uid)
			throw new Fail(3, "订单不存在");
		if (ord.paid)
			throw new Fail(3, "订单已支付");
		if (!"open_acout".equals(r.s("paytype")))
			throw new Fail(2, "不支持的支付方式");
		if (me.credit < ord.cost)
			throw new Fail(2, "余额不足");
		for (int[] l : ord.lines) {
			Event e = events.get(l[0]);
			if (grantable(e, me.uid) < l[1])
				throw new Fail(3, "《" + e.g.optString("title") + "》名额不足，请重新下单");
		}
		me.credit -= ord.cost;
		ord.paid = true;
		long now = now();
		StringBuilder nums = new StringBuilder();
		for (int[] l : ord.lines) {
			Event e = events.get(l[0]);
			Join j = join(e, me.uid, l[1], r.ip, now);
			nums.append(" eid ").append(e.eid).append(" ").append(j.numbers);
		}
		out.println("[pay] uid " + me.uid + " paid order " + ord.subid + " (" + ord.cost + "), balance " + me.credit + ", numbers" + nums);
		return ok().put("subid", ord.subid).put("costPrice", ord.cost);
	}

	// ---------------------------------------------------------------- HTTP

	static void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			Req r = parse(ex);
			if (path.equals("/index.php") && !r.s("action").equals("html_goodinfo")) {
				JSONObject o;
				synchronized (LOCK) {
					try {
						tick();
						o = act(r.s("action"), r);
					} catch (Fail f) {
						o = new JSONObject().put("code", f.code).put("message", f.getMessage());
					}
				}
				out.println("[api] " + r.s("action") + " uid=" + r.s("uid") + " -> " + o.optInt("code")
					+ (o.optString("message").isEmpty() ? "" : " " + o.optString("message")));
				send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/index.php")) {
				synchronized (LOCK) {
					tick();
					Event e = events.get(r.i("eid", -1));
					if (e == null)
						html(ex, 404, "商品不存在", "<p>没有找到这个商品。</p>");
					else {
						StringBuilder b = new StringBuilder();
						JSONArray sl = e.g.optJSONArray("slidepic");
						for (int i = 0; sl != null && i < sl.length(); i++)
							b.append("<img src=\"").append(sl.optString(i)).append("\" style=\"width:100%\"/>");
						html(ex, 200, e.g.optString("title"), b + e.g.optString("info") + "<p>第" + e.number + "期，市场价 ¥"
							+ e.g.optString("listprice") + "，每份 " + price(e) + " 元，共 " + limit(e) + " 份。</p>");
					}
				}
			} else if (path.endsWith("/pay/unionpay/pay.php")) {
				// Billing stand-in: nothing is charged, the page answers "unpaid".
				String back = "qingkele://payMoneyDone?uid=" + enc(r.s("uid")) + "&cost=" + enc(r.s("cost")) + "&type=" + enc(r.s("type"))
					+ (r.p.containsKey("sibid") ? "&sibid=" + enc(r.s("sibid")) : "") + "&code=-1";
				out.println("[pay] unionpay page uid " + r.s("uid") + " cost " + r.s("cost") + " type " + r.s("type") + ": unpaid");
				html(ex, 200, "银联支付", "<p>金额：" + esc(r.s("cost")) + " 元</p><p>支付结果：未支付</p><p><a href=\"" + esc(back) + "\">返回</a></p>");
			} else if (path.equals("/article.php")) {
				JSONObject a = article(r.s("aid"));
				if (a == null)
					html(ex, 404, "文章不存在", "<p>没有找到这篇文章。</p>");
				else
					html(ex, 200, a.optString("title"), a.optString("content"));
			} else if (path.startsWith("/download/") && path.endsWith(".apk")) {
				// Every path under /download/ that ends in .apk gets the same bytes, built in
				// load: a zip holding only README.txt. It is sent with the Android package content
				// type, but it has no manifest, so Android's installer cannot install it as an app
				// update.
				send(ex, 200, "application/vnd.android.package-archive", apk);
			} else if (files.containsKey(path)) {
				send(ex, 200, imageType(files.get(path)), files.get(path));
			} else if (path.matches("(?i).*\\.(png|jpe?g|gif|webp|bmp|img)")) {
				// An image path that was never uploaded does not give 404 here. It gets a
				// generated 320×240 one-colour PNG, and the colour comes from the path's hash, so
				// the same path always gets the same picture. The reply is labelled image/png even
				// when the path ends in .jpg or .gif.
				send(ex, 200, "image/png", placeholders.computeIfAbsent(path, Server::placeholder));
			} else {
				html(ex, 404, "404", "<p>Not found</p>");
			}
		} catch (Throwable t) {
			t.printStackTrace(out);
			try {
				send(ex, 500, "text/plain", new byte[0]);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	static Req parse(HttpExchange ex) throws Exception {
		Req r = new Req();
		r.ip = ex.getRemoteAddress().getAddress().getHostAddress();
		form(ex.getRequestURI().getRawQuery(), r.p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		if (type.toLowerCase().startsWith("multipart/") && bm.find())
			multipart(body, bm.group(1), r);
		else if (body.length > 0)
			form(new String(body, StandardCharsets.UTF_8), r.p);
		return r;
	}

	static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			if (!k.isEmpty())
				p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\""), FILENAME = Pattern.compile("filename=\"");

	static void multipart(byte[] b, String boundary, Req r) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int i = indexOf(b, delim, 0);
		while (i >= 0) {
			int start = i + delim.length;
			if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-')
				break;
			int head = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (head < 0)
				break;
			int next = indexOf(b, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), head + 4);
			if (next < 0)
				next = b.length;
			String headers = new String(b, start, head - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(b, head + 4, next);
			Matcher m = NAME.matcher(headers);
			if (m.find()) {
				if (FILENAME.matcher(headers).find())
					r.files.put(m.group(1), data);
				else
					r.p.put(m.group(1), new String(data, StandardCharsets.UTF_8));
			}
			i = next + 2;
			if (next >= b.length)
				break;
		}
	}

	static int indexOf(byte[] b, byte[] pat, int from) {
		outer:
		for (int i = Math.max(0, from); i <= b.length - pat.length; i++) {
			for (int k = 0; k < pat.length; k++)
				if (b[i + k] != pat[k])
					continue outer;
			return i;
		}
		return -1;
	}

	/** Stores an uploaded picture and answers its absolute URL. */
	static String store(String pathNoExt, byte[] img) {
		String t = imageType(img), path = pathNoExt + (t.equals("image/png") ? ".png" : t.equals("image/gif") ? ".gif" : ".jpg");
		files.put(path, img);
		return EVHOST + path;
	}

	static String imageType(byte[] b) {
		if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G')
			return "image/png";
		if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F')
			return "image/gif";
		return "image/jpeg";
	}

	/** A plain one-colour PNG; the colour follows from the path. */
	static byte[] placeholder(String path) {
		try {
			BufferedImage im = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
			int h = path.hashCode();
			Arrays.fill(((DataBufferInt) im.getRaster().getDataBuffer()).getData(),
				(0x60 + (h & 0x7f)) << 16 | (0x60 + (h >> 8 & 0x7f)) << 8 | (0x60 + (h >> 16 & 0x7f)));
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			javax.imageio.ImageIO.write(im, "png", bos);
			return bos.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

	static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

	static void html(HttpExchange ex, int status, String title, String body) throws Exception {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
			+ esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
		send(ex, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			ex.getResponseBody().write(body);
	}
}
