/*
 * Callbacks ScrollViewOns invokes with the offset at the top or bottom edge.
 */
package com.briledex.dakewenxue.tools;

public interface ScrollViewInterface {
	void up(int t);
	void down(int t);
}
