package com.briledex.dakewenxue.index;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briledex.dakewenxue.R;

/** The twelve cells of the home grid: nine categories, all categories, the BBS and the user centre. */
public class IndexGridAdapter extends BaseAdapter {
	private static final String[] TITLES = { "都市金融", "网络科幻", "神怪医道", "安全探险", "健康养生", "教育职能",
			"古典浪漫", "军事电影", "书籍文摘", "全部分类", "讨论区", "我的" };
	private static final int[] ICONS = { R.drawable.ic_b_jing, R.drawable.ic_b_net, R.drawable.ic_b_sfda,
			R.drawable.ic_b_umbrella, R.drawable.ic_b_jiankang, R.drawable.ic_b_edu, R.drawable.ic_b_love,
			R.drawable.ic_b_run, R.drawable.ic_b_book, R.drawable.ic_b_nav, R.drawable.ic_b_pinglun,
			R.drawable.ic_b_user };
	private final Context context;

	public IndexGridAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return TITLES.length;
	}

	public Object getItem(int position) {
		return TITLES[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.iv_item)).setImageResource(ICONS[position]);
		((TextView) convertView.findViewById(R.id.tv_item)).setText(TITLES[position]);
		return convertView;
	}
}
