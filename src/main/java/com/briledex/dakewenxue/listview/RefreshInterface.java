/*
 * Declares two yes/no checks for whether content allows pulling down or up.
 */
package com.briledex.dakewenxue.listview;

public interface RefreshInterface {

	boolean canPullDown();
	
	
	/**
	 * 判断是否滑到底
	 * @return true表示可以上拉，false表示不可以上拉
	 */
	boolean canPullUp();
	
}
