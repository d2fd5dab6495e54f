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
import com.briledex.dakewenxue.user.RegUser;
import com.briledex.dakewenxue.user.Setting;
import com.briledex.dakewenxue.user.UserSet;
import com.briledex.dakewenxue.user.Userm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountsTest extends AppTestBase {
	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	private static Login loginFromUserCentre() {
		Userm userm = Robolectric.buildActivity(Userm.class).setup().get();
		userm.gologin(null);
		Intent intent = shadowOf(userm).getNextStartedActivity();
		assertEquals(Login.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(Login.class, intent).setup().get();
	}

	private static void type(Login login, String name, String pass) {
		((EditText) login.findViewById(R.id.ul_et_username)).setText(name);
		((EditText) login.findViewById(R.id.ul_et_pass)).setText(pass);
		login.gologinok(null);
	}

	@Test
	public void logInFromUserCentreStoresTheUser() throws Exception {
		Login login = loginFromUserCentre();
		type(login, "reader", "secret1");
		waitFor(() -> prefs("userData").getBoolean("loginok", false));
		assertEquals("读者小王", prefs("userData").getString("nickname", ""));
		assertEquals("100.00", prefs("userData").getString("jine", ""));
		assertEquals("loginok", BroadInterface.getKey());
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
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		((EditText) reg.findViewById(R.id.ur_et_twopass)).setText("secret9");
		reg.gologinok(null);
		waitFor(() -> prefs("userData").getBoolean("loginok", false));
		assertEquals("newreader", new String(Base64.decode(prefs("userData").getString("username", ""), Base64.DEFAULT)));
		reg.goregxy(null);
		assertEquals("file:///android_asset/reg.html", shadowOf(reg).getNextStartedActivity().getStringExtra("gourl"));
	}

	@Test
	public void wrongPasswordAndEmptyNameAreRefused() throws Exception {
		Login login = loginFromUserCentre();
		type(login, "", "x");
		assertEquals("用户名为空", ShadowToast.getTextOfLatestToast());
		type(login, "reader", "wrong");
		waitFor(() -> "登录失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(prefs("userData").getBoolean("loginok", false));
	}

	@Test
	public void homeSilentlyLogsInAgainAfterTwoHours() throws Exception {
		prefs("userlogindata").edit().putBoolean("remember_password", true).putString("username", "author")
				.putString("password", Base64.encodeToString("secret2".getBytes(), Base64.DEFAULT)).commit();
		final String stale = String.valueOf(System.currentTimeMillis() - 3 * 3600 * 1000L);
		prefs("userData").edit().putBoolean("loginok", true).putString("updatetime", stale)
				.putString("jine", "0.00").commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> !prefs("userData").getString("updatetime", "").equals(stale));
		assertEquals("50.00", prefs("userData").getString("jine", ""));
		assertEquals("1", prefs("userData").getString("isauthor", ""));
	}

	@Test
	public void accountHubLogsOut() {
		prefs("userData").edit().putBoolean("loginok", true).commit();
		UserSet hub = Robolectric.buildActivity(UserSet.class).setup().get();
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
		assertEquals(3, prefs("itemreadsetting").getInt("ReadBgColorNum", 0));
		ToggleButton history = (ToggleButton) setting.findViewById(R.id.us_tb_myfoot);
		history.setChecked(!history.isChecked());
		assertEquals(history.isChecked(), prefs("itemreadsetting").getBoolean("isMyFoot", !history.isChecked()));
	}
}
