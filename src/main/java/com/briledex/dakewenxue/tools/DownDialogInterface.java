/*
 * Builds a bare Dialog themed with R.style.Dialog; every create() call returns a new Dialog, and
 * callers add its content.
 */
package com.briledex.dakewenxue.tools;

import android.app.Dialog;
import android.content.Context;

import com.briledex.dakewenxue.R;

/** A plain dialog in the app's dialog style. */
public class DownDialogInterface {
	public static class Builder {
		private final Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public Dialog create() {
			return new Dialog(context, R.style.Dialog);
		}
	}
}
