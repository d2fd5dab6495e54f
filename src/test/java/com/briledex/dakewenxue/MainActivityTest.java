/*
 * Robolectric tests check navigation from the home screen: the grid and the server-fed
 * recommendation list, the footer tabs, the plus popup menu, the splash redirect, banner targets
 * and the update prompt. Each check clicks a view and inspects the Intent the activity started,
 * rather than running the next screen. Server data arrives asynchronously, so tests poll with
 * waitFor until an adapter or SharedPreferences shows it. Before the footer clicks, onTop sets
 * which activity the ActivityManager reports on top of the task.
 */
package com.briledex.dakewenxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.briledex.dakewenxue.about.AboutActivity;
import com.briledex.dakewenxue.item.AllItemNav;
import com.briledex.dakewenxue.item.Item;

import android.os.Looper;

import com.briledex.dakewenxue.user.Login;
import com.briledex.dakewenxue.user.RootBook;
import com.briledex.dakewenxue.user.Setting;
import com.briledex.dakewenxue.user.Userm;
import com.briledex.dakewenxue.webview.SingleWeb;

import java.time.Duration;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {
	@Test
	public void homeShowsGridAndRecommendedWorksFromServer() throws Exception {
		final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("妙笔生花", ((TextView) home.findViewById(R.id.top_title_text)).getText().toString());
		final ListView list = (ListView) home.findViewById(R.id.am_lv_webshow);
		// The recommendation list must reach exactly four rows from the server.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);

		GridView grid = (GridView) home.findViewById(R.id.am_gridview);
		// The grid is a fixed set of 12 entries, present without waiting.
		assertEquals(12, grid.getAdapter().getCount());
		// Grid position 2 must open AllItemNav with the navId string "3".
		grid.performItemClick(null, 2, 2);
		Intent nav = shadowOf(home).getNextStartedActivity();
		assertEquals(AllItemNav.class.getName(), nav.getComponent().getClassName());
		assertEquals("3", nav.getStringExtra("navId"));

		// Row 0 of the recommendations opens Item with pid 1.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent item = shadowOf(home).getNextStartedActivity();
		assertNotNull(item);
		assertEquals(Item.class.getName(), item.getComponent().getClassName());
		assertEquals("1", item.getStringExtra("pid"));
	}

	/** Tells the screens which activity is on top of the app's task, as a device's ActivityManager does. */
	private static void onTop(Class<?> cls) {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// setTasks replaces the whole task list with this one entry, so only the latest call
		// counts.
		shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
				.setTasks(java.util.Arrays.asList(org.robolectric.shadows.RunningTaskInfoBuilder.newBuilder()
						.setTopActivity(new android.content.ComponentName(app, cls)).build()));
	}

	@Test
	public void footerTabsOpenTheirScreensAndLeaveOnlyHomeBehind() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With MainActivity reported on top, opening the category tab must leave home running.
		onTop(MainActivity.class);
		home.findViewById(R.id.ft_rb_nav).performClick();
		assertEquals(AllItemNav.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(false, home.isFinishing());

		AllItemNav nav = Robolectric.buildActivity(AllItemNav.class).setup().get();
		// With AllItemNav on top, the shelf tab starts RootBook and finishes the category screen.
		onTop(AllItemNav.class);
		nav.findViewById(R.id.ft_rb_bendi).performClick();
		assertEquals(RootBook.class.getName(), shadowOf(nav).getNextStartedActivity().getComponent().getClassName());
		assertTrue(nav.isFinishing());
		// The other tabs are tried on fresh instances because the previous one is already
		// finishing; the top activity is still AllItemNav.
		AllItemNav again = Robolectric.buildActivity(AllItemNav.class).setup().get();
		again.findViewById(R.id.ft_rb_user).performClick();
		assertEquals(Userm.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		AllItemNav last = Robolectric.buildActivity(AllItemNav.class).setup().get();
		// The home tab starts nothing checked here; it must finish the current screen.
		last.findViewById(R.id.ft_rb_index).performClick();
		assertTrue(last.isFinishing());
	}

	@Test
	public void plusMenuOpensItsEntries() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Each row holds the menu item id, the expected target class, and an extra name with its
		// expected value, or two nulls when no extra is checked.
		Object[][] entries = { { R.id.mp_ll_i_refresh, MainActivity.class, null, null },
				{ R.id.mp_ll_allnav, AllItemNav.class, null, null },
				{ R.id.mp_ll_about, AboutActivity.class, "gosetting", "about" },
				{ R.id.mp_ll_readset, Setting.class, "leimu", "up_ll_readset" },
				{ R.id.mp_ll_fankuia, AboutActivity.class, "gosetting", "fankuius" },
				{ R.id.mp_ll_help, SingleWeb.class, "gourl", "file:///android_asset/help.html" } };
		for (Object[] entry : entries) {
			// The popup is opened again for each entry, and the item is looked up in the latest
			// popup window's content view.
			home.findViewById(R.id.top_iv_add).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById((Integer) entry[0]).performClick();
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
			if (entry[2] != null) {
				assertEquals(entry[3], next.getStringExtra((String) entry[2]));
			}
		}
	}

	@Test
	public void launcherSplashOpensHome() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Advancing the main looper by two seconds runs the splash screen's delayed start of
		// MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(MainActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bannerTargetsFollowGoflashRules() throws Exception {
		final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits until the banner data is saved in flashurldata and the advert board has child
		// views, so goflash has targets for indexes 0 to 2.
		waitFor(() -> !home.getSharedPreferences("flashurldata", 0).getString("goUrl", "").equals("")
				&& ((android.view.ViewGroup) home.findViewById(R.id.llAdvertiseBoard)).getChildCount() > 0);
		home.goflash(0); // activity_vip, logged out
		assertEquals(Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.goflash(1); // activity_item_1
		Intent item = shadowOf(home).getNextStartedActivity();
		assertEquals(Item.class.getName(), item.getComponent().getClassName());
		assertEquals("1", item.getStringExtra("pid"));
		home.goflash(2); // a web page
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(SingleWeb.class.getName(), web.getComponent().getClassName());
		assertEquals("http://api.example/page/event.html", web.getStringExtra("gourl"));
	}

	@Test
	public void newerServedVersionAsksToDownloadOnNextLaunch() throws Exception {
		// The first launch only stores the served version and download URL in newappdata; the
		// prompt is expected on the second launch.
		final android.content.SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("newappdata", 0);
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> pref.getString("newversion", "").equals("1.1"));
		assertEquals("http://update.example/dakewenxue.apk", pref.getString("newversiondownurl", ""));
		final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("立即更新", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// Confirming the dialog downloads the file, then starts a VIEW Intent with the Android
		// package-archive MIME type.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = shadowOf(home).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The file behind the Intent's URI must be 64 KiB long, which shows the download
		// completed.
		assertEquals(64 * 1024, new java.io.File(install[0].getData().getPath()).length());
	}
}
