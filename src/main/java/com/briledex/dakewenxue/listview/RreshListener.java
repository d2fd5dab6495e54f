/*
 * Answers refresh and load-more requests by waiting 5000 ms and then telling the given RefreshComm
 * it finished with 0. It loads no data.
 */
package com.briledex.dakewenxue.listview;

import android.os.Handler;
import android.os.Message;

public class RreshListener implements RefreshComm.OnRefreshListener {

	/**
	 * 刷新监听
	 */
	@Override
	public void onRefresh(final RefreshComm pullToRefreshLayout) {
		// 下拉刷新操作
		new Handler() {
			// Handler() binds to the calling thread's looper, so onRefresh and onLoadMore must be
			// called on a thread that has one.
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件刷新完毕了哦！
				pullToRefreshLayout.refreshFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 5000);
	}

	@Override
	public void onLoadMore(final RefreshComm pullToRefreshLayout) {
		// 加载操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件加载完毕了哦！
				pullToRefreshLayout.loadmoreFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 5000);
	}

}
