package stub;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Map;

import static stub.Json.obj;

/** Balances: recharge orders, withdrawals, author settlement, VIP, buying a chapter and tipping an author. */
final class Money {
	static BigDecimal amount(String s) {
		try {
			return new BigDecimal(s == null ? "" : s.trim());
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	static String money(BigDecimal v) {
		return v.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	static BigDecimal balance(Map<String, String> u) {
		return amount(u.get("jine"));
	}

	/** Takes the sum from the user's balance; false when it is not enough. */
	static boolean pay(Map<String, String> u, BigDecimal sum) {
		if (balance(u).compareTo(sum) < 0) {
			return false;
		}
		u.put("jine", money(balance(u).subtract(sum)));
		return true;
	}

	static void credit(Map<String, String> u, String field, BigDecimal sum) {
		u.put(field, money(amount(u.getOrDefault(field, "0")).add(sum)));
	}

	/** m=cz: a recharge order (its price exactly as typed), its confirmation after payment, or its deletion. */
	static Object recharge(StandInServer s, Map<String, String> q, String c, String f) {
		Map<String, String> u = Accounts.me(s, q);
		if (u == null) {
			return obj("statuserror", "1");
		}
		if (c.equals("wenxueczdataok")) {
			String[] order = s.orders.remove(q.getOrDefault("oid", ""));
			if (order == null || !order[0].equals(u.get("userid")) || amount(order[1]).compareTo(amount(q.get("cny"))) != 0) {
				return obj("statuserror", "2");
			}
			credit(u, "jine", amount(order[1]));
			return obj("statuserror", "0", "points", u.get("jine"));
		}
		if (f.equals("delid")) {
			s.orders.remove(q.getOrDefault("oid", ""));
			return obj("statuserror", "0");
		}
		String jine = q.getOrDefault("jine", "");
		if (amount(jine).signum() <= 0) {
			return obj("statuserror", "2");
		}
		String oid = "CZ" + (1000 + s.orders.size() + s.orderCount++);
		s.orders.put(oid, new String[] { u.get("userid"), jine });
		return obj("statuserror", "0", "points", jine, "txt", oid);
	}

	/** m=wenxue&c=wenxuejiesuan: withdraw ("ok"), the author's settleable tips (f=getareward) or their settlement (f=jiesuan). */
	static Object withdraw(StandInServer s, Map<String, String> q, String f) {
		Map<String, String> u = Accounts.me(s, q);
		if (u == null) {
			return obj("statuserror", "1");
		}
		if (f.equals("getareward")) {
			return obj("statuserror", "0", "jine", money(amount(u.getOrDefault("areward", "0"))));
		}
		if (u.getOrDefault("banknum", "").isEmpty()) {
			return obj("statuserror", "9");
		}
		if (f.equals("jiesuan")) {
			if (amount(u.getOrDefault("areward", "0")).compareTo(BigDecimal.TEN) < 0) {
				return obj("statuserror", "2");
			}
			u.put("settled", money(amount(u.getOrDefault("settled", "0")).add(amount(u.get("areward")))));
			u.put("areward", "0.00");
			return obj("statuserror", "0");
		}
		BigDecimal sum = amount(q.get("jine"));
		if (sum.signum() <= 0 || !pay(u, sum)) {
			return obj("statuserror", "8");
		}
		return obj("statuserror", "ok", "jine", u.get("jine"));
	}

	static final Map<String, String> VIP_PRICES = Map.of("1", "10.00", "3", "25.00", "6", "45.00", "12", "80.00");

	/**
	 * m=wenxue&c=openvip: months (and the event offer) come encrypted; the offer (huodong "ok") gives the months of
	 * the VIP promotion (the ad of slot vips) at its price. The end date moves on from today or the current end.
	 */
	static Object openvip(StandInServer s, Map<String, String> q) {
		Map<String, String> u = Api.user(s, "userid", Reading.uid(q, "uid"));
		Map<String, String> event = "ok".equals(StandInServer.decrypt(q.getOrDefault("huodong", ""))) ? Api.row(s.ads, "f", "vips") : null;
		String months = event != null ? event.get("opentime") : StandInServer.decrypt(q.getOrDefault("opentime", ""));
		if (u == null || months == null || !(event != null || VIP_PRICES.containsKey(months))) {
			return obj("statuserror", "2");
		}
		if (!pay(u, amount(event != null ? event.get("paymoney") : VIP_PRICES.get(months)))) {
			return obj("statuserror", "8");
		}
		LocalDate from = Reading.isVip(u) ? LocalDate.parse(u.get("vipendtime")) : LocalDate.now();
		u.put("vipendtime", from.plusMonths(Integer.parseInt(months)).toString());
		u.put("isvip", "1");
		return obj("statuserror", "ok", "uid", u.get("userid"), "jine", u.get("jine"), "vipendtime", u.get("vipendtime"));
	}

	/** m=wenxue&c=buyitem: the chapter's price moves from the reader to its author; then it reads. */
	static Object buyitem(StandInServer s, Map<String, String> q) {
		Map<String, String> u = Api.user(s, "userid", Reading.uid(q, "uid"));
		Map<String, String> chapter = Api.row(s.chapters, "pid", q.getOrDefault("pid", ""));
		if (u == null || chapter == null) {
			return obj("statuserror", "2");
		}
		if (!s.bought.contains(u.get("userid") + ":" + chapter.get("pid"))) {
			BigDecimal price = amount(chapter.get("price"));
			if (!pay(u, price)) {
				return obj("statuserror", "8");
			}
			credit(Reading.author(s, Reading.workOf(s, chapter.get("pid"))), "jine", price);
			s.bought.add(u.get("userid") + ":" + chapter.get("pid"));
		}
		return obj("statuserror", "ok", "jine", u.get("jine"));
	}

	/** m=wenxue&c=areward: a tip (pid comes encrypted) from the reader's balance to the author's tips. */
	static Object areward(StandInServer s, Map<String, String> q) {
		Map<String, String> u = Api.user(s, "userid", Reading.uid(q, "uid"));
		if (u == null) {
			return obj("statuserror", "4");
		}
		String pid = StandInServer.decrypt(q.getOrDefault("pid", ""));
		Map<String, String> work = pid == null ? null : Reading.workOf(s, pid);
		BigDecimal sum = amount(q.get("prices"));
		if (work == null || sum.signum() <= 0) {
			return obj("statuserror", "2");
		}
		if (!pay(u, sum)) {
			return obj("statuserror", "8");
		}
		credit(Reading.author(s, work), "areward", sum);
		credit(work, "areward", sum);
		return obj("statuserror", "ok", "pidreward", work.get("areward"), "fidreward", sum.toPlainString());
	}
}
