package com.cylazo.smartsearch.global;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Preview of the pen: a sample stroke drawn in the chosen colour and thickness.
 */
public class GestureSearchSettingPenDrawing extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	private boolean mDrawable;

	public GestureSearchSettingPenDrawing(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setColorThickness(int thickness, int color) {
		mPaint.setStrokeWidth(thickness);
		mPaint.setColor(color);
	}

	/** When false, touches on the preview are not taken. */
	public void setDrawable(boolean drawable) {
		mDrawable = drawable;
	}

	/** Draws the sample stroke again with the current colour and thickness. */
	public void drawBufferPoint() {
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mDrawable && super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		mPath.reset();
		mPath.moveTo(w * 0.1f, h * 0.5f);
		mPath.cubicTo(w * 0.35f, h * 0.1f, w * 0.65f, h * 0.9f, w * 0.9f, h * 0.5f);
		canvas.drawPath(mPath, mPaint);
	}
}
