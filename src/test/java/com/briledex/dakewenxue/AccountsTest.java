/*
 * Robolectric tests of the account screens, driven the way a user would drive them. Activities are
 * built, fields filled and click handlers called directly, and the Intent started by one screen
 * builds the next. Network answers come from the shared server started by AppTestBase. So after
 * each request, a check waits with waitFor until the stored preferences, the latest toast or the
 * server's user record change. The userData, userlogindata and itemreadsetting preferences are
 * read straight from the application to see what the screens stored.
 */
package com.briledex.dakewenxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.briledex.dakewenxue.tools.BroadInterface;
import com.briledex.dakewenxue.user.Login;
import com.briledex.dakewenxue.user.PassBack;
import com.briledex.dakewenxue.user.PassBackReset;
import com.briledex.dakewenxue.user.RegUser;
import com.briledex.dakewenxue.user.Setting;
import com.briledex.dakewenxue.user.UserSet;
import com.briledex.dakewenxue.user.Userm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountsTest extends AppTestBase {
	/**
	 * Opens the named preferences in mode 0, the same files the screens write.
	 */
	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	/**
	 * Starts from the user centre while logged out, where gologin must open Login. The Login is
	 * then built from that same Intent, so it gets the extras the user centre sent.
	 */
	private static Login loginFromUserCentre() {
		Userm userm = Robolectric.buildActivity(Userm.class).setup().get();
		userm.gologin(null);
		Intent intent = shadowOf(userm).getNextStartedActivity();
		assertEquals(Login.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(Login.class, intent).setup().get();
	}

	/**
	 * Fills both Login fields and submits; a request made this way answers on another thread, so
	 * callers wait afterwards.
	 */
	private static void type(Login login, String name, String pass) {
		((EditText) login.findViewById(R.id.ul_et_username)).setText(name);
		((EditText) login.findViewById(R.id.ul_et_pass)).setText(pass);
		login.gologinok(null);
	}

	@Test
	public void logInFromUserCentreStoresTheUser() throws Exception {
		Login login = loginFromUserCentre();
		type(login, "reader", "secret1");
		// Both must hold: loginok is stored and the broadcast key is loginok. After that, the
		// nickname and balance must match the server's record.
		waitFor(() -> prefs("userData").getBoolean("loginok", false) && "loginok".equals(BroadInterface.getKey()));
		assertEquals("读者小王", prefs("userData").getString("nickname", ""));
		assertEquals(server.user("reader").get("jine"), prefs("userData").getString("jine", ""));
	}

	@Test
	public void registerFromLoginCreatesTheUserAndLogsIn() throws Exception {
		Login login = loginFromUserCentre();
		login.goregister(null);
		RegUser reg = Robolectric.buildActivity(RegUser.class, shadowOf(login).getNextStartedActivity()).setup().get();
		((EditText) reg.findViewById(R.id.ur_et_usernme)).setText("newreader");
		((EditText) reg.findViewById(R.id.ur_et_pass)).setText("secret9");
		((EditText) reg.findViewById(R.id.ur_et_twopass)).setText("secret8");
		reg.gologinok(null);
		// Mismatched passwords are refused locally with a toast, so no wait is needed. The second
		// submit then matches and logs in.
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		((EditText) reg.findViewById(R.id.ur_et_twopass)).setText("secret9");
		reg.gologinok(null);
		waitFor(() -> prefs("userData").getBoolean("loginok", false));
		// The stored username is Base64, so it is decoded before comparing.
		assertEquals("newreader", new String(Base64.decode(prefs("userData").getString("username", ""), Base64.DEFAULT)));
		reg.goregxy(null);
		// goregxy opens the terms page from the app's assets, passed as the gourl extra.
		assertEquals("file:///android_asset/reg.html", shadowOf(reg).getNextStartedActivity().getStringExtra("gourl"));
	}

	@Test
	public void wrongPasswordAndEmptyNameAreRefused() throws Exception {
		Login login = loginFromUserCentre();
		type(login, "", "x");
		// An empty name is refused at once, before any request.
		assertEquals("用户名为空", ShadowToast.getTextOfLatestToast());
		type(login, "reader", "wrong");
		// A wrong password needs the server's answer, so this check waits for the toast.
		waitFor(() -> "登录失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(prefs("userData").getBoolean("loginok", false));
	}

	@Test
	public void homeSilentlyLogsInAgainAfterTwoHours() throws Exception {
		prefs("userlogindata").edit().putBoolean("remember_password", true).putString("username", "author")
				.putString("password", Base64.encodeToString("secret2".getBytes(), Base64.DEFAULT)).commit();
		// updatetime is set three hours back, past the two hours the test name gives. Building
		// MainActivity should then log in again with the remembered Base64 password. The wait ends
		// when updatetime changes, and jine and isauthor must then hold the server's values.
		final String stale = String.valueOf(System.currentTimeMillis() - 3 * 3600 * 1000L);
		prefs("userData").edit().putBoolean("loginok", true).putString("updatetime", stale)
				.putString("jine", "0.00").commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> !prefs("userData").getString("updatetime", "").equals(stale));
		assertEquals(server.user("author").get("jine"), prefs("userData").getString("jine", ""));
		assertEquals("1", prefs("userData").getString("isauthor", ""));
	}

	@Test
	public void accountHubLogsOut() {
		// Log-out is local, so no wait is needed: its effects are checked right after the click.
		prefs("userData").edit().putBoolean("loginok", true).commit();
		UserSet hub = Robolectric.buildActivity(UserSet.class).setup().get();
		hub.goanquan(null);
		assertEquals("anquan", shadowOf(hub).getNextStartedActivity().getStringExtra("leimu"));
		hub.gologinout(null);
		assertFalse(prefs("userData").getBoolean("loginok", true));
		assertEquals("loginout", BroadInterface.getKey());
		assertTrue(hub.isFinishing());
	}

	@Test
	public void readingSettingsAreSavedAtOnce() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Setting.class);
		intent.putExtra("leimu", "up_ll_readset");
		Setting setting = Robolectric.buildActivity(Setting.class, intent).setup().get();
		RadioGroup backgrounds = (RadioGroup) setting.findViewById(R.id.us_rg_readbgcolor);
		((RadioButton) backgrounds.getChildAt(2)).setChecked(true);
		// The third radio button (index 2) is stored as 3, and the change alone saves it, with no
		// save button.
		assertEquals(3, prefs("itemreadsetting").getInt("ReadBgColorNum", 0));
		ToggleButton history = (ToggleButton) setting.findViewById(R.id.us_tb_myfoot);
		history.setChecked(!history.isChecked());
		// The default passed to getBoolean is the opposite of the new state, so a missing key
		// fails the assertion.
		assertEquals(history.isChecked(), prefs("itemreadsetting").getBoolean("isMyFoot", !history.isChecked()));
	}

	private static Setting setting(String leimu) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Setting.class);
		intent.putExtra("leimu", leimu);
		return Robolectric.buildActivity(Setting.class, intent).setup().get();
	}

	private static void fill(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void passwordIsResetWithTheMailedCode() throws Exception {
		Login login = loginFromUserCentre();
		login.goPassBack(null);
		final PassBack ask = Robolectric.buildActivity(PassBack.class, shadowOf(login).getNextStartedActivity()).setup().get();
		fill(ask, R.id.ul_et_username, "linyi");
		fill(ask, R.id.ul_et_uemail, "linyi@mail.example");
		ask.gologinok(null);
		waitFor(() -> ask.isFinishing());
		String code = server.mailedCode("linyi");
		PassBackReset reset = Robolectric.buildActivity(PassBackReset.class, shadowOf(ask).getNextStartedActivity())
				.setup().get();
		fill(reset, R.id.ul_et_username, "linyi");
		// The first code surely differs from the mailed one: 4321 if the real code is 1234,
		// otherwise 1234. It must be refused locally with a toast.
		fill(reset, R.id.ul_et_emailcode, code.equals("1234") ? "4321" : "1234");
		fill(reset, R.id.up_et_newpass, "newpass3");
		fill(reset, R.id.up_et_newpasstwo, "newpass3");
		reset.gologinok(null);
		assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());
		fill(reset, R.id.ul_et_emailcode, code);
		reset.gologinok(null);
		// A good code makes the server hold the new password; the wait is for that record to
		// change.
		waitFor(() -> "newpass3".equals(server.user("linyi").get("password")));
	}

	/**
	 * One logged-in user goes through every Setting section in turn. Each save is triggered by the
	 * title bar's right button and checked against the server record or a later screen.
	 */
	@Test
	public void settingSectionsSaveOnTheServer() throws Exception {
		loggedIn("4", "suyuan", "0", "0");
		Setting nick = setting("nickname");
		fill(nick, R.id.us_et_nickname, "远方");
		nick.findViewById(R.id.tl_tv_righttitle).performClick();
		waitFor(() -> "远方".equals(prefs("userData").getString("nickname", "")));
		assertEquals("远方", server.user("suyuan").get("nickname"));

		Setting pass = setting("password");
		fill(pass, R.id.us_et_oldpass, "secret4");
		fill(pass, R.id.us_et_newpass, "secret44");
		fill(pass, R.id.us_et_newpasstwo, "secret45");
		pass.findViewById(R.id.tl_tv_righttitle).performClick();
		// Mismatched new passwords are refused locally, without a wait.
		assertEquals("两次新密码输入不一致", ShadowToast.getTextOfLatestToast());
		fill(pass, R.id.us_et_newpasstwo, "secret44");
		pass.findViewById(R.id.tl_tv_righttitle).performClick();
		waitFor(() -> "secret44".equals(server.user("suyuan").get("password")));

		Setting pay = setting("paypassword");
		fill(pay, R.id.us_et_newpaypass, "888888");
		fill(pay, R.id.us_et_newpaypasstwo, "888888");
		pay.findViewById(R.id.tl_tv_righttitle).performClick();
		waitFor(() -> "888888".equals(server.user("suyuan").get("paypass")));
		final Setting payAgain = setting("paypassword");
		// A new pay-password screen must show the old-password row once a pay password exists. It
		// loads asynchronously, hence the wait.
		waitFor(() -> payAgain.findViewById(R.id.us_ll_oldpaypass).getVisibility() == android.view.View.VISIBLE);

		Setting mail = setting("email");
		fill(mail, R.id.us_et_emails, "yuan@mail.example");
		mail.goEmailCodeGet(null);
		waitFor(() -> server.user("suyuan").containsKey("emailcode"));
		// The server keeps emailcode as parts split by /, and the second part is the code typed
		// back.
		fill(mail, R.id.us_et_emailyzm, server.user("suyuan").get("emailcode").split("/")[1]);
		mail.findViewById(R.id.tl_tv_righttitle).performClick();
		waitFor(() -> "yuan@mail.example".equals(server.user("suyuan").get("email")));

		Setting bank = setting("bank");
		((RadioButton) bank.findViewById(R.id.radio_alipay)).setChecked(true);
		fill(bank, R.id.us_et_bankusername, "苏远");
		fill(bank, R.id.us_et_banknum, "6222000011112222");
		bank.findViewById(R.id.tl_tv_righttitle).performClick();
		final Setting shown = bank;
		// The same bank screen must show the saved account number after the save round trip.
		waitFor(() -> ((android.widget.TextView) shown.findViewById(R.id.us_tv_banktxt)).getText().toString()
				.contains("6222000011112222"));

		Setting auto = setting("buyauto");
		((ToggleButton) auto.findViewById(R.id.us_tb_buyauto)).setChecked(true);
		fill(auto, R.id.oa_ed_cash, "20");
		auto.findViewById(R.id.tl_tv_righttitle).performClick();
		waitFor(() -> "20".equals(server.user("suyuan").get("quotas")));
		final Setting autoAgain = setting("buyauto");
		// A new buyauto screen must read the toggle state back from the server as on.
		waitFor(() -> ((ToggleButton) autoAgain.findViewById(R.id.us_tb_buyauto)).isChecked());

		Setting hub = setting("anquan");
		hub.goPassword(null);
		// From the anquan section, goPassword opens Setting with leimu password.
		assertEquals("password", shadowOf(hub).getNextStartedActivity().getStringExtra("leimu"));
	}

	@Test
	public void userCentreShowsTheUserAndOpensItsLinks() throws Exception {
		loggedIn("2", "author", "1", "2099-12-31");
		// The nickname and author flag are written over what loggedIn stored, before the user
		// centre is built.
		prefs("userData").edit().putString("nickname", "作家老李").putString("isauthor", "1").commit();
		Userm userm = Robolectric.buildActivity(Userm.class).setup().get();
		assertTrue(((android.widget.TextView) userm.findViewById(R.id.pt_user_info_textView1)).getText().toString()
				.contains("作家老李"));
		// The balance of 100.00 stored by loggedIn is shown with a ￥ prefix.
		assertEquals("￥100.00", ((android.widget.TextView) userm.findViewById(R.id.au_tv_jine)).getText().toString());
		userm.gologin(null);
		// When logged in, gologin opens UserSet instead of Login.
		assertEquals(UserSet.class.getName(), shadowOf(userm).getNextStartedActivity().getComponent().getClassName());
		userm.goTuijianNav(null);
		// goTuijianNav starts an Intent whose leimu is stroes.
		assertEquals("stroes", shadowOf(userm).getNextStartedActivity().getStringExtra("leimu"));
		userm.btnUpdate(null); // the served version is newer: download it and hand it to the installer
		// The dialog appears only after the server's answer, so the check waits for it. Confirming
		// it starts the download, and the install Intent arrives later with the APK MIME type.
		waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
		android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		final android.content.Intent[] install = new android.content.Intent[1];
		waitFor(() -> (install[0] = shadowOf(userm).getNextStartedActivity()) != null);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
	}
}
