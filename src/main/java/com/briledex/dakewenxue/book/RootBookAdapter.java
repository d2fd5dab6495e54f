package com.briledex.dakewenxue.book;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briledex.dakewenxue.R;

import java.io.File;
import java.util.List;

/** Rows of the storage browser: a folder or a file, with an icon of its kind. */
public class RootBookAdapter extends BaseAdapter {
	private final Context context;
	private final List<File> list;

	public RootBookAdapter(Context context, List<File> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) convertView;
		if (row == null) {
			row = new TextView(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(24, 24, 24, 24);
			row.setCompoundDrawablePadding(16);
			row.setTextColor(context.getResources().getColor(R.color.text_232935));
		}
		File file = list.get(position);
		row.setText(file.getName());
		row.setCompoundDrawablesWithIntrinsicBounds(iconOf(file), 0, 0, 0);
		return row;
	}

	private static int iconOf(File file) {
		String name = file.getName().toLowerCase();
		if (file.isDirectory()) {
			return R.drawable.icon_b_sd_wen;
		} else if (name.endsWith(".txt")) {
			return R.drawable.icon_b_sd_txt;
		} else if (name.endsWith(".apk")) {
			return R.drawable.icon_b_sd_apk;
		}
		return R.drawable.icon_b_sd_pic;
	}
}
