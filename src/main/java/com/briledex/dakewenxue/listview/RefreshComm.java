package com.briledex.dakewenxue.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A pull-to-refresh layout: its listener refreshes or loads more and then reports the result. */
public class RefreshComm extends RelativeLayout {
	public interface OnRefreshListener {
		void onRefresh(RefreshComm layout);

		void onLoadMore(RefreshComm layout);
	}

	public RefreshComm(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void refreshFinish(int result) {
	}

	public void loadmoreFinish(int result) {
	}
}
