package stub;

import java.util.HashMap;
import java.util.Map;

import static stub.Json.obj;

/** Password reset, account settings, bank account and auto-buy (m=user, and m=wenxue&c=buyauto). */
final class Accounts {
	/** The user named by the encrypted userid field, or null. */
	static Map<String, String> me(StandInServer s, Map<String, String> q) {
		String id = Reading.uid(q, "userid");
		return id.isEmpty() ? null : Api.user(s, "userid", id);
	}

	/** Step 1 of a reset: the code the app made comes encrypted; it is "mailed" and kept for step 2. */
	static Object passback(StandInServer s, Map<String, String> q, String f) {
		Map<String, String> u = Api.user(s, "username", q.getOrDefault("username", ""));
		if (f.equals("setpass")) {
			String code = u == null ? null : s.resetCodes.get(u.get("username"));
			String pass = q.getOrDefault("newpaypass", "");
			if (code == null || !code.equals(q.get("codenum")) || pass.isEmpty() || !pass.equals(q.get("newpaypassb"))) {
				return obj("statuserror", "2");
			}
			u.put("password", pass);
			s.resetCodes.remove(u.get("username"));
			return obj("statuserror", "0");
		}
		String code = StandInServer.decrypt(q.getOrDefault("numcode", ""));
		if (u == null || code == null || !u.get("email").equalsIgnoreCase(q.getOrDefault("uemail", ""))) {
			return obj("statuserror", "2");
		}
		s.resetCodes.put(u.get("username"), code.trim());
		return obj("statuserror", "0");
	}

	/** Nickname, login and pay passwords, email binding; "0" is success. */
	static Object setting(StandInServer s, Map<String, String> q, String f) {
		Map<String, String> u = me(s, q);
		if (u == null) {
			return obj("statuserror", "1");
		}
		String newpass = q.getOrDefault("newpaypass", "");
		switch (f) {
		case "":
			u.put("nickname", q.getOrDefault("nickname", ""));
			return obj("statuserror", "0");
		case "password":
			if (!u.get("password").equals(q.get("oldpaypass")) || newpass.isEmpty() || !newpass.equals(q.get("newpaypassb"))) {
				return obj("statuserror", "2");
			}
			u.put("password", newpass);
			return obj("statuserror", "0");
		case "paypassword":
			String old = u.getOrDefault("paypass", "");
			if (!old.isEmpty() && !old.equals(q.get("oldpaypass")) || newpass.isEmpty() || !newpass.equals(q.get("newpaypassb"))) {
				return obj("statuserror", "2");
			}
			u.put("paypass", newpass);
			return obj("statuserror", "0");
		case "sendemail":
			String code = StandInServer.decrypt(q.getOrDefault("codeyzm", ""));
			if (code == null) {
				return obj("statuserror", "2");
			}
			u.put("emailcode", q.getOrDefault("uemail", "") + "/" + code.trim());
			return obj("statuserror", "0");
		case "email":
			if (!(q.getOrDefault("uemail", "") + "/" + q.getOrDefault("codeyzm", "")).equals(u.get("emailcode"))) {
				return obj("statuserror", "2");
			}
			u.put("email", q.get("uemail"));
			u.remove("emailcode");
			return obj("statuserror", "0");
		default:
			return null;
		}
	}

	/** Whether the user has a pay password ("ok" when set). */
	static Object paypassck(StandInServer s, Map<String, String> q) {
		Map<String, String> u = me(s, q);
		return obj("statuserror", u != null && !u.getOrDefault("paypass", "").isEmpty() ? "ok" : "no");
	}

	static final Map<String, String> BANKS = new HashMap<>(Map.of("1", "支付宝", "2", "财付通"));

	/** The withdrawal account: save it, or (f=getbank) its text. */
	static Object bank(StandInServer s, Map<String, String> q, String f) {
		Map<String, String> u = me(s, q);
		if (u == null) {
			return obj("statuserror", "1");
		}
		if (f.equals("getbank")) {
			String num = u.getOrDefault("banknum", "");
			return obj("statuserror", "0", "txt", num.isEmpty() ? "尚未设置提现账户"
					: BANKS.get(u.get("bankname")) + "：" + u.get("bankusername") + "<br>" + num);
		}
		if (!BANKS.containsKey(q.get("bankname")) || q.getOrDefault("banknum", "").isEmpty()) {
			return obj("statuserror", "2");
		}
		u.put("bankname", q.get("bankname"));
		u.put("bankusername", q.getOrDefault("bankusername", ""));
		u.put("banknum", q.get("banknum"));
		return obj("statuserror", "0");
	}

	/** Auto-buy of paid chapters up to a limit: save it (isauto 1 on, 2 off), or (f=getbuyauto) "ok" with the limit when on. */
	static Object buyauto(StandInServer s, Map<String, String> q, String f) {
		Map<String, String> u = me(s, q);
		if (u == null) {
			return obj("statuserror", "1");
		}
		if (f.equals("getbuyauto")) {
			return "1".equals(u.get("isauto")) ? obj("statuserror", "ok", "quotas", u.get("quotas")) : obj("statuserror", "no");
		}
		u.put("isauto", q.getOrDefault("isauto", "2"));
		u.put("quotas", q.getOrDefault("highmark", "0"));
		return obj("statuserror", "ok");
	}
}
