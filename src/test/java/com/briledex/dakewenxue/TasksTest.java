/*
 * Exercises crowd-funded projects and reading tasks: opening them from the user centre, supporting
 * tiers, claiming rewards and submitting task results. Balances are read straight from the
 * server's user record, so money moves are checked on the server and not on screen. The toast()
 * helper waits for a message and then resets ShadowToast, which lets a later identical message,
 * such as a second 成功支持项目, be told apart from the earlier one.
 */
package com.briledex.dakewenxue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briledex.dakewenxue.renwu.CrowdFundItem;
import com.briledex.dakewenxue.renwu.CrowdFundZ;
import com.briledex.dakewenxue.renwu.TaskRead;
import com.briledex.dakewenxue.user.Userm;
import com.briledex.dakewenxue.webview.SingleWeb;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TasksTest extends AppTestBase {
	private static BigDecimal balance(String name) {
		// BigDecimal.equals also compares scale, so subtraction keeps the stored scale (the larger
		// of the two, so 100.00 minus 10 gives 90.00) and the asserts hold only while the server
		// writes amounts at that same scale. A missing jine field makes the constructor throw
		// NullPointerException.
		return new BigDecimal(server.user(name).get("jine"));
	}

	private static CrowdFundZ listFromUserCentre(boolean tasks) throws Exception {
		// The same CrowdFundZ class shows either list; which one depends on the intent that
		// gorenwu or gozhong makes Userm start, and the test builds CrowdFundZ from exactly that
		// intent.
		Userm userm = Robolectric.buildActivity(Userm.class).setup().get();
		if (tasks) {
			userm.gorenwu(null);
		} else {
			userm.gozhong(null);
		}
		final CrowdFundZ list = Robolectric.buildActivity(CrowdFundZ.class, shadowOf(userm).getNextStartedActivity())
				.setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.am_lv_webshow);
		// The server holds 3 tasks and 2 projects.
		waitFor(rows(rows, tasks ? 3 : 2));
		return list;
	}

	private static void tapRow(android.app.Activity a, int position) {
		ListView rows = (ListView) a.findViewById(R.id.am_lv_webshow);
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
	}

	private static void toast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Without the reset, a wait for a message that already appeared would pass at once on the
		// old toast.
		ShadowToast.reset();
	}

	@Test
	public void listsOpenTheirProjectsTasksAndHelp() throws Exception {
		CrowdFundZ projects = listFromUserCentre(false);
		tapRow(projects, 0);
		Intent project = shadowOf(projects).getNextStartedActivity();
		assertEquals(CrowdFundItem.class.getName(), project.getComponent().getClassName());
		projects.findViewById(R.id.tl_iv_add).performClick();
		Intent help = shadowOf(projects).getNextStartedActivity();
		assertEquals(SingleWeb.class.getName(), help.getComponent().getClassName());
		// The help button opens a page bundled in the app's assets.
		assertEquals("file:///android_asset/wkzc.html", help.getStringExtra("gourl"));

		CrowdFundZ tasks = listFromUserCentre(true);
		tapRow(tasks, 1);
		Intent task = shadowOf(tasks).getNextStartedActivity();
		assertEquals(TaskRead.class.getName(), task.getComponent().getClassName());
		assertEquals("2", task.getStringExtra("pid"));
	}

	@Test
	public void supportingTiersMovesTheBalanceOnceAndTheRewardIsClaimedOnce() throws Exception {
		loggedIn("5", "payer", "0", "0");
		BigDecimal before = balance("payer");
		final CrowdFundItem project = Robolectric.buildActivity(CrowdFundItem.class,
				new Intent(RuntimeEnvironment.getApplication(), CrowdFundItem.class).putExtra("pid", "1")).setup().get();
		final ListView tiers = (ListView) project.findViewById(R.id.am_lv_webshow);
		waitFor(rows(tiers, 3));
		assertEquals(false, project.findViewById(R.id.body_fl).isShown()); // no cover over the loaded project
		// Claiming before supporting is refused.
		project.findViewById(R.id.tl_tv_righttitle).performClick();
		toast("请先支持该项目后领取奖励");

		tapRow(project, 0); // 10 yuan
		toast("成功支持项目");
		assertEquals(before.subtract(BigDecimal.TEN), balance("payer"));
		// The same tier cannot be supported twice, so the balance stays at 10 less.
		tapRow(project, 0);
		toast("你不能参与此项目或已支持过该项目");

		tapRow(project, 2); // any amount
		Dialog amount = ShadowDialog.getLatestDialog();
		((EditText) amount.findViewById(R.id.de_et_adress)).setText("5");
		amount.findViewById(R.id.positiveButton).performClick();
		toast("成功支持项目");
		assertEquals(before.subtract(new BigDecimal("15")), balance("payer"));
		// 15.00 is the two supports above, 10 + 5, shown in the header once the toast has come.
		assertEquals("已筹15.00元/2人支持", ((TextView) project.findViewById(R.id.ai_tv_pay)).getText().toString());

		project.findViewById(R.id.tl_tv_righttitle).performClick();
		toast("领取成功");
		// The reward can be claimed only once per support.
		project.findViewById(R.id.tl_tv_righttitle).performClick();
		toast("已领完你支持的众筹奖励");

		final CrowdFundItem ended = Robolectric.buildActivity(CrowdFundItem.class,
				new Intent(RuntimeEnvironment.getApplication(), CrowdFundItem.class).putExtra("pid", "2")).setup().get();
		// Project 2 has ended, so its right title reads 已结束众筹 instead of offering a claim.
		waitFor(() -> ((TextView) ended.findViewById(R.id.tl_tv_righttitle)).getText().toString().equals("已结束众筹"));
	}

	@Test
	public void taskRewardIsClaimedAndResultsAreSubmitted() throws Exception {
		loggedIn("1", "reader", "0", "0");
		BigDecimal before = balance("reader");
		final TaskRead follow = Robolectric.buildActivity(TaskRead.class,
				new Intent(RuntimeEnvironment.getApplication(), TaskRead.class).putExtra("pid", "2")).setup().get();
		waitFor(() -> ((TextView) follow.findViewById(R.id.ai_tv_title)).getText().toString().equals("关注作者主页"));
		assertEquals(false, follow.findViewById(R.id.body_fl).isShown());
		follow.findViewById(R.id.tl_tv_righttitle).performClick();
		toast("领取成功");
		// Claiming the follow task adds 0.50 to the reader's balance, at the same scale rule as
		// balance().
		assertEquals(before.add(new BigDecimal("0.50")), balance("reader"));
		follow.findViewById(R.id.tl_tv_righttitle).performClick();
		toast("已达任务上限或已做任务");

		final TaskRead review = Robolectric.buildActivity(TaskRead.class,
				new Intent(RuntimeEnvironment.getApplication(), TaskRead.class).putExtra("pid", "1")).setup().get();
		waitFor(() -> ((TextView) review.findViewById(R.id.ai_tv_title)).getText().toString().equals("为新书写一段书评"));
		review.findViewById(R.id.tl_iv_add).performClick();
		assertEquals("http://api.example/page/task1.html", shadowOf(review).getNextStartedActivity().getStringExtra("gourl"));
		// The right title on a task that needs a result opens a dialog; an empty submit is refused
		// at once, before any request.
		review.findViewById(R.id.tl_tv_righttitle).performClick();
		Dialog result = ShadowDialog.getLatestDialog();
		result.findViewById(R.id.positiveButton).performClick();
		assertEquals("请按任务详情提交相应的任务结果，如手机号或者注册的账号", ShadowToast.getTextOfLatestToast());
		((EditText) result.findViewById(R.id.de_et_adress)).setText("一本好书，医者仁心。");
		result.findViewById(R.id.positiveButton).performClick();
		toast("提交成功等待审核");
		// The server keeps the submitted text as entered.
		assertEquals("一本好书，医者仁心。", server.taskResult("1", "1"));

		final TaskRead old = Robolectric.buildActivity(TaskRead.class,
				new Intent(RuntimeEnvironment.getApplication(), TaskRead.class).putExtra("pid", "3")).setup().get();
		waitFor(() -> ((TextView) old.findViewById(R.id.ai_tv_title)).getText().toString().equals("旧活动"));
		old.findViewById(R.id.tl_tv_righttitle).performClick();
		// An old task gets the same refusal as a task that has been done or is full.
		toast("已达任务上限或已做任务");
	}
}
