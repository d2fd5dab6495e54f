/*
 * NetImageDownBack passes its BitmapDrawable here on success, otherwise calls onDataFailed.
 */
package com.briledex.dakewenxue.tools;


public interface NetImageDownInterface {
	void onDataSuccessfully(Object result);
	

	void onDataFailed();
}
