/*
 * Draws one of a fixed set of demo strokes, scaled to the view, and can erase it. drawBufferPoint
 * stores which demo to show and clearDrawingImmediately drops it; both call invalidate so that
 * onDraw builds the path again. Every coordinate is a fraction of the width or height, so the
 * shape stretches with the view.
 */
package com.cylazo.smartsearch.global;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The tutorial's demo area: draws the stroke that writes "I", "s", "a", "1" or the backspace
 * gesture "Back" (right to left), and clears it.
 */
public class TutorialActivityDrawing extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	private String mDemo;

	public TutorialActivityDrawing(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(8);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setColor(Color.YELLOW);
	}

	public void drawBufferPoint(String demo) {
		mDemo = demo;
		invalidate();
	}

	public void clearDrawingImmediately() {
		mDemo = null;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A null demo means the area was cleared, so nothing is drawn.
		if (mDemo == null) {
			return;
		}
		float w = getWidth(), h = getHeight();
		// The path object is reused on every draw, so the previous shape has to be reset first or
		// the new stroke would be added on top of it.
		mPath.reset();
		if ("I".equals(mDemo)) {
			mPath.moveTo(w * 0.5f, h * 0.2f);
			mPath.lineTo(w * 0.5f, h * 0.8f);
		} else if ("s".equals(mDemo)) {
			mPath.moveTo(w * 0.6f, h * 0.3f);
			mPath.cubicTo(w * 0.3f, h * 0.2f, w * 0.3f, h * 0.5f, w * 0.5f, h * 0.55f);
			mPath.cubicTo(w * 0.7f, h * 0.6f, w * 0.7f, h * 0.85f, w * 0.4f, h * 0.75f);
		} else if ("a".equals(mDemo)) {
			mPath.moveTo(w * 0.6f, h * 0.4f);
			mPath.cubicTo(w * 0.3f, h * 0.25f, w * 0.3f, h * 0.85f, w * 0.6f, h * 0.7f);
			// The second moveTo starts a separate subpath, so the downstroke of "a" is not joined
			// to the end of the curve.
			mPath.moveTo(w * 0.6f, h * 0.35f);
			mPath.lineTo(w * 0.62f, h * 0.75f);
		} else if ("Back".equals(mDemo)) {
			mPath.moveTo(w * 0.8f, h * 0.5f);
			mPath.lineTo(w * 0.2f, h * 0.5f);
		} else if ("1".equals(mDemo)) {
			mPath.moveTo(w * 0.4f, h * 0.3f);
			mPath.lineTo(w * 0.5f, h * 0.2f);
			mPath.lineTo(w * 0.5f, h * 0.8f);
		}
		// An unrecognised demo string leaves the path empty, so this draws nothing.
		canvas.drawPath(mPath, mPaint);
	}
}
