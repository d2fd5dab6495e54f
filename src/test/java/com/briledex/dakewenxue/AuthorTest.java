/*
 * Robolectric tests of the author flows: applying to become an author, the author service screen,
 * and publishing a work and then a chapter of it. Each flow is checked against the server's user
 * records and by reading the result back in a new screen. Screens are chained through the Intents
 * they start, and dialogs are confirmed by clicking their positiveButton view.
 */
package com.briledex.dakewenxue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.briledex.dakewenxue.item.Item;
import com.briledex.dakewenxue.user.Login;
import com.briledex.dakewenxue.user.OpenAuthor;
import com.briledex.dakewenxue.user.OpenAuthorItemList;
import com.briledex.dakewenxue.user.OpenAuthorOutTime;
import com.briledex.dakewenxue.user.OpenItem;
import com.briledex.dakewenxue.user.Userm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AuthorTest extends AppTestBase {
	/**
	 * Home grid item 11 must open the user centre, whose goOpenAuthor must start OpenAuthor. The
	 * screen is built from that Intent.
	 */
	private static OpenAuthor authorScreenFromUserCentre() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		((android.widget.GridView) home.findViewById(R.id.am_gridview)).performItemClick(null, 11, 11);
		Userm userm = Robolectric.buildActivity(Userm.class, shadowOf(home).getNextStartedActivity()).setup().get();
		userm.goOpenAuthor(null);
		Intent intent = shadowOf(userm).getNextStartedActivity();
		assertEquals(OpenAuthor.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(OpenAuthor.class, intent).setup().get();
	}

	/**
	 * Clicks positiveButton in the newest Dialog, which must have that view or the lookup gives
	 * null.
	 */
	private static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.positiveButton).performClick();
	}

	@Test
	public void applyingSendsTheChosenSpecialityAndMakesAnAuthor() throws Exception {
		loggedIn("5", "payer", "0", "0");
		OpenAuthor apply = authorScreenFromUserCentre();
		apply.gologinok(null);
		// Both empty-field checks are local toasts, so no wait is needed.
		assertEquals("请填写简介", ShadowToast.getTextOfLatestToast());
		((EditText) apply.findViewById(R.id.pa_ed_txt)).setText("爱写科幻");
		apply.gologinok(null);
		assertEquals("请选择擅长领域", ShadowToast.getTextOfLatestToast());
		((Spinner) apply.findViewById(R.id.oi_Spinner_nav)).setSelection(2); // 网络科幻
		// Spinner selection reports through a posted callback, so the looper is idled before
		// submitting.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		apply.gologinok(null);
		waitFor(() -> "申请成功，等待审核".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", server.user("payer").get("isauthor"));
		// Position 2 reaches the server as navid 2, and isauthor becomes 1.
		assertEquals("2", server.user("payer").get("navid"));

		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.ul_et_username)).setText("payer");
		((EditText) login.findViewById(R.id.ul_et_pass)).setText("secret5");
		login.gologinok(null);
		// Logging in again must bring the server's isauthor value of 1 into the local userData.
		waitFor(() -> "1".equals(RuntimeEnvironment.getApplication().getSharedPreferences("userData", 0)
				.getString("isauthor", "")));
	}

	@Test
	public void authorServiceRaisesTheLevelAndQuits() throws Exception {
		loggedIn("6", "writer", "0", "0");
		RuntimeEnvironment.getApplication().getSharedPreferences("userData", 0).edit().putString("isauthor", "1").commit();
		final OpenAuthor service = authorScreenFromUserCentre();
		waitFor(() -> ((TextView) service.findViewById(R.id.oa_tv_zj)).getText().toString().equals("作家一级"));
		service.goupnum(null);
		confirm();
		// After confirming, the level rises from the first to the second, and the server record
		// shows jine and bonds both at 20.00.
		waitFor(() -> ((TextView) service.findViewById(R.id.oa_tv_zj)).getText().toString().equals("作家二级"));
		assertEquals("20.00", server.user("writer").get("jine"));
		assertEquals("20.00", server.user("writer").get("bonds"));

		service.goOutTime(null);
		Intent outTime = shadowOf(service).getNextStartedActivity();
		assertEquals(OpenAuthorOutTime.class.getName(), outTime.getComponent().getClassName());
		final OpenAuthorOutTime expiry = Robolectric.buildActivity(OpenAuthorOutTime.class, outTime).setup().get();
		final EditText vipDays = (EditText) expiry.findViewById(R.id.oa_ed_vip);
		// The expiry screen loads 30 from the server. After saving 60, a second screen built from
		// the same Intent must read back 60.
		waitFor(() -> vipDays.getText().toString().equals("30"));
		vipDays.setText("60");
		expiry.findViewById(R.id.tl_tv_righttitle).performClick();
		waitFor(() -> "60".equals(server.user("writer").get("viptime")));
		final EditText readBack = (EditText) Robolectric.buildActivity(OpenAuthorOutTime.class, outTime).setup().get()
				.findViewById(R.id.oa_ed_vip);
		waitFor(() -> readBack.getText().toString().equals("60"));

		service.goclear(null);
		confirm();
		// Quitting after confirmation sets isauthor to 0, and jine goes from 20.00 to 40.00.
		waitFor(() -> "0".equals(server.user("writer").get("isauthor")));
		assertEquals("40.00", server.user("writer").get("jine"));
	}

	@Test
	public void authorPublishesAWorkAndAChapterThatThenRead() throws Exception {
		loggedIn("4", "suyuan", "0", "0");
		Intent mine = new Intent(RuntimeEnvironment.getApplication(), OpenAuthorItemList.class).putExtra("leimu", "mynav");
		final OpenAuthorItemList list = Robolectric.buildActivity(OpenAuthorItemList.class, mine).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.am_lv_webshow);
		// The user's list starts with two works; the new work must make it three.
		waitFor(rows(rows, 2));

		final OpenItem work = Robolectric.buildActivity(OpenItem.class).setup().get();
		((EditText) work.findViewById(R.id.oi_ed_title)).setText("群星之间");
		work.gofabu(null);
		// A title alone is refused locally, before any request.
		assertEquals("请输入标题和内容", ShadowToast.getTextOfLatestToast());
		((EditText) work.findViewById(R.id.oi_ed_txt_max)).setText("第一颗星亮起的时候，她出发了。");
		work.gofabu(null);
		waitFor(() -> work.isFinishing());

		final OpenAuthorItemList again = Robolectric.buildActivity(OpenAuthorItemList.class, mine).setup().get();
		final ListView more = (ListView) again.findViewById(R.id.am_lv_webshow);
		waitFor(rows(more, 3));
		// The new work's pid is read from the third row's pt_item_list_pid view.
		String newPid = ((TextView) more.getAdapter().getView(2, null, more).findViewById(R.id.pt_item_list_pid))
				.getText().toString();
		// Tapping the new row opens a dialog; confirming it starts OpenItem with the row's pid, so
		// the next screen publishes a chapter.
		more.performItemClick(more.getAdapter().getView(2, null, more), 2, 2);
		confirm(); // 连载本文
		Intent chapterScreen = shadowOf(again).getNextStartedActivity();
		assertEquals(newPid, chapterScreen.getStringExtra("pid"));
		final OpenItem chapter = Robolectric.buildActivity(OpenItem.class, chapterScreen).setup().get();
		((EditText) chapter.findViewById(R.id.oi_ed_title)).setText("第二章 启程");
		((EditText) chapter.findViewById(R.id.oi_ed_txt_max)).setText("飞船离开了港口。");
		((RadioButton) chapter.findViewById(R.id.radio_cash)).setChecked(true);
		((EditText) chapter.findViewById(R.id.oi_ed_price)).setText("0.5");
		// The chapter is paid: radio_cash with a price of 0.5 passes OpenItem's positive-price
		// check.
		chapter.gofabu(null);
		waitFor(() -> chapter.isFinishing());

		final Item read = Robolectric.buildActivity(Item.class,
				new Intent(RuntimeEnvironment.getApplication(), Item.class).putExtra("pid", newPid)).setup().get();
		// Opening Item with the new pid must show the chapter title, which shows the chapter was
		// stored under that work.
		waitFor(() -> ((TextView) read.findViewById(R.id.ai_tv_title)).getText().toString().equals("第二章 启程"));
	}
}
