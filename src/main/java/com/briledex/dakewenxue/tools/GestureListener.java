/*
 * Sends every touch of a view through a GestureDetector that calls back into this same object. A
 * fling becomes left() or right() only if it moves at least 120 pixels sideways and more sideways
 * than vertically. Attach an instance with setOnTouchListener and override left() and right();
 * their return value becomes the fling's result.
 */
package com.briledex.dakewenxue.tools;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/** Turns a horizontal fling on a view into left() or right(), which subclasses override. */
public class GestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
	private static final int MIN_DISTANCE = 120;
	private final GestureDetector detector;

	public GestureListener(Context context) {
		detector = new GestureDetector(context, this);
	}

	public boolean left() {
		return false;
	}

	public boolean right() {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		detector.onTouchEvent(event);
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		// A move of -150 across and 40 down passes both tests, and the negative dx calls left(); a
		// move of 100 across fails the 120 minimum.
		if (Math.abs(dx) < MIN_DISTANCE || Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) {
			return false;
		}
		return dx < 0 ? left() : right();
	}
}
