package stub;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static stub.Json.obj;

/** Works, chapters, authors, search, reviews and favourites (m=wenxue). */
final class Reading {
	/** The user id inside an encrypted uid/userid field ("<userid>" or "<userid>_<suffix>"); "" when none. */
	static String uid(Map<String, String> q, String field) {
		String plain = StandInServer.decrypt(q.getOrDefault(field, ""));
		return plain == null ? "" : plain.split("_", -1)[0];
	}

	static Map<String, String> work(StandInServer s, String pid) {
		return Api.row(s.works, "pid", pid);
	}

	static List<Map<String, String>> chaptersOf(StandInServer s, String workid) {
		return Api.rows(s.chapters, "workid", workid);
	}

	/** The work an id names: a work's own id or one of its chapters'. */
	static Map<String, String> workOf(StandInServer s, String id) {
		Map<String, String> c = Api.row(s.chapters, "pid", id);
		return work(s, c != null ? c.get("workid") : id);
	}

	static String logo(String pid) {
		return StandInServer.API + "img/work" + pid + ".png";
	}

	static Map<String, String> author(StandInServer s, Map<String, String> work) {
		return Api.user(s, "userid", work.get("authorid"));
	}

	static boolean isVip(Map<String, String> u) {
		String end = u == null ? "0" : u.get("vipendtime");
		return end.length() == 10 && !LocalDate.parse(end).isBefore(LocalDate.now());
	}

	/** The article read (m=wenxue, no c): a chapter, or a work without chapters; a work with chapters opens its first. */
	static Object read(StandInServer s, Map<String, String> q) {
		String id = q.getOrDefault("id", "0");
		Map<String, String> work = workOf(s, id);
		if (work == null) {
			return obj("statuserror", "404");
		}
		List<Map<String, String>> chapters = chaptersOf(s, work.get("pid"));
		Map<String, String> article = Api.row(s.chapters, "pid", id);
		if (article == null) {
			article = chapters.isEmpty() ? work : chapters.get(0);
		}
		Map<String, String> writer = author(s, work);
		String userid = uid(q, "uid");
		Map<String, String> reader = userid.isEmpty() ? null : Api.user(s, "userid", userid);
		String isvip = article.get("isvip");
		boolean own = reader != null && reader.get("userid").equals(work.get("authorid"));
		if ((isvip.equals("1") || isvip.equals("2")) && reader == null) {
			return obj("statuserror", "801");
		}
		String locked = isvip.equals("2") && !own && !s.bought.contains(userid + ":" + article.get("pid")) ? "802"
				: isvip.equals("1") && !own && !isVip(reader) ? "803" : null;
		if (locked != null) {
			return obj("statuserror", locked, "logo", logo(work.get("pid")), "title", article.get("subject"),
					"nickname", writer.get("nickname"), "tjuid", writer.get("userid"), "isvip", isvip,
					"price", article.get("price"));
		}
		int at = chapters.indexOf(article);
		Map<String, String> pre = at > 0 ? chapters.get(at - 1) : null;
		Map<String, String> next = at >= 0 && at + 1 < chapters.size() ? chapters.get(at + 1) : null;
		List<Map<String, String>> recommended = Api.rows(s.works, "tuijian", "1");
		recommended.remove(work);
		List<Object> feeds = Api.feeds(recommended);
		String music = article.getOrDefault("music", "");
		return obj("statuserror", "ok", "logo", logo(work.get("pid")), "title", article.get("subject"),
				"nickname", writer.get("nickname"), "areward", work.getOrDefault("areward", "0.00"), "pv", work.get("pv"), "txt", article.get("text"),
				"chapters", chapters.isEmpty() ? "no" : "ok", "oid", article.get("pid"), "isvip", isvip,
				"price", article.get("price"), "marks", average(s, article.get("pid")), "navtitle", work.get("subject"),
				"ismusic", music.isEmpty() ? "" : StandInServer.API + "audio/" + music + ".mp3",
				"onlineid", Integer.parseInt(work.get("pid")),
				"preId", pre == null ? "" : pre.get("pid"), "preTitle", pre == null ? "" : pre.get("subject"),
				"nextId", next == null ? "" : next.get("pid"), "nextTitle", next == null ? "" : next.get("subject"),
				"paramz", obj("feeds", feeds));
	}

	/** Works or chapters as rows of a chapter list: pid and subject, price, isvip. */
	static List<Object> menuRows(List<Map<String, String>> rows) {
		List<Object> feeds = new ArrayList<>();
		for (Map<String, String> r : rows) {
			feeds.add(obj("pid", r.get("pid"), "data", obj("subject", r.get("subject"), "price", r.get("price"),
					"isvip", r.get("isvip"))));
		}
		return feeds;
	}

	static List<Map<String, String>> worksOf(StandInServer s, String authorid) {
		return Api.rows(s.works, "authorid", authorid);
	}

	/** A work's chapters, a page at a time, in the order asked (isdes asc/desc, asc by default). */
	static Object itemlist(StandInServer s, Map<String, String> q) {
		Map<String, String> work = workOf(s, q.getOrDefault("id", "0"));
		if (work == null) {
			return obj("statuserror", "404");
		}
		List<Map<String, String>> chapters = chaptersOf(s, work.get("pid"));
		if ("desc".equals(q.get("isdes"))) {
			Collections.reverse(chapters);
		}
		return Api.paged(q, menuRows(chapters), "logo", logo(work.get("pid")), "title", work.get("subject"),
				"nickname", author(s, work).get("nickname"), "areward", work.getOrDefault("areward", "0.00"), "pv", work.get("pv"),
				"isvip", work.get("isvip"), "chapters", String.valueOf(chapters.size()),
				"onlineid", work.get("pid"), "isdesc", "desc".equals(q.get("isdes")) ? "0" : "1", "isend", work.get("isend"));
	}

	/** The author of the work an id names (f=itemli: the works of the author uid). */
	static Object author(StandInServer s, Map<String, String> q, String f) {
		if (f.equals("itemli")) {
			return Api.paged(q, menuRows(worksOf(s, q.getOrDefault("id", ""))));
		}
		Map<String, String> work = workOf(s, q.getOrDefault("id", "0"));
		Map<String, String> u = work == null ? null : author(s, work);
		if (u == null) {
			return obj("statuserror", "404");
		}
		return obj("statuserror", "ok", "nickname", u.get("nickname"), "areward", // the tips received, settled or not
				Money.money(Money.amount(u.getOrDefault("areward", "0")).add(Money.amount(u.getOrDefault("settled", "0")))),
				"uimg", StandInServer.API + "img/user" + u.get("userid") + ".png", "vips", Author.level(u), "bonds", Author.bonds(u),
				"times", u.get("since"), "txt", u.get("txt"), "totalsnum", String.valueOf(worksOf(s, u.get("userid")).size()),
				"uid", u.get("userid"));
	}

	/** Works whose title or author has the key, a page at a time; no hit is a refusal (401). */
	static Object so(StandInServer s, Map<String, String> q) {
		String kw = q.getOrDefault("kw", "");
		List<Object> feeds = new ArrayList<>();
		for (Map<String, String> w : s.works) {
			if (!kw.isEmpty() && (w.get("subject").contains(kw) || author(s, w).get("nickname").contains(kw))) {
				feeds.add(Api.feed(w));
			}
		}
		if (feeds.isEmpty()) {
			return obj("statuserror", "401");
		}
		return Api.paged(q, feeds);
	}

	static String average(StandInServer s, String pid) {
		int sum = 0, n = 0;
		for (Map<String, String> m : s.marks) {
			if (m.get("pid").equals(pid) && !m.get("marks").isEmpty()) {
				sum += Integer.parseInt(m.get("marks"));
				n++;
			}
		}
		return n == 0 ? "0" : String.format("%.1f", (double) sum / n);
	}

	/** Reviews of an article, newest first, a page at a time; f=mkadd adds one for a logged-in reader. */
	static Object marks(StandInServer s, Map<String, String> q, String f) {
		String pid = q.getOrDefault("id", "");
		if (f.equals("mkadd")) {
			String userid = uid(q, "uid");
			if (Api.user(s, "userid", userid) == null) {
				return obj("statuserror", "410");
			}
			s.marks.add(Api.record("pid", pid, "userid", userid, "marks", q.getOrDefault("marks", ""),
					"text", q.getOrDefault("iTxt", ""), "changed", LocalDate.now().toString()));
			return obj("statuserror", "ok");
		}
		List<Object> feeds = new ArrayList<>();
		for (int i = s.marks.size() - 1; i >= 0; i--) {
			Map<String, String> m = s.marks.get(i);
			if (m.get("pid").equals(pid)) {
				Map<String, String> u = Api.user(s, "userid", m.get("userid"));
				feeds.add(obj("nickname", u.get("nickname"), "uimg", StandInServer.API + "img/user" + u.get("userid") + ".png",
						"data", obj("subject", m.get("text"), "alike", "0",
								"marks", m.get("marks").isEmpty() ? "0" : m.get("marks"), "changed", m.get("changed"))));
			}
		}
		return Api.paged(q, feeds, "openmark", "1");
	}

	/** Favourites: add ("8" when kept), f=storelist, f=storedel ("no" is its success). */
	static Object store(StandInServer s, Map<String, String> q, String f) {
		String userid = uid(q, "userid");
		if (f.equals("storedel")) {
			for (String[] st : s.stores) {
				if (st[0].equals(q.get("id")) && st[1].equals(userid)) {
					s.stores.remove(st);
					return obj("statuserror", "no");
				}
			}
			return obj("statuserror", "404");
		}
		if (f.equals("storelist")) {
			List<Object> feeds = new ArrayList<>();
			for (String[] st : s.stores) {
				Map<String, String> c = Api.row(s.chapters, "pid", st[2]);
				Map<String, String> w = c != null ? c : work(s, st[2]);
				if (st[1].equals(userid) && w != null) {
					feeds.add(obj("subject", w.get("subject"), "oid", st[0], "pid", st[2]));
				}
			}
			return Api.paged(q, feeds);
		}
		if (Api.user(s, "userid", userid) == null) {
			return obj("statuserror", "404");
		}
		for (String[] st : s.stores) {
			if (st[1].equals(userid) && st[2].equals(q.get("id"))) {
				return obj("statuserror", "8");
			}
		}
		s.stores.add(new String[] { String.valueOf(s.stores.size() + 1000), userid, q.getOrDefault("id", "") });
		return obj("statuserror", "ok");
	}
}
