package stub;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import static stub.Json.obj;

/** Author tools: applying, level and bond, quitting, expiry settings, the author's works and publishing. */
final class Author {
	static final BigDecimal BOND = new BigDecimal("10.00");

	static boolean isAuthor(Map<String, String> u) {
		return u != null && "1".equals(u.get("isauthor"));
	}

	/** An author's level (1..5) and bond; a seeded author stands at level 1 with one bond. */
	static String level(Map<String, String> u) {
		return u.getOrDefault("vips", "1");
	}

	static String bonds(Map<String, String> u) {
		return u.getOrDefault("bonds", Money.money(BOND));
	}

	/** m=wenxue&c=authoropen: apply (f=openauthor, a bond from the balance), read (f=getvip) or save the expiry days. */
	static Object open(StandInServer s, Map<String, String> q, String f) {
		Map<String, String> u = Accounts.me(s, q);
		if (u == null) {
			return obj("statuserror", "1");
		}
		if (f.equals("openauthor")) {
			if (isAuthor(u)) {
				return obj("statuserror", "no");
			}
			if (!Money.pay(u, BOND)) {
				return obj("statuserror", "8");
			}
			u.put("isauthor", "1");
			u.put("vips", "1");
			u.put("bonds", Money.money(BOND));
			u.put("txt", q.getOrDefault("txt", ""));
			u.put("navid", q.getOrDefault("leimu", ""));
			u.put("since", java.time.LocalDate.now().toString());
			u.put("recent", "1"); // a new author may not quit within 30 days
			return obj("statuserror", "ok");
		}
		if (!isAuthor(u)) {
			return obj("statuserror", "6");
		}
		if (f.equals("getvip")) {
			return obj("statuserror", "ok", "viptime", u.getOrDefault("viptime", "30"), "cashtime", u.getOrDefault("cashtime", "7"));
		}
		u.put("viptime", q.getOrDefault("viptime", ""));
		u.put("cashtime", q.getOrDefault("cashtime", ""));
		return obj("statuserror", "ok");
	}

	/** m=wenxue&c=authorexit: quit (the bond comes back), raise the level (f=tjvip, one more bond) or read it (f=getvip). */
	static Object exit(StandInServer s, Map<String, String> q, String f) {
		Map<String, String> u = Accounts.me(s, q);
		if (!isAuthor(u)) {
			return obj("statuserror", "no");
		}
		int level = Integer.parseInt(level(u));
		String bonds = bonds(u);
		if (f.equals("getvip")) {
			return obj("statuserror", "ok", "vips", String.valueOf(level), "bonds", bonds);
		}
		if (f.equals("tjvip")) {
			if (level >= 5) {
				return obj("statuserror", "no");
			}
			if (!Money.pay(u, BOND)) {
				return obj("statuserror", "8");
			}
			u.put("vips", String.valueOf(level + 1));
			u.put("bonds", Money.money(Money.amount(bonds).add(BOND)));
			return obj("statuserror", "ok", "bonds", u.get("bonds"), "jine", u.get("jine"));
		}
		if (u.containsKey("recent")) {
			return obj("statuserror", "6");
		}
		Money.credit(u, "jine", Money.amount(bonds));
		u.put("bonds", "0.00");
		u.put("isauthor", "0");
		return obj("statuserror", "ok");
	}

	/** m=wenxue&c=itemauthorlist: the works of the author whose id comes encrypted in uid. */
	static Object works(StandInServer s, Map<String, String> q) {
		Map<String, String> u = Api.user(s, "userid", Reading.uid(q, "uid"));
		if (u == null) {
			return obj("statuserror", "404");
		}
		List<Object> feeds = Reading.menuRows(Reading.worksOf(s, u.get("userid")));
		return Api.paged(q, feeds, "chapters", String.valueOf(feeds.size()), "nickname", u.get("nickname"),
				"uimg", StandInServer.API + "img/user" + u.get("userid") + ".png");
	}

	/** m=wenxue&c=itemadd: an author publishes a work, or (with pid) a chapter of their own work. */
	static Object publish(StandInServer s, Map<String, String> q) {
		Map<String, String> u = Api.user(s, "userid", Reading.uid(q, "uid"));
		if (!isAuthor(u)) {
			return obj("statuserror", "6");
		}
		String title = q.getOrDefault("title", "").trim(), txt = q.getOrDefault("txt", "").trim();
		String isvip = q.getOrDefault("isvip", "0");
		String price = isvip.equals("2") ? Money.money(Money.amount(q.get("price"))) : "0.00";
		if (title.isEmpty() || txt.isEmpty()) {
			return obj("statuserror", "2");
		}
		String pid = q.getOrDefault("pid", "");
		if (!pid.isEmpty()) {
			Map<String, String> work = Reading.work(s, pid);
			if (work == null || !work.get("authorid").equals(u.get("userid"))) {
				return obj("statuserror", "2");
			}
			int max = Integer.parseInt(pid) * 100;
			for (Map<String, String> c : s.chapters) {
				max = Math.max(max, Integer.parseInt(c.get("pid")));
			}
			s.chapters.add(Api.record("pid", String.valueOf(max + 1), "workid", pid, "subject", title, "price", price,
					"isvip", isvip, "music", "", "text", txt));
		} else {
			int max = 0;
			for (Map<String, String> w : s.works) {
				max = Math.max(max, Integer.parseInt(w.get("pid")));
			}
			s.works.add(Api.record("pid", String.valueOf(max + 1), "navid", q.getOrDefault("navid", "20"), "tuijian", "0",
					"subject", title, "authorid", u.get("userid"), "price", price, "isvip", isvip, "pv", "0",
					"isend", "0".equals(q.get("isend")) ? "0" : "1", "text", txt));
		}
		return obj("statuserror", "ok");
	}
}
