/*
 * Plays the app's start as Android would: the launcher SplashActivity runs, then the activity
 * named by the intent it started is built with that same intent. Once the home list has rows and
 * image callbacks have had three seconds to run, it prints the title, the grid items and each
 * recommended row, and draws the whole window into target/home.png. Native graphics and the fixed
 * 360 by 720 dp screen give the drawing real pixels and a known size.
 */
package com.briledex.dakewenxue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (see README): the launcher SplashActivity, then the activity it starts, as Android
 * would; prints what the home screen shows and writes target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class Start extends AppTestBase {
	@Test
	public void start() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Runs main-looper tasks due within two seconds, so that work the splash posted with a
		// delay gets to start the next activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity home = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		final ListView list = (ListView) home.findViewById(R.id.am_lv_webshow);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// A fixed time instead of a condition: the main looper is idled every 50 ms so that
		// callbacks posted by the image threads are run.
		long until = System.currentTimeMillis() + 3000; // the images arrive on other threads
		while (System.currentTimeMillis() < until) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}

		System.out.println("== " + home.getClass().getSimpleName() + ": "
				+ ((TextView) home.findViewById(R.id.top_title_text)).getText());
		GridView grid = (GridView) home.findViewById(R.id.am_gridview);
		StringBuilder cells = new StringBuilder("grid:");
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			cells.append(' ').append(grid.getAdapter().getItem(i));
		}
		System.out.println(cells);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			System.out.println("recommended: " + ((TextView) row.findViewById(R.id.pt_item_list_textView1)).getText()
					+ " | " + ((TextView) row.findViewById(R.id.pt_item_list_textView3)).getText());
		}

		View root = home.getWindow().getDecorView();
		// createBitmap throws IllegalArgumentException if the decor view has not been laid out to
		// a non-zero size.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// Relative to the working directory; if target does not exist, FileOutputStream throws
		// FileNotFoundException.
		File out = new File("target/home.png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("screenshot: " + out.getAbsolutePath());
	}

	@AfterClass
	public static void stopServer() {
		// Stops the server inherited from AppTestBase once every test in this class has run.
		server.stop();
	}
}
