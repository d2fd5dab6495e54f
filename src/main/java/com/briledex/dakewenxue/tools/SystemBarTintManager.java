/*
 * Colours the status bar only while tinting is enabled. setStatusBarTintEnabled(true) must come
 * before setStatusBarTintResource; otherwise the resource call does nothing.
 */
package com.briledex.dakewenxue.tools;

import android.app.Activity;

/** Colours the status bar behind a translucent-status screen. */
public class SystemBarTintManager {
	private final Activity activity;
	private boolean enabled;

	public SystemBarTintManager(Activity activity) {
		this.activity = activity;
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setStatusBarTintResource(int colorRes) {
		if (enabled) {
			activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
		}
	}
}
