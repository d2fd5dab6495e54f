/*
 * Static toggles of the window's FLAG_FULLSCREEN flag, which hides the status bar. A setFullScreen
 * call is undone by cancelFullScreen on the same activity.
 */
package com.briledex.dakewenxue.webview;

import android.app.Activity;
import android.view.WindowManager;

/** Puts a screen in and out of full screen (for a page's video). */
public class LayoutState {
	public static void setFullScreen(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static void cancelFullScreen(Activity activity) {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
