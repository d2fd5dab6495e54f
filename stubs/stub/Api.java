package stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stub.Json.obj;

/** The answers of index.php, by its m, c and f, in the shapes the app's screens read. */
final class Api {
	static Object answer(StandInServer s, Map<String, String> q) {
		String m = q.getOrDefault("m", ""), c = q.getOrDefault("c", ""), f = q.getOrDefault("f", "");
		switch (m + "/" + c) {
		case "wenxue/tuijian":
			return feeds(s, "tuijian", "1", Map.of());
		case "wenxue/navlist":
			String navid = q.getOrDefault("navid", "0");
			return navid.equals("0") ? feeds(s, "tuijian", "1", q) : feeds(s, "navid", navid, q);
		case "wenxue/ads":
			return ad(s, f);
		case "flashadurl/":
			List<Object> data = new ArrayList<>();
			for (String[] b : s.banners) {
				data.add(obj("imgurl", StandInServer.API + "img/" + b[0] + ".png", "gourl", b[1]));
			}
			return obj("status", "ok", "data", data);
		case "appupdate/":
			return update();
		case "user/wenxueuser":
			return f.equals("register_save") ? register(s, q) : login(s, q);
		case "wenxue/":
			return Reading.read(s, q);
		case "wenxue/itemlist":
			return Reading.itemlist(s, q);
		case "wenxue/author":
			return Reading.author(s, q, f);
		case "wenxue/so":
			return Reading.so(s, q);
		case "wenxue/marks":
			return Reading.marks(s, q, f);
		case "wenxue/wxstore":
			return Reading.store(s, q, f);
		case "wenxue/webhome":
			return obj("statuserror", "ok", "homeurl", StandInServer.API + "page/home.html");
		case "user/userpassback":
			return Accounts.passback(s, q, f);
		case "user/wenxuesetting":
			return Accounts.setting(s, q, f);
		case "user/wenxuepass":
			return Accounts.paypassck(s, q);
		case "user/wenxuebank":
			return Accounts.bank(s, q, f);
		case "wenxue/buyauto":
			return Accounts.buyauto(s, q, f);
		case "cz/wenxuecz":
		case "cz/wenxueczdataok":
			return Money.recharge(s, q, c, f);
		case "wenxue/wenxuejiesuan":
			return Money.withdraw(s, q, f);
		case "wenxue/openvip":
			return Money.openvip(s, q);
		case "wenxue/buyitem":
			return Money.buyitem(s, q);
		case "wenxue/areward":
			return Money.areward(s, q);
		case "bbs/bbslist":
			return Bbs.list(s, q);
		case "bbs/bbsread":
			return Bbs.read(s, q);
		case "bbs/marks":
			return Bbs.marks(s, q, f);
		case "bbs/bbsadd":
			return Bbs.add(s, q);
		case "wenxue/authoropen":
			return Author.open(s, q, f);
		case "wenxue/authorexit":
			return Author.exit(s, q, f);
		case "wenxue/itemauthorlist":
			return Author.works(s, q);
		case "wenxue/itemadd":
			return Author.publish(s, q);
		case "wenxue/weike":
			return Tasks.list(s, q, true);
		case "wenxue/zhongchou":
			return Tasks.list(s, q, false);
		case "renwu/zcread":
			return Tasks.project(s, q);
		case "renwu/zcreadok":
			return Tasks.support(s, q, f);
		case "renwu/wkread":
			return Tasks.task(s, q);
		case "renwu/wkreadok":
			return Tasks.claim(s, q);
		case "user/fankui":
			s.feedback.add(q.getOrDefault("txt", ""));
			return obj("statuserror", "ok");
		default:
			return null;
		}
	}

	/** The ad of a slot (f; the home screen's has none), with the fields its screen reads; "no" for a slot without one. */
	static Object ad(StandInServer s, String f) {
		Map<String, String> ad = row(s.ads, "f", f.isEmpty() ? "home" : f);
		if (ad == null) {
			return obj("statuserror", "no");
		}
		return obj("statuserror", "ok", "openurl", ad.get("openurl"), "openImg", StandInServer.API + "img/" + ad.get("image") + ".png",
				"activitys", ad.get("activitys"), "opentime", ad.get("opentime"), "paymoney", ad.get("paymoney"));
	}

	/** The newest version, newer than the app's 1.0, with the download it serves. */
	static Object update() {
		return obj("version", "1.1", "name", "新版本 1.1", "txt", "阅读更顺畅，修复了已知问题。",
				"url", "http://update.example/dakewenxue.apk");
	}

	private static int page(Map<String, String> q) {
		try {
			return Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	/** The works whose column equals value, in the paramz.feeds shape, a page at a time. */
	static Map<String, Object> feeds(StandInServer s, String column, String value, Map<String, String> q) {
		return paged(q, feeds(rows(s.works, column, value)));
	}

	/**
	 * An "ok" answer with the rows of the page asked (none or 0 is the first), ten a page, as paramz.feeds, with
	 * PageNum and PageSize (the last page) and the other fields given as name/value pairs.
	 */
	static Map<String, Object> paged(Map<String, String> q, List<Object> rows, Object... fields) {
		int page = page(q), pages = Math.max(1, (rows.size() + 9) / 10);
		Map<String, Object> answer = obj("statuserror", "ok");
		answer.putAll(obj(fields));
		answer.put("PageNum", String.valueOf(page));
		answer.put("PageSize", String.valueOf(pages));
		answer.put("paramz", obj("feeds", new ArrayList<>(rows.subList(Math.min(rows.size(), (page - 1) * 10),
				Math.min(rows.size(), page * 10)))));
		return answer;
	}

	/** A new stored row from column/value pairs. */
	static Map<String, String> record(String... kv) {
		Map<String, String> m = new java.util.LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/** The rows whose column equals value, in order. */
	static List<Map<String, String>> rows(List<Map<String, String>> rows, String column, String value) {
		List<Map<String, String>> hits = new ArrayList<>();
		for (Map<String, String> r : rows) {
			if (r.get(column).equals(value)) {
				hits.add(r);
			}
		}
		return hits;
	}

	static Map<String, String> row(List<Map<String, String>> rows, String column, String value) {
		for (Map<String, String> r : rows) {
			if (r.get(column).equals(value)) {
				return r;
			}
		}
		return null;
	}

	static Map<String, String> user(StandInServer s, String column, String value) {
		return row(s.users, column, value);
	}

	/** Works as rows of the paramz.feeds lists. */
	static List<Object> feeds(List<Map<String, String>> works) {
		List<Object> feeds = new ArrayList<>();
		for (Map<String, String> w : works) {
			feeds.add(feed(w));
		}
		return feeds;
	}

	/** A work as a row of the paramz.feeds lists. */
	static Map<String, Object> feed(Map<String, String> w) {
		return obj("pid", w.get("pid"), "data", obj("subject", w.get("subject"), "price", w.get("price"),
				"isvip", w.get("isvip"), "logopic", Reading.logo(w.get("pid")), "pv", w.get("pv"), "classid", w.get("navid")));
	}

	/** A new user (name and passwords come encrypted): answered like a log-in; 2 when the name is taken or the passwords differ. */
	private static Object register(StandInServer s, Map<String, String> q) {
		String name = StandInServer.decrypt(q.getOrDefault("username", ""));
		String pass = StandInServer.decrypt(q.getOrDefault("password", ""));
		if (name == null || pass == null || !pass.equals(StandInServer.decrypt(q.getOrDefault("passwordb", "")))
				|| user(s, "username", name) != null) {
			return obj("statuserror", 2);
		}
		s.users.add(record("userid", String.valueOf(s.users.size() + 1), "username", name, "password", pass,
				"nickname", name, "jine", "0.00", "isvip", "0", "vipendtime", "0", "isauthor", "0", "email", "", "txt", ""));
		return login(s, q);
	}

	/** Log in (and the silent re-login): username and password come encrypted; 0 is success, 1 a refusal. */
	private static Object login(StandInServer s, Map<String, String> q) {
		String name = StandInServer.decrypt(q.getOrDefault("username", ""));
		String pass = StandInServer.decrypt(q.getOrDefault("password", ""));
		Map<String, String> u = name == null ? null : user(s, "username", name);
		if (u == null || !u.get("password").equals(pass)) {
			return obj("statuserror", 1);
		}
		return obj("statuserror", 0, "userid", u.get("userid"), "nickname", u.get("nickname"),
				"uimg", StandInServer.API + "img/user" + u.get("userid") + ".png", "jine", u.get("jine"),
				"isvip", u.get("isvip"), "vipendtime", u.get("vipendtime"), "isauthor", u.get("isauthor"));
	}
}
