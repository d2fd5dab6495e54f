/*
 * Compares dot-separated numeric parts from left to right, counting a missing part as 0. So 1.10
 * is newer than 1.9, and 1.2 equals 1.2.0.
 */
package com.briledex.dakewenxue.tools;

import android.content.Context;

/** Tells whether a version served by the update check is newer than the installed one. */
public class UpdateManager {
	private final Context context;
	private final String newVersion;

	public UpdateManager(Context context, String newVersion) {
		this.context = context;
		this.newVersion = newVersion;
	}

	public boolean isUpdate() {
		try {
			String current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			String[] a = newVersion.split("\\.");
			String[] b = current.split("\\.");
			for (int i = 0; i < Math.max(a.length, b.length); i++) {
				int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
				int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
				if (x != y) {
					return x > y;
				}
			}
		} catch (Exception e) {
		}
		// A part that does not parse as a number or a missing package info falls through to false,
		// as do equal versions.
		return false;
	}
}
