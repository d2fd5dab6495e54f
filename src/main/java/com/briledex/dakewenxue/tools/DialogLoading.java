/*
 * Shows a dialog whose body is the dialog_loading layout, with its text set to the given title.
 * The context is held statically and comes from the latest constructor call, so an instance must
 * be created before showLoadingDialog runs.
 */
package com.briledex.dakewenxue.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.briledex.dakewenxue.R;

public class DialogLoading {
	private static Context mContext;

	public DialogLoading(Context context) {
		mContext = context;
	}

	public static void showLoadingDialog(String stitle) {
		DownDialogInterface.Builder builder = new DownDialogInterface.Builder(mContext);
		View layView = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_loading, null);
		TextView fl_tv_loading = (TextView) layView
				.findViewById(R.id.fl_tv_loading);
		fl_tv_loading.setText(stitle);
		Dialog dialog = builder.create();
		dialog.setContentView(layView);
		dialog.show();
	}
}
