package com.briledex.dakewenxue.flash;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.briledex.dakewenxue.R;

import org.json.JSONArray;

/** The home banner: a pager of images that moves on by itself, with a dot for each image. */
public class Advertisements implements ViewPager.OnPageChangeListener {
	private final Activity context;
	private final boolean fitXY;
	private final LayoutInflater inflater;
	private final int interval;
	private final AdvertisementAdapter.ImageCycleViewListener listener;
	private final Handler handler = new Handler();
	private ViewPager pager;
	private LinearLayout dots;
	private int count;

	public Advertisements(Activity context, boolean fitXY, LayoutInflater inflater, int interval,
			AdvertisementAdapter.ImageCycleViewListener listener) {
		this.context = context;
		this.fitXY = fitXY;
		this.inflater = inflater;
		this.interval = interval;
		this.listener = listener;
	}

	public View initView(JSONArray items) {
		View board = inflater.inflate(R.layout.advertisement_board, null);
		pager = (ViewPager) board.findViewById(R.id.vpAdvertise);
		dots = (LinearLayout) board.findViewById(R.id.ll);
		count = items.length();
		for (int i = 0; i < count; i++) {
			dots.addView(inflater.inflate(R.layout.advertisement_board_dot, dots, false));
		}
		pager.setAdapter(new AdvertisementAdapter(context, items, fitXY, listener));
		pager.setOnPageChangeListener(this);
		onPageSelected(0);
		handler.postDelayed(next, interval);
		return board;
	}

	private final Runnable next = new Runnable() {
		public void run() {
			if (context.isFinishing() || count < 2) {
				return;
			}
			pager.setCurrentItem((pager.getCurrentItem() + 1) % count);
			handler.postDelayed(this, interval);
		}
	};

	public void onPageSelected(int position) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			((ImageView) dots.getChildAt(i)).setSelected(i == position);
		}
	}

	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	public void onPageScrollStateChanged(int state) {
	}
}
