/*
 * A vertical TosGallery that, after the items are drawn, strokes two gray horizontal lines around
 * the view's vertical center, one selected-item height apart, so they frame whichever row is
 * selected.
 */
package com.evritec.mallorder.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滚轮: 竖直的TosGallery, 用两条线标出中间的选中项
 */
public class WheelView extends TosGallery {
	/**
	 * One paint is configured in the constructor and reused on every draw, so drawing allocates
	 * nothing.
	 */
	private final Paint mLinePaint = new Paint();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLinePaint.setColor(Color.GRAY);
		mLinePaint.setStrokeWidth(2);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The lines are drawn after the children, so they sit on top of the items. With no
		// selected view nothing extra is drawn.
		super.dispatchDraw(canvas);
		View selected = getSelectedView();
		if (selected != null) {
			// For a view 300 px tall and a selected row 60 px tall, half is 30 and center is 150,
			// so the lines fall at y 120 and y 180. Integer division drops odd pixels.
			int half = selected.getHeight() / 2;
			int center = getHeight() / 2;
			canvas.drawLine(0, center - half, getWidth(), center - half, mLinePaint);
			canvas.drawLine(0, center + half, getWidth(), center + half, mLinePaint);
		}
	}
}
