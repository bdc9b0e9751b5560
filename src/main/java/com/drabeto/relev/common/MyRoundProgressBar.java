/*
 * Draws a light full ring, then a darker arc from the top whose sweep is the progress-to-max ratio
 * of 360 degrees; each setter invalidates the view so the ring redraws.
 */
package com.drabeto.relev.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：浅色底环上从顶部顺时针画出进度
 */
public class MyRoundProgressBar extends View {
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();
	private int mMax = 100;
	private int mProgress = 0;

	public MyRoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
	}

	public void setMax(int max) {
		mMax = max;
		invalidate();
	}

	public int getMax() {
		return mMax;
	}

	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Stroke width is a twentieth of the shorter side, for example 10 px on a 200 px view, and
		// the oval is inset by that full width.
		float stroke = Math.min(getWidth(), getHeight()) / 20f;
		mPaint.setStrokeWidth(stroke);
		mOval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		mPaint.setColor(Color.parseColor("#DFF3FC"));
		canvas.drawArc(mOval, 0, 360, false, mPaint);
		if (mMax > 0) {
			mPaint.setColor(Color.parseColor("#40B7EF"));
			// Multiplying by 360f first keeps the division in float: progress 30 of max 120 gives
			// a 90-degree sweep.
			canvas.drawArc(mOval, -90, 360f * mProgress / mMax, false, mPaint);
		}
	}
}
