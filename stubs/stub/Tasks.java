/*
 * Handles crowdfunding and paid tasks over the server's shared collections. Supports are stored in
 * s.supports under "userid:pid:zid" with the paid amount. joined counts those keys for a project,
 * or for one tier of it, and raised sums their amounts. Both feed the list's progress rate, which
 * is capped at 100 and is 0 when the target is zero. support charges the user through Money.pay
 * and credits the project owner's jine. claim keeps one entry per "userid:pid". A task whose
 * iskindall is not 1 credits its price at once, while iskindall 1 stores the submitted text.
 */
package stub;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stub.Json.obj;

/** Tasks (m=wenxue&c=weike, m=renwu&c=wkread…) and crowdfunding (c=zhongchou, m=renwu&c=zcread…). */
final class Tasks {
	/** Joined supports "userid:pid:zid" with their amounts, claimed rewards and submitted task results. */
	static int joined(StandInServer s, String pid, String zid) {
		int n = 0;
		for (String key : s.supports.keySet()) {
			String[] k = key.split(":");
			n += k[1].equals(pid) && (zid == null || k[2].equals(zid)) ? 1 : 0;
		}
		return n;
	}

	static BigDecimal raised(StandInServer s, String pid) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Map.Entry<String, String> e : s.supports.entrySet()) {
			if (e.getKey().split(":")[1].equals(pid)) {
				sum = sum.add(Money.amount(e.getValue()));
			}
		}
		return sum;
	}

	/** The two lists: tasks (weike) or projects (zhongchou), with progress; "no" when there are none. */
	static Object list(StandInServer s, Map<String, String> q, boolean tasks) {
		List<Object> feeds = new ArrayList<>();
		for (Map<String, String> r : tasks ? s.tasks : s.projects) {
			String pid = r.get("pid");
			int done = tasks ? s.taskDone(pid) : joined(s, pid, null);
			BigDecimal total = Money.amount(tasks ? r.get("maxpeople") : r.get("totals"));
			BigDecimal have = tasks ? new BigDecimal(done) : raised(s, pid);
			int rate = total.signum() == 0 ? 0 : Math.min(100, have.multiply(BigDecimal.valueOf(100)).divide(total, 0, BigDecimal.ROUND_DOWN).intValue());
			feeds.add(obj("pid", pid, "data", obj("subject", r.get("title"), "oknum", rate + "%", "rates", String.valueOf(rate),
					"endtime", "截止：" + r.get("endtime"), "logo", StandInServer.API + "img/" + (tasks ? "task" : "zc") + pid + ".png",
					"alreadys", tasks ? done + "人完成" : "已筹" + Money.money(have) + "元",
					"totals", tasks ? "限" + r.get("maxpeople") + "人" : "目标" + r.get("totals") + "元", "isend", r.get("islock"))));
		}
		if (feeds.isEmpty()) {
			return obj("statuserror", "no");
		}
		return Api.paged(q, feeds);
	}

	static Object project(StandInServer s, Map<String, String> q) {
		Map<String, String> p = Api.row(s.projects, "pid", q.getOrDefault("id", ""));
		if (p == null) {
			return obj("statuserror", "404");
		}
		String userid = Reading.uid(q, "uid");
		List<Object> feeds = new ArrayList<>();
		for (Map<String, String> t : s.tiers) {
			if (t.get("pid").equals(p.get("pid"))) {
				feeds.add(obj("zid", t.get("zid"), "zprice", t.get("zprice"), "iskind", t.get("iskind"),
						"maxpeople", t.get("maxpeople"), "okjoin", String.valueOf(joined(s, p.get("pid"), t.get("zid"))),
						"isjoin", s.supports.containsKey(userid + ":" + p.get("pid") + ":" + t.get("zid")) ? "1" : "0",
						"ztitle", t.get("ztitle"), "ztxt", t.get("ztxt")));
			}
		}
		return obj("statuserror", "ok", "nickname", Api.user(s, "userid", p.get("userid")).get("nickname"),
				"title", p.get("title"), "navtitle", "文学众筹", "state", "1", "txt", p.get("txt"), "islock", p.get("islock"),
				"alreadys", "已筹" + Money.money(raised(s, p.get("pid"))) + "元/" + joined(s, p.get("pid"), null) + "人支持",
				"totals", "目标" + p.get("totals") + "元", "fuid", p.get("userid"), "iskindall", p.get("iskindall"),
				"paramz", obj("feeds", feeds));
	}

	/** Supporting a tier (its price, or the typed one for zid -1) from the balance; f=lingqu claims the reward. */
	static Object support(StandInServer s, Map<String, String> q, String f) {
		Map<String, String> u = Api.user(s, "userid", Reading.uid(q, "uid"));
		Map<String, String> p = Api.row(s.projects, "pid", q.getOrDefault("id", ""));
		if (u == null) {
			return obj("statuserror", "801");
		}
		if (p == null) {
			return obj("statuserror", "404");
		}
		String mine = u.get("userid") + ":" + p.get("pid") + ":";
		if (f.equals("lingqu")) {
			boolean supported = false;
			for (String key : s.supports.keySet()) {
				supported |= key.startsWith(mine);
			}
			if (!supported) {
				return obj("statuserror", "804");
			}
			return s.claims.add(mine) ? obj("statuserror", "ok") : obj("statuserror", "maxid");
		}
		String zid = q.getOrDefault("zid", "");
		Map<String, String> tier = null;
		for (Map<String, String> t : s.tiers) {
			tier = t.get("pid").equals(p.get("pid")) && t.get("zid").equals(zid) ? t : tier;
		}
		if (tier == null || "ok".equals(p.get("islock")) || s.supports.containsKey(mine + zid)
				|| joined(s, p.get("pid"), zid) >= Integer.parseInt(tier.get("maxpeople"))) {
			return obj("statuserror", "804");
		}
		BigDecimal price = Money.amount(zid.equals("-1") ? q.get("price") : tier.get("zprice"));
		if (price.signum() <= 0 && zid.equals("-1")) {
			return obj("statuserror", "803");
		}
		if (!Money.pay(u, price)) {
			return obj("statuserror", "802");
		}
		Money.credit(Api.user(s, "userid", p.get("userid")), "jine", price);
		s.supports.put(mine + zid, Money.money(price));
		s.addresses.put(mine + zid, q.getOrDefault("zcadress", ""));
		return obj("statuserror", "ok", "alreadys", Money.money(raised(s, p.get("pid"))),
				"nalreadyp", String.valueOf(joined(s, p.get("pid"), null)));
	}

	static Object task(StandInServer s, Map<String, String> q) {
		Map<String, String> t = Api.row(s.tasks, "pid", q.getOrDefault("id", ""));
		if (t == null) {
			return obj("statuserror", "404");
		}
		return obj("statuserror", "ok", "nickname", Api.user(s, "userid", t.get("userid")).get("nickname"),
				"title", t.get("title"), "navtitle", "众包服务", "state", "1", "txt", t.get("txt"), "islock", t.get("islock"),
				"alreadys", s.taskDone(t.get("pid")) + "人完成", "totals", "限" + t.get("maxpeople") + "人",
				"iskindall", t.get("iskindall"), "gourl", t.get("gourl"), "price", t.get("price"));
	}

	/** Claiming a task's reward, or (iskindall 1) submitting its result for review; the end and the limit are enforced. */
	static Object claim(StandInServer s, Map<String, String> q) {
		Map<String, String> u = Api.user(s, "userid", Reading.uid(q, "uid"));
		Map<String, String> t = Api.row(s.tasks, "pid", q.getOrDefault("id", ""));
		if (u == null) {
			return obj("statuserror", "801");
		}
		String key = u.get("userid") + ":" + (t == null ? "" : t.get("pid"));
		if (t == null || "ok".equals(t.get("islock")) || s.taskResults.containsKey(key)
				|| s.taskDone(t.get("pid")) >= Integer.parseInt(t.get("maxpeople"))) {
			return obj("statuserror", "804");
		}
		if (t.get("iskindall").equals("1")) {
			String result = q.getOrDefault("zcadress", "").trim();
			if (result.isEmpty()) {
				return obj("statuserror", "802");
			}
			s.taskResults.put(key, result);
			return obj("statuserror", "okdata");
		}
		s.taskResults.put(key, "");
		Money.credit(u, "jine", Money.amount(t.get("price")));
		return obj("statuserror", "ok");
	}
}
