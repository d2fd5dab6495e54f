/*
 * Scroll view that calls the listener set through onS when the content reaches the bottom (down)
 * or the top (up), passing the new vertical offset, and clears the public istouch flag at either
 * edge.
 */
package com.briledex.dakewenxue.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 自定义scrollview
 */
public class ScrollViewOns extends ScrollView {
	/**
	 * 回调接口
	 */
	ScrollViewInterface _t = null;
	/**
	 * 是否滚动到底部标验
	 */
	public boolean istouch= false;

	public ScrollViewOns(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollViewOns(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewOns(Context context) {
		super(context);
	}

	/**
	 * 设置回调监听
	 */
	public void onS(ScrollViewInterface t) {
		_t = t;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if(istouch){
		//滚到底部
		if (getScrollY() + getHeight() >= computeVerticalScrollRange()) {
			istouch = false;
		}
		//滚到顶部
		if (t==0) {
			istouch = false;
		}
		}
		// Fires on every scroll change made while at an edge, so a listener can be called
		// repeatedly.
		if (_t != null) {
			if (getScrollY() + getHeight() >= computeVerticalScrollRange()) {
				_t.down(t);
			}
			if (t == 0) {
				_t.up(t);
			}
		}
	}
}
