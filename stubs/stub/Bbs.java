package stub;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stub.Json.obj;

/** The discussion board (m=bbs): thread list, a thread, its replies, replying and new threads. */
final class Bbs {
	/** Threads newest first, a page at a time. */
	static Object list(StandInServer s, Map<String, String> q) {
		List<Map<String, String>> threads = new ArrayList<>(s.threads);
		java.util.Collections.reverse(threads);
		List<Object> feeds = new ArrayList<>();
		for (Map<String, String> t : threads) {
			feeds.add(obj("pid", t.get("pid"), "data", obj("subject", t.get("title"), "tops", t.get("tops"), "top", t.get("top"),
					"pv", t.get("pv"), "nickname", Api.user(s, "userid", t.get("userid")).get("nickname"), "changed", t.get("changed"))));
		}
		return Api.paged(q, feeds);
	}

	static Object read(StandInServer s, Map<String, String> q) {
		Map<String, String> t = Api.row(s.threads, "pid", q.getOrDefault("id", ""));
		if (t == null) {
			return obj("statuserror", "404");
		}
		int at = s.threads.indexOf(t);
		Map<String, String> pre = at > 0 ? s.threads.get(at - 1) : null;
		Map<String, String> next = at + 1 < s.threads.size() ? s.threads.get(at + 1) : null;
		List<Object> feeds = Api.feeds(Api.rows(s.works, "tuijian", "1"));
		return obj("statuserror", "ok", "pv", t.get("pv"), "nickname", Api.user(s, "userid", t.get("userid")).get("nickname"),
				"title", t.get("title"), "navtitle", "讨论区", "marks", String.valueOf(replies(s, t.get("pid")).size()),
				"txt", t.get("text"), "islock", t.get("islock"), "tops", t.get("tops"), "top", t.get("top"),
				"areward", t.get("areward"), "preId", pre == null ? "" : pre.get("pid"), "preTitle", pre == null ? "" : pre.get("title"),
				"nextId", next == null ? "" : next.get("pid"), "nextTitle", next == null ? "" : next.get("title"),
				"paramz", obj("feeds", feeds));
	}

	static List<Map<String, String>> replies(StandInServer s, String pid) {
		return Api.rows(s.replies, "pid", pid);
	}

	/** A thread's replies in order, a page at a time; f=mkadd adds one from a logged-in user (not on a locked thread). */
	static Object marks(StandInServer s, Map<String, String> q, String f) {
		String pid = q.getOrDefault("id", "");
		if (f.equals("mkadd")) {
			Map<String, String> u = Api.user(s, "userid", Reading.uid(q, "uid"));
			Map<String, String> t = Api.row(s.threads, "pid", pid);
			String txt = q.getOrDefault("iTxt", "").trim();
			if (u == null || t == null || t.get("islock").equals("1") || txt.isEmpty()) {
				return obj("statuserror", "410");
			}
			s.replies.add(Api.record("pid", pid, "userid", u.get("userid"), "text", txt,
					"changed", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
			return obj("statuserror", "ok");
		}
		List<Object> feeds = new ArrayList<>();
		for (Map<String, String> r : replies(s, pid)) {
			Map<String, String> u = Api.user(s, "userid", r.get("userid"));
			feeds.add(obj("nickname", u.get("nickname"), "uimg", StandInServer.API + "img/user" + u.get("userid") + ".png",
					"data", obj("subject", r.get("text"), "alike", "0", "changed", r.get("changed"))));
		}
		return Api.paged(q, feeds, "openmark", "1");
	}

	/** A new thread (title and text) from a logged-in user; it heads the list. */
	static Object add(StandInServer s, Map<String, String> q) {
		Map<String, String> u = Api.user(s, "userid", Reading.uid(q, "uid"));
		String title = q.getOrDefault("title", "").trim(), txt = q.getOrDefault("txt", "").trim();
		if (u == null || title.isEmpty() || txt.isEmpty()) {
			return obj("statuserror", "410");
		}
		s.threads.add(Api.record("pid", String.valueOf(Integer.parseInt(s.threads.get(s.threads.size() - 1).get("pid")) + 1),
				"userid", u.get("userid"), "title", title, "tops", "0", "top", "0", "pv", "0", "islock", "0", "areward", "0",
				"changed", LocalDate.now().toString(), "text", txt));
		return obj("statuserror", "ok");
	}
}
