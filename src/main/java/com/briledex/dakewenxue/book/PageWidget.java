package com.briledex.dakewenxue.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * The page-turn view of the paged readers. It shows the current page; a drag turns it: towards the
 * left the current page folds away over the next one, from the left half the other page folds in.
 * On release the turn finishes by itself and the other page stays shown.
 */
public class PageWidget extends View {
	private final int width, height;
	private final Scroller scroller;
	private final Paint shadow = new Paint();
	private Bitmap curBitmap, nextBitmap;
	private float touchX;
	private int cornerX;
	private boolean turning;

	public PageWidget(Context context, int width, int height) {
		super(context);
		this.width = width;
		this.height = height;
		scroller = new Scroller(context);
		shadow.setColor(0x66000000);
		shadow.setStrokeWidth(6);
		touchX = width;
	}

	public void setBitmaps(Bitmap current, Bitmap next) {
		curBitmap = current;
		nextBitmap = next;
		invalidate();
	}

	/** The corner the turn starts from: the left edge for a turn back, the right edge otherwise. */
	public void calcCornerXY(float x, float y) {
		cornerX = x <= width / 2 ? 0 : width;
		touchX = cornerX;
	}

	public boolean DragToRight() {
		return cornerX <= 0;
	}

	public void abortAnimation() {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
			touchX = scroller.getFinalX();
			postInvalidate();
		}
	}

	public boolean doTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			turning = true;
			touchX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			int end = DragToRight() ? width : 0;
			scroller.startScroll((int) touchX, 0, end - (int) touchX, 0, 400);
			break;
		}
		postInvalidate();
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			touchX = scroller.getCurrX();
			if (scroller.isFinished()) {
				turning = false;
				curBitmap = nextBitmap;
			}
			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (curBitmap == null) {
			return;
		}
		if (!turning || nextBitmap == null) {
			canvas.drawBitmap(curBitmap, 0, 0, null);
			return;
		}
		// Forward: the next page lies under the current one; back: the current page lies under the other.
		Bitmap under = DragToRight() ? curBitmap : nextBitmap;
		Bitmap over = DragToRight() ? nextBitmap : curBitmap;
		canvas.drawBitmap(under, 0, 0, null);
		canvas.save();
		canvas.clipRect(0, 0, touchX, height);
		canvas.drawBitmap(over, DragToRight() ? touchX - width : 0, 0, null);
		canvas.restore();
		canvas.drawLine(touchX, 0, touchX, height, shadow);
	}
}
