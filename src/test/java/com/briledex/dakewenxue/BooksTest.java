/*
 * Robolectric tests cover the book readers. They check that the paged chapter reader hands off to
 * the next chapter, that a txt imported from storage keeps its page in BookDBManager and resumes
 * from the shelf, and that the voice reader plays only for a VIP user. Page turns are real touch
 * gestures sent to the PageWidget, which each reader places as the first child of its content
 * view. Private fields are read by reflection to see which bitmap the widget shows, and a
 * ShadowMediaPlayer provider records every data source the voice reader gives to MediaPlayer.
 */
package com.briledex.dakewenxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.briledex.dakewenxue.book.BookDBManager;
import com.briledex.dakewenxue.book.PageWidget;
import com.briledex.dakewenxue.book.RootBookMusicPg;
import com.briledex.dakewenxue.book.RootBookSDK;
import com.briledex.dakewenxue.book.RootViewBook;
import com.briledex.dakewenxue.book.ViewBook;
import com.briledex.dakewenxue.item.Item;
import com.briledex.dakewenxue.tools.BroadInterface;
import com.briledex.dakewenxue.user.RootBook;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class BooksTest extends AppTestBase {
	/**
	 * Takes the first child of android.R.id.content; the cast fails if the reader placed any other
	 * view there.
	 */
	private static PageWidget widget(Activity reader) {
		return (PageWidget) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** A finger drag across the page: from the right half it turns forward, from the left half back. */
	private static void drag(PageWidget page, boolean forward) {
		// An unmeasured view reports a width of 0, so 300 is used instead, which still gives a
		// drag wide enough to cross the page.
		float w = page.getWidth() == 0 ? 300 : page.getWidth();
		// A forward drag runs from 90% to 10% of the width, for example from 270 to 30 when the
		// width is 300; a backward drag runs the other way.
		float from = forward ? w * 0.9f : w * 0.1f, to = forward ? w * 0.1f : w * 0.9f;
		long t = SystemClock.uptimeMillis();
		// DOWN, MOVE and UP share the down time t and the same y of 200, with 50 ms between
		// events, so the widget sees them as one gesture.
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 200, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, 200, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 200, 0));
	}

	/**
	 * getDeclaredField searches only the object's own class, so a field declared in a superclass
	 * throws NoSuchFieldException instead of being read.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static void tapRow(Activity a, int position) {
		ListView rows = (ListView) a.findViewById(R.id.am_lv_webshow);
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
	}

	/**
	 * Creates an empty cover.jpg and a 400-line txt in a books folder on external storage, so the
	 * browser shows exactly these two files and the reader has text for several pages.
	 */
	private static File longBook() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "books");
		dir.mkdirs();
		new File(dir, "cover.jpg").createNewFile();
		File txt = new File(dir, "长夜.txt");
		StringBuilder text = new StringBuilder();
		for (int i = 1; i <= 400; i++) {
			text.append("第").append(i).append("行：长夜漫漫，灯火未眠，书页一页一页翻过去。\n");
		}
		try (FileOutputStream out = new FileOutputStream(txt)) {
			out.write(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF });
			out.write(text.toString().getBytes("UTF-8"));
		}
		return txt;
	}

	@Test
	public void pagedChapterReaderMovesOnToTheNextChapterAtItsEnd() throws Exception {
		// With isPageRead saved before Item is built, opening chapter 101 must start ViewBook with
		// nextid 102.
		RuntimeEnvironment.getApplication().getSharedPreferences("itemreadsetting", 0).edit()
				.putBoolean("isPageRead", true).commit();
		final Item item = Robolectric.buildActivity(Item.class,
				new Intent(RuntimeEnvironment.getApplication(), Item.class).putExtra("pid", "101")).setup().get();
		final Intent[] paged = new Intent[1];
		// The one-slot array lets the lambda keep the polled Intent, because a lambda can only
		// capture effectively final locals.
		waitFor(() -> (paged[0] = shadowOf(item).getNextStartedActivity()) != null);
		assertEquals(ViewBook.class.getName(), paged[0].getComponent().getClassName());
		assertEquals("102", paged[0].getStringExtra("nextid"));
		ViewBook book = Robolectric.buildActivity(ViewBook.class, paged[0]).setup().get();
		// A single forward drag must set BroadInterface's key to itemgonext and finish ViewBook.
		drag(widget(book), true);
		assertEquals("itemgonext", BroadInterface.getKey());
		assertTrue(book.isFinishing());
		// Idling the main looper runs the work Item queued in response, which starts Item again
		// with pid 102.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("102", shadowOf(item).getNextStartedActivity().getStringExtra("pid"));
	}

	@Test
	public void storageBrowserImportsATxtThatReadsPageByPageAndResumesFromTheShelf() throws Exception {
		File txt = longBook();
		RootBook shelf = Robolectric.buildActivity(RootBook.class).setup().get();
		// The shelf's right title button opens the storage browser.
		shelf.findViewById(R.id.tl_tv_righttitle).performClick();
		Intent browse = shadowOf(shelf).getNextStartedActivity();
		assertEquals(RootBookSDK.class.getName(), browse.getComponent().getClassName());
		RootBookSDK sdk = Robolectric.buildActivity(RootBookSDK.class, browse).setup().get();
		ListView rows = (ListView) sdk.findViewById(R.id.am_lv_webshow);
		int books = -1;
		// Finds the books folder by its name instead of assuming a row position in the storage
		// root.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			books = ((File) rows.getAdapter().getItem(i)).getName().equals("books") ? i : books;
		}
		tapRow(sdk, books);
		// Tapping the folder replaces the rows with its two files: row 0 gives the txt-only toast
		// and row 1 opens the reader.
		assertEquals(2, rows.getAdapter().getCount()); // cover.jpg, 长夜.txt
		tapRow(sdk, 0);
		assertEquals("感谢您的厚爱，本软件目前只支持txt小说", ShadowToast.getTextOfLatestToast());
		tapRow(sdk, 1);
		Intent open = shadowOf(sdk).getNextStartedActivity();
		assertEquals(RootViewBook.class.getName(), open.getComponent().getClassName());
		assertEquals(txt.getAbsolutePath(), open.getStringExtra("txtfilepath"));

		RootViewBook reader = Robolectric.buildActivity(RootViewBook.class, open).setup().get();
		// This handle reads the page stored for title 长夜.txt in bookwenxueproduct after each turn.
		BookDBManager db = new BookDBManager(reader);
		drag(widget(reader), true);
		assertEquals("1", String.valueOf(db.getPageNum("bookwenxueproduct", "title", "长夜.txt")));
		// Volume down turns forward by one page just as a drag does, moving the stored page from 1
		// to 2.
		reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals("2", String.valueOf(db.getPageNum("bookwenxueproduct", "title", "长夜.txt")));
		// assertSame checks object identity: after the turn, the widget's curBitmap must be the
		// same object the reader holds as nextBitmap.
		assertSame(field(reader, "nextBitmap"), field(widget(reader), "curBitmap"));
		// A path to a missing file must still survive setup; no assertion follows it.
		Robolectric.buildActivity(RootViewBook.class, new Intent(open).putExtra("txtfilepath", txt.getPath() + ".gone")).setup();

		RootBook again = Robolectric.buildActivity(RootBook.class).setup().get();
		ListView shelved = (ListView) again.findViewById(R.id.am_lv_webshow);
		// Only the imported book is on the shelf, so the missing path opened above added no row.
		assertEquals(1, shelved.getAdapter().getCount());
		tapRow(again, 0);
		Dialog choice = ShadowDialog.getLatestDialog();
		choice.findViewById(R.id.positiveButton).performClick(); // 继续阅读
		Intent resume = shadowOf(again).getNextStartedActivity();
		assertEquals(RootViewBook.class.getName(), resume.getComponent().getClassName());
		// The resume Intent carries the saved page, 2, as a string extra.
		assertEquals("2", resume.getStringExtra("pagereadnum"));
	}

	@Test
	public void voiceReaderAsksTheServerToReadThePageForAVipOnly() throws Exception {
		final List<String> played = new ArrayList<>();
		// Runs for each DataSource given to MediaPlayer: it records the source and reports 3000 ms
		// of media with no preparation delay, so playback can go ahead.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			try {
				played.add((String) field(source, "dataSource"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return new ShadowMediaPlayer.MediaInfo(3000, 0);
		});
		File txt = longBook();
		RuntimeEnvironment.getApplication().getSharedPreferences("itemreadsetting", 0).edit()
				.putBoolean("isautopageplay", true).commit();
		// Empty nextid and preid with pagereadnum 0 open the txt at its first page.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), RootBookMusicPg.class).putExtra("nextid", "")
				.putExtra("preid", "").putExtra("titles", "长夜.txt").putExtra("pid", "1").putExtra("pagereadnum", "0")
				.putExtra("txtfilepath", txt.getAbsolutePath());

		loggedIn("1", "reader", "0", "0");
		// A non-VIP user gets the VIP toast and an OpenVip Intent, and no audio source is ever
		// set.
		RootBookMusicPg refused = Robolectric.buildActivity(RootBookMusicPg.class, open).setup().get();
		refused.goMusicPlay(null);
		assertEquals("开通会员才能体验语音功能哟", ShadowToast.getTextOfLatestToast());
		assertNotNull(shadowOf(refused).getNextStartedActivity()); // OpenVip
		assertTrue(played.isEmpty());

		// The second login's values are accepted for voice, so playback starts.
		loggedIn("2", "author", "1", "2099-12-31");
		final RootBookMusicPg voice = Robolectric.buildActivity(RootBookMusicPg.class, open).setup().get();
		String page = ((TextView) voice.findViewById(R.id.rb_tv_txt)).getText().toString();
		voice.goMusicPlay(null);
		waitFor(() -> !played.isEmpty());
		assertTrue(played.get(0).contains("m=wenxue&c=bdmusic"));
		assertTrue(played.get(0).contains(android.net.Uri.encode("第1行：长夜漫漫，")));
		voice.goNextPage(null);
		// goNextPage must change the shown text; the second played source counted below belongs to
		// that new page.
		assertTrue(!page.equals(((TextView) voice.findViewById(R.id.rb_tv_txt)).getText().toString()));
		waitFor(() -> played.size() == 2);
		assertEquals(View.VISIBLE, voice.findViewById(R.id.rb_iv_play).getVisibility());
	}
}
