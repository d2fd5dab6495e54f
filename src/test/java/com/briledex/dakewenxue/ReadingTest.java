/*
 * Drives the reading screens under Robolectric: categories, a work and its chapters, locked
 * chapters, the chapter list, the author page, font size, search, reviews and reports. Each test
 * builds activities from intents made by with(), reads what they render through text() and
 * rowText(), and checks navigation through the intent an activity's shadow says it started. Data
 * comes from the server inherited from AppTestBase and arrives later, so list contents and toasts
 * are passed to waitFor rather than asserted right after setup. Tests that need an account call
 * loggedIn before building the activity that reads it.
 */
package com.briledex.dakewenxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.briledex.dakewenxue.about.AboutActivity;
import com.briledex.dakewenxue.item.AllItemNav;
import com.briledex.dakewenxue.item.Areward;
import com.briledex.dakewenxue.item.BuySingleItem;
import com.briledex.dakewenxue.item.Item;
import com.briledex.dakewenxue.item.ItemAuthor;
import com.briledex.dakewenxue.item.ItemList;
import com.briledex.dakewenxue.item.ItemMarks;
import com.briledex.dakewenxue.item.ItemSo;
import com.briledex.dakewenxue.user.Login;
import com.briledex.dakewenxue.user.MyFootList;
import com.briledex.dakewenxue.user.OpenAuthorItemList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ReadingTest extends AppTestBase {
	/**
	 * Extras come as alternating key and value, so with(Item.class, "pid", "1") puts pid=1. An odd
	 * count fails with ArrayIndexOutOfBoundsException on the missing value, and every value is
	 * stored as a String.
	 */
	private static Intent with(Class<?> cls, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return intent;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Builds a fresh row from the adapter with no view to recycle, so it reads what the adapter
	 * would show at that position even when the ListView has not laid that row out.
	 */
	private static String rowText(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * The wait accepts the chapter text being shown, the no-content frame being shown, or the
	 * activity finishing, so the same helper serves both readable chapters and locked ones.
	 */
	private static Item read(String pid) throws Exception {
		final Item item = Robolectric.buildActivity(Item.class, with(Item.class, "pid", pid)).setup().get();
		waitFor(() -> item.findViewById(R.id.ai_sv_all).getVisibility() == View.VISIBLE
				|| item.findViewById(R.id.body_fl_itemno).getVisibility() == View.VISIBLE || item.isFinishing());
		return item;
	}

	@Test
	public void categoriesListTheWorksOfTheChosenCategory() throws Exception {
		// With navId and listid both 2, the third of the 11 tabs is the selected one and its list
		// holds one work.
		AllItemNav nav = Robolectric.buildActivity(AllItemNav.class, with(AllItemNav.class, "navId", "2", "listid", "2"))
				.setup().get();
		LinearLayout tabs = (LinearLayout) nav.findViewById(R.id.lay);
		assertEquals(11, tabs.getChildCount());
		assertTrue(tabs.getChildAt(2).isSelected());
		final ListView list = (ListView) nav.findViewById(R.id.am_lv_webshow);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("星海回声", rowText(list, 0, R.id.pt_item_list_textView1));

		tabs.getChildAt(4).performClick(); // 安全探险
		// The count is 1 both before and after the switch, so the title is checked too; without it
		// the wait could pass on the old list.
		waitFor(() -> list.getAdapter().getCount() == 1
				&& rowText(list, 0, R.id.pt_item_list_textView1).equals("雪线之上"));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent item = shadowOf(nav).getNextStartedActivity();
		assertEquals(Item.class.getName(), item.getComponent().getClassName());
		assertEquals("4", item.getStringExtra("pid"));
	}

	@Test
	public void workOpensItsFirstChapterWithNextAndKeepsHistoryAndFavourite() throws Exception {
		// Opening pid 1 shows the same chapter title as pid 101 opened below, and its next button
		// starts Item with pid 102.
		Item item = read("1");
		assertEquals("第一章 开盘", text(item, R.id.ai_tv_title));
		assertEquals(View.VISIBLE, item.findViewById(R.id.ai_tv_nextid).getVisibility());
		assertEquals(View.VISIBLE, item.findViewById(R.id.ai_rl_mpt).getVisibility()); // the chapter has audio
		item.findViewById(R.id.ai_tv_nextid).performClick();
		assertEquals("102", shadowOf(item).getNextStartedActivity().getStringExtra("pid"));

		// Storing needs an account, so the chapter is reopened after logging in.
		loggedIn("1", "reader", "0", "0");
		item = read("101");
		item.findViewById(R.id.tl_iv_add).performClick();
		// The popup menu is not part of the activity's views, so it is taken from the
		// application's shadow.
		android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.mp_ll_store).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// Storing the same chapter a second time is refused with 本文已收藏 rather than stored twice.
		menu.getContentView().findViewById(R.id.mp_ll_store).performClick();
		waitFor(() -> "本文已收藏".equals(ShadowToast.getTextOfLatestToast()));
		menu.getContentView().findViewById(R.id.mp_ll_fankui).performClick();
		Intent report = shadowOf(item).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), report.getComponent().getClassName());
		// The report title is [举报], the chapter pid, an underscore and the chapter title;
		// reportIsSentAsFeedback sends a title of this form.
		assertEquals("[举报]101_第一章 开盘", report.getStringExtra("titls"));

		final MyFootList history = Robolectric.buildActivity(MyFootList.class).setup().get();
		final ListView rows = (ListView) history.findViewById(R.id.am_lv_webshow);
		// Asserted right after setup with no wait, so the history must already be filled when
		// setup returns.
		assertEquals(1, rows.getAdapter().getCount());
		assertTrue(rowText(rows, 0, R.id.aml_tv_title).endsWith("第一章 开盘"));

		// leimu set to stroes switches the same activity to the stored works; these load later,
		// and the adapter may be null until then.
		final MyFootList kept = Robolectric.buildActivity(MyFootList.class, with(MyFootList.class, "leimu", "stroes"))
				.setup().get();
		final ListView keptRows = (ListView) kept.findViewById(R.id.am_lv_webshow);
		waitFor(() -> keptRows.getAdapter() != null && keptRows.getAdapter().getCount() == 1);
		// The pid field holds an underscore-joined value whose second part is the stored chapter's
		// pid.
		assertEquals("101", rowText(keptRows, 0, R.id.pt_item_list_pid).split("_")[1]);
		kept.findViewById(R.id.tl_iv_add).performClick(); // the title bar's clear, which empties the history
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		// No wait here: confirming the dialog shows the toast before performClick returns.
		assertEquals("清理数据成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lockedChaptersAskToLogInOrToBuy() throws Exception {
		Item vip = read("202");
		// Without an account, opening the VIP chapter 202 starts Login; read() still returns,
		// since its wait also accepts the no-content frame or a finishing activity.
		assertEquals(Login.class.getName(), shadowOf(vip).getNextStartedActivity().getComponent().getClassName());
		loggedIn("1", "reader", "0", "0");
		Item paid = read("103");
		// With an account, the paid chapter 103 starts BuySingleItem, and its own screen stays on
		// the no-content frame.
		Intent buy = shadowOf(paid).getNextStartedActivity();
		assertEquals(BuySingleItem.class.getName(), buy.getComponent().getClassName());
		assertEquals(View.VISIBLE, paid.findViewById(R.id.body_fl_itemno).getVisibility());
	}

	@Test
	public void chapterListIsInOrderAndOpensAChapter() throws Exception {
		final ItemList chapters = Robolectric.buildActivity(ItemList.class, with(ItemList.class, "pid", "1")).setup().get();
		final ListView list = (ListView) chapters.findViewById(R.id.am_lv_webshow);
		waitFor(rows(list, 3));
		assertEquals("第一章 开盘", rowText(list, 0, R.id.aml_tv_title));
		// The right title reverses the order, so the first row becomes 第三章 收盘. With three rows the
		// middle position holds the same chapter either way, so position 1 opens 102.
		chapters.findViewById(R.id.tl_tv_righttitle).performClick();
		waitFor(() -> list.getAdapter().getCount() == 3 && rowText(list, 0, R.id.aml_tv_title).equals("第三章 收盘"));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent open = shadowOf(chapters).getNextStartedActivity();
		assertEquals(Item.class.getName(), open.getComponent().getClassName());
		assertEquals("102", open.getStringExtra("pid"));
		// isList is an int extra set by the chapter list itself.
		assertEquals(1, open.getIntExtra("isList", 0));
	}

	@Test
	public void authorPageShowsTheAuthorAndPagesThroughTheirWorks() throws Exception {
		loggedIn("5", "payer", "0", "0");
		// The tip comes first because the author page reports the total received: 3 from this tip
		// gives ￥3.00 below.
		final Areward tip = Robolectric.buildActivity(Areward.class, with(Areward.class, "pid", "9")).setup().get();
		((EditText) tip.findViewById(R.id.rb_et_jine)).setText("3");
		// The click handler is called directly with a null View, so it must not read its argument.
		tip.goArewardItem(null);
		waitFor(() -> tip.isFinishing());

		final ItemAuthor author = Robolectric.buildActivity(ItemAuthor.class, with(ItemAuthor.class, "pid", "9"))
				.setup().get();
		final ListView list = (ListView) author.findViewById(R.id.am_lv_webshow);
		// The first page brings 10 of the author's 12 works; load more appends the last 2 and then
		// hides itself.
		waitFor(rows(list, 10));
		assertEquals("多产作者", text(author, R.id.aa_iv_authorname));
		assertEquals("签约时间：2024-05-01", text(author, R.id.aa_iv_authortime));
		assertEquals("共12篇", text(author, R.id.am_tv_chapter));
		assertTrue(text(author, R.id.au_tv_jine).startsWith("共获得打赏：￥3.00"));
		author.findViewById(R.id.am_tv_loadmore).performClick();
		waitFor(rows(list, 12));
		assertEquals("短篇集·十二", rowText(list, 11, R.id.aml_tv_title));
		assertEquals(View.GONE, author.findViewById(R.id.am_tv_loadmore).getVisibility());
		list.performItemClick(list.getAdapter().getView(11, null, list), 11, 11);
		assertEquals("20", shadowOf(author).getNextStartedActivity().getStringExtra("pid"));

		// The author block opens the works list by userid 7, not by the pid 9 that the page was
		// opened with.
		author.findViewById(R.id.aa_fl_onclick).performClick();
		Intent works = shadowOf(author).getNextStartedActivity();
		assertEquals(OpenAuthorItemList.class.getName(), works.getComponent().getClassName());
		assertEquals("7", works.getStringExtra("userid"));
	}

	@Test
	public void fontSliderComesBackWhereItWasLeft() throws Exception {
		Item item = read("102");
		((android.widget.SeekBar) item.findViewById(R.id.mySeekBar)).setProgress(60);
		assertEquals("20号字体", text(item, R.id.ai_tv_size));
		// A second Item on the same chapter starts at 60, so the slider value outlives the
		// activity.
		assertEquals(60, ((android.widget.SeekBar) read("102").findViewById(R.id.mySeekBar)).getProgress());
	}

	@Test
	public void searchFindsWorksAndRefusesEmptyOrUnknownKeys() throws Exception {
		final ItemSo so = Robolectric.buildActivity(ItemSo.class).setup().get();
		so.goopenitem(null);
		// An empty key is refused before any request, so the toast is asserted with no wait.
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		((EditText) so.findViewById(R.id.as_et_key)).setText("星海");
		so.goopenitem(null);
		final ListView list = (ListView) so.findViewById(R.id.am_lv_webshow);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("2", rowText(list, 0, R.id.pt_item_list_pid));
		((EditText) so.findViewById(R.id.as_et_key)).setText("不存在的书");
		so.goopenitem(null);
		waitFor(() -> "未找到相关文章".equals(ShadowToast.getTextOfLatestToast()));

		// Rows arrive on another thread while the list may lay out: no covers arrive to lay it out meanwhile.
		RuntimeEnvironment.getApplication().getSharedPreferences("itemreadsetting", 0).edit().putBoolean("isNoImg", true).commit();
		final ItemSo pages = Robolectric.buildActivity(ItemSo.class).setup().get();
		final ListView pageRows = (ListView) pages.findViewById(R.id.am_lv_webshow);
		((EditText) pages.findViewById(R.id.as_et_key)).setText("短篇集");
		pages.goopenitem(null);
		// The first search page holds 10 of the 12 matches.
		waitFor(() -> pageRows.getAdapter().getCount() == 10);
		pageRows.setSelection(9); // scrolled to the last row, where the next page loads
		waitFor(() -> pageRows.getLastVisiblePosition() == 9);
		// Two idle events at the last row must load the next page only once: 10 + 2 gives 12,
		// while a doubled request would give 14.
		shadowOf(pageRows).getOnScrollListener().onScrollStateChanged(pageRows, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(pageRows).getOnScrollListener().onScrollStateChanged(pageRows, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> pageRows.getAdapter().getCount() == 12);
		Thread.sleep(500); // a second request for the same page would have answered by now
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(12, pageRows.getAdapter().getCount());
	}

	@Test
	public void reviewWithRatingIsListed() throws Exception {
		loggedIn("1", "reader", "0", "0");
		Intent open = with(ItemMarks.class, "pid", "102", "title", "第二章 暗流", "points", "0");
		ItemMarks marks = Robolectric.buildActivity(ItemMarks.class, open).setup().get();
		marks.findViewById(R.id.chat_bottom_str).performClick();
		assertEquals(View.VISIBLE, marks.findViewById(R.id.chat_bottom_fivestar).getVisibility());
		((RatingBar) marks.findViewById(R.id.ratingBar1)).setRating(4);
		assertEquals(View.GONE, marks.findViewById(R.id.chat_bottom_fivestar).getVisibility());
		((EditText) marks.findViewById(R.id.chat_bottom_edittext)).setText("节奏紧凑");
		marks.goMarks(null);
		waitFor(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
		// A new activity with the same intent reloads the reviews, so the listed review must have
		// come back from the server.
		final ItemMarks again = Robolectric.buildActivity(ItemMarks.class, open).setup().get();
		final ListView list = (ListView) again.findViewById(R.id.am_lv_webshow);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("读者小王", rowText(list, 0, R.id.pt_item_list_textView1));
	}

	@Test
	public void reportIsSentAsFeedback() throws Exception {
		final AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
				with(AboutActivity.class, "gosetting", "fankuius", "titls", "[举报]3_杏林奇谈")).setup().get();
		assertEquals(View.GONE, about.findViewById(R.id.ab_about).getVisibility());
		about.gofankui(null);
		waitFor(() -> about.isFinishing());
		assertTrue(server.feedback().get(server.feedback().size() - 1).startsWith("[举报]3_杏林奇谈"));
	}
}
