/*
 * Robolectric tests follow money through the app against the test server: recharge, withdrawal,
 * tipping an author and settling the tips, buying VIP and paying for a chapter. Each test reads a
 * balance from the server before acting and checks the exact change afterwards, and often also
 * checks that the local userData copy of jine matches the server. Alipay.setPaidForTest decides
 * whether the payment step succeeds; the @After hook turns it off again, so a paid state never
 * carries into the next test.
 */
package com.briledex.dakewenxue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.briledex.dakewenxue.item.Areward;
import com.briledex.dakewenxue.item.BuySingleItem;
import com.briledex.dakewenxue.item.Item;
import com.briledex.dakewenxue.tools.Alipay;
import com.briledex.dakewenxue.user.OpenVip;
import com.briledex.dakewenxue.user.Setting;
import com.briledex.dakewenxue.user.UserPay;

import java.math.BigDecimal;
import java.time.LocalDate;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MoneyTest extends AppTestBase {
	@After
	public void unpaid() {
		Alipay.setPaidForTest(false);
	}

	private static SharedPreferences user() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userData", 0);
	}

	/**
	 * BigDecimal keeps the server's decimal string exact, but assertEquals uses BigDecimal.equals,
	 * which also compares scale, so 10.0 and 10.00 are not equal.
	 */
	private static BigDecimal serverBalance(String name) {
		return new BigDecimal(server.user(name).get("jine"));
	}

	/**
	 * leimu picks the UserPay mode: null recharges, tixian withdraws and jiesuan settles tips.
	 */
	private static UserPay pay(String leimu) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserPay.class);
		intent.putExtra("leimu", leimu);
		return Robolectric.buildActivity(UserPay.class, intent).setup().get();
	}

	private static void payerLoggedIn() throws Exception {
		loggedIn("5", "payer", "0", "0");
		// Copies the server balance into local userData, so both start equal before any payment.
		user().edit().putString("jine", server.user("payer").get("jine")).commit();
	}

	@Test
	public void rechargeIsDeletedWhenUnpaidAndCreditedWhenPaid() throws Exception {
		payerLoggedIn();
		BigDecimal before = serverBalance("payer");
		UserPay recharge = pay(null);
		((EditText) recharge.findViewById(R.id.us_et_jine)).setText("30");
		// When payment fails, the order ends with the cancel toast and the server balance is
		// unchanged.
		recharge.gologinok(null);
		waitFor(() -> "你已取消充值".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before, serverBalance("payer"));

		Alipay.setPaidForTest(true);
		final UserPay paid = pay(null);
		((EditText) paid.findViewById(R.id.us_et_jine)).setText("30");
		paid.gologinok(null);
		// The screen finishes only after the credit; the server balance must then be exactly 30
		// higher, and the local copy must match it.
		waitFor(() -> paid.isFinishing());
		assertEquals(before.add(new BigDecimal("30")), serverBalance("payer"));
		assertEquals(server.user("payer").get("jine"), user().getString("jine", ""));
	}

	@Test
	public void withdrawChecksAmountBankAndBalance() throws Exception {
		payerLoggedIn();
		UserPay out = pay("tixian");
		EditText amount = (EditText) out.findViewById(R.id.us_et_tixian);
		amount.setText("3");
		out.gotixianok(null);
		// 3 is rejected at once, with no waiting, so the minimum-amount check runs before any
		// request.
		assertEquals("提现金额必须大于5元", ShadowToast.getTextOfLatestToast());
		amount.setText("10");
		out.gotixianok(null);
		// The lambda needs an effectively final reference to the screen.
		final UserPay noBank = out;
		Intent[] next = new Intent[1];
		// With no bank card on record, 10 passes the amount check and the user is sent to
		// Setting's bank page.
		waitFor(() -> (next[0] = shadowOf(noBank).getNextStartedActivity()) != null);
		assertEquals(Setting.class.getName(), next[0].getComponent().getClassName());
		assertEquals("bank", next[0].getStringExtra("leimu"));

		server.setBank("payer", "6222000033334444");
		BigDecimal before = serverBalance("payer");
		amount.setText("100000");
		out.gotixianok(null);
		// 100000 is more than the balance; the toast arrives only after the server replies.
		waitFor(() -> "提现金额不足".equals(ShadowToast.getTextOfLatestToast()));
		// A fresh screen withdraws 10, which must come off the server balance.
		final UserPay ok = pay("tixian");
		((EditText) ok.findViewById(R.id.us_et_tixian)).setText("10");
		ok.gotixianok(null);
		waitFor(() -> ok.isFinishing());
		assertEquals(before.subtract(BigDecimal.TEN), serverBalance("payer"));
	}

	@Test
	public void tipReachesTheAuthorWhoSettlesIt() throws Exception {
		payerLoggedIn();
		// getOrDefault counts an author with no tips yet as 0.
		BigDecimal tips = new BigDecimal(server.user("linyi").getOrDefault("areward", "0"));
		Intent open = new Intent(RuntimeEnvironment.getApplication(), Areward.class);
		open.putExtra("pid", "101");
		open.putExtra("title", "第一章 开盘");
		open.putExtra("authorname", "林一");
		final Areward tip = Robolectric.buildActivity(Areward.class, open).setup().get();
		((EditText) tip.findViewById(R.id.rb_et_jine)).setText("0");
		tip.goArewardItem(null);
		assertEquals(false, tip.isFinishing());
		((EditText) tip.findViewById(R.id.rb_et_jine)).setText("12");
		tip.goArewardItem(null);
		waitFor(() -> tip.isFinishing());
		// compareTo ignores scale, so 12 and 12.00 count as equal here, where assertEquals would
		// fail.
		assertEquals(0, tips.add(new BigDecimal("12")).compareTo(new BigDecimal(server.user("linyi").get("areward"))));
		// An unknown pid produces the failure toast and keeps the screen open.
		final Areward refused = Robolectric.buildActivity(Areward.class, new Intent(open).putExtra("pid", "9999")).setup().get();
		((EditText) refused.findViewById(R.id.rb_et_jine)).setText("5");
		refused.goArewardItem(null); // the server knows no such work
		waitFor(() -> "打赏失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(false, refused.isFinishing());

		// Settlement runs as the author, with a bank card set; the screen must show the pending 12
		// before settling, and afterwards the server's areward is 0.00.
		loggedIn("3", "linyi", "0", "0");
		server.setBank("linyi", "6222000055556666");
		final UserPay settle = pay("jiesuan");
		waitFor(() -> ((TextView) settle.findViewById(R.id.au_tv_jine)).getText().toString().contains("12"));
		settle.gojiesuanok(null);
		waitFor(() -> settle.isFinishing());
		assertEquals("0.00", server.user("linyi").get("areward"));
	}

	@Test
	public void vipForOneMonthIsPaidFromTheBalance() throws Exception {
		payerLoggedIn();
		BigDecimal before = serverBalance("payer");
		final OpenVip vip = Robolectric.buildActivity(OpenVip.class).setup().get();
		vip.openVipOneMo(null);
		waitFor(() -> "恭喜开通VIP成功".equals(ShadowToast.getTextOfLatestToast()));
		// One month costs 10 from the server balance, and the local vipendtime must equal the
		// server's, one month after today.
		assertEquals(before.subtract(BigDecimal.TEN), serverBalance("payer"));
		assertEquals(server.user("payer").get("vipendtime"), user().getString("vipendtime", ""));
		assertEquals(LocalDate.now().plusMonths(1).toString(), user().getString("vipendtime", ""));
	}

	@Test
	public void vipPromotionIsShownAndBoughtFromItsImage() throws Exception {
		loggedIn("2", "author", "1", "2099-12-31");
		BigDecimal before = serverBalance("author");
		final OpenVip vip = Robolectric.buildActivity(OpenVip.class).setup().get();
		final android.view.View promotion = vip.findViewById(R.id.aa_iv_vipevents);
		// The promotion image only becomes visible once its data has loaded.
		waitFor(() -> promotion.getVisibility() == android.view.View.VISIBLE);
		promotion.performClick();
		waitFor(() -> "恭喜开通VIP成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before.subtract(new BigDecimal("15.00")), serverBalance("author")); // the promotion's price and months
		// The new end date is counted from the account's existing VIP end, not from today.
		assertEquals("2100-03-31", user().getString("vipendtime", ""));
	}

	@Test
	public void paidChapterIsBoughtAndThenReads() throws Exception {
		payerLoggedIn();
		final Item item = Robolectric.buildActivity(Item.class,
				new Intent(RuntimeEnvironment.getApplication(), Item.class).putExtra("pid", "103")).setup().get();
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(item).getNextStartedActivity()) != null);
		assertEquals(BuySingleItem.class.getName(), next[0].getComponent().getClassName());
		BigDecimal before = serverBalance("payer");
		final BuySingleItem buy = Robolectric.buildActivity(BuySingleItem.class, next[0]).setup().get();
		buy.goBuyItem(null);
		waitFor(() -> buy.isFinishing());
		// The purchase takes 1 from the server balance; reopening 103 then shows its title, not
		// the purchase screen.
		assertEquals(before.subtract(BigDecimal.ONE), serverBalance("payer"));
		assertEquals(server.user("payer").get("jine"), user().getString("jine", ""));
		final Item again = Robolectric.buildActivity(Item.class,
				new Intent(RuntimeEnvironment.getApplication(), Item.class).putExtra("pid", "103")).setup().get();
		waitFor(() -> ((TextView) again.findViewById(R.id.ai_tv_title)).getText().toString().equals("第三章 收盘"));
	}
}
