/*
 * Robolectric tests drive the forum screens end to end: the home grid opens the thread list, a row
 * opens a thread, the thread opens its replies, and the add button opens the new-thread form. Each
 * step checks the Intent that was started, then builds the next screen from that same Intent, so
 * the extras one screen writes are the ones the next screen reads. Server loads are awaited with
 * waitFor, which polls a condition rather than sleeping for a fixed time. Replying and posting are
 * tried first as a guest, which must open Login, and again after loggedIn.
 */
package com.briledex.dakewenxue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.briledex.dakewenxue.item.BBSMark;
import com.briledex.dakewenxue.item.BbsList;
import com.briledex.dakewenxue.item.BbsRead;
import com.briledex.dakewenxue.user.Login;
import com.briledex.dakewenxue.user.OpenBBS;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class BbsTest extends AppTestBase {
	/**
	 * Builds a fresh row view from the adapter, passing null as convertView, and reads its title
	 * TextView, so a title can be checked even though the list was never laid out.
	 */
	private static String rowTitle(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.pt_item_list_textView1))
				.getText().toString();
	}

	private static BbsList threadsFromHome() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridView) home.findViewById(R.id.am_gridview)).performItemClick(null, 10, 10);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(BbsList.class.getName(), intent.getComponent().getClassName());
		final BbsList list = Robolectric.buildActivity(BbsList.class, intent).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.am_lv_webshow);
		// Both a filled adapter with at least three threads and a set click listener are needed
		// before a row click can open anything.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 3 && rows.getOnItemClickListener() != null);
		return list;
	}

	@Test
	public void threadListOpensAThreadWithItsReplies() throws Exception {
		BbsList list = threadsFromHome();
		ListView rows = (ListView) list.findViewById(R.id.am_lv_webshow);
		// Scans every row and keeps the index of the last row with the expected title, so the test
		// does not rely on the thread's position.
		int at = -1;
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			at = rowTitle(rows, i).equals("大家最近在读什么？") ? i : at;
		}
		// The row view, its position and its id are all passed, with the position also used as the
		// id.
		rows.performItemClick(rows.getAdapter().getView(at, null, rows), at, at);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(BbsRead.class.getName(), open.getComponent().getClassName());
		final BbsRead read = Robolectric.buildActivity(BbsRead.class, open).setup().get();
		waitFor(() -> ((TextView) read.findViewById(R.id.ai_tv_title)).getText().toString().equals("大家最近在读什么？"));
		assertEquals(View.VISIBLE, read.findViewById(R.id.ai_tl_foot).getVisibility());
		assertEquals(false, read.findViewById(R.id.body_fl).isShown()); // no cover over the loaded thread
		// goMarks is called with a null View to open the replies screen, which must then list
		// exactly one reply.
		read.goMarks(null);
		Intent replies = shadowOf(read).getNextStartedActivity();
		assertEquals(BBSMark.class.getName(), replies.getComponent().getClassName());
		final BBSMark marks = Robolectric.buildActivity(BBSMark.class, replies).setup().get();
		final ListView replyRows = (ListView) marks.findViewById(R.id.am_lv_webshow);
		waitFor(() -> replyRows.getAdapter() != null && replyRows.getAdapter().getCount() == 1);

		// A thread opened directly by pid 1 must end up with its footer GONE, unlike the thread
		// above, whose footer is visible.
		final BbsRead locked = Robolectric.buildActivity(BbsRead.class,
				new Intent(RuntimeEnvironment.getApplication(), BbsRead.class).putExtra("pid", "1")).setup().get();
		waitFor(() -> locked.findViewById(R.id.ai_tl_foot).getVisibility() == View.GONE);
	}

	@Test
	public void replyingNeedsALoginAndTextAndIsKept() throws Exception {
		// The pid and title extras are enough to open the reply screen directly, without going
		// through a thread first.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), BBSMark.class).putExtra("pid", "3")
				.putExtra("title", "写作经验交流");
		BBSMark guest = Robolectric.buildActivity(BBSMark.class, open).setup().get();
		((EditText) guest.findViewById(R.id.chat_bottom_edittext)).setText("先写冲突");
		// As a guest, pressing send starts Login even though text has been typed.
		guest.goMarks(null);
		assertEquals(Login.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

		loggedIn("1", "reader", "0", "0");
		BBSMark marks = Robolectric.buildActivity(BBSMark.class, open).setup().get();
		// Once logged in, sending with an empty box starts no activity at all.
		marks.goMarks(null);
		assertEquals(null, shadowOf(marks).getNextStartedActivity());
		((EditText) marks.findViewById(R.id.chat_bottom_edittext)).setText("先写冲突");
		marks.goMarks(null);
		waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
		// A new screen for the same pid reloads the replies, and a count of 1 shows the reply was
		// stored.
		final BBSMark again = Robolectric.buildActivity(BBSMark.class, open).setup().get();
		final ListView rows = (ListView) again.findViewById(R.id.am_lv_webshow);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
	}

	@Test
	public void newThreadHeadsTheList() throws Exception {
		BbsList list = threadsFromHome();
		list.findViewById(R.id.tl_iv_add).performClick();
		Intent add = shadowOf(list).getNextStartedActivity();
		assertEquals(OpenBBS.class.getName(), add.getComponent().getClassName());
		OpenBBS guest = Robolectric.buildActivity(OpenBBS.class, add).setup().get();
		// As a guest, publishing opens Login before any field is checked.
		guest.gofabu(null);
		assertEquals(Login.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

		loggedIn("1", "reader", "0", "0");
		final OpenBBS post = Robolectric.buildActivity(OpenBBS.class, add).setup().get();
		post.gofabu(null);
		// With both fields empty, the form only shows a toast and stays open.
		assertEquals("请输入标题和内容", ShadowToast.getTextOfLatestToast());
		((EditText) post.findViewById(R.id.oi_ed_title)).setText("新人报到");
		((EditText) post.findViewById(R.id.oi_ed_txt_max)).setText("大家好，请多指教。");
		post.gofabu(null);
		// The form finishes only after a successful post, so isFinishing is the success signal
		// here.
		waitFor(() -> post.isFinishing());
		// A fresh list reached from home must show the new thread in row 0, ahead of the older
		// ones.
		ListView rows = (ListView) threadsFromHome().findViewById(R.id.am_lv_webshow);
		assertEquals("新人报到", rowTitle(rows, 0));
	}
}
