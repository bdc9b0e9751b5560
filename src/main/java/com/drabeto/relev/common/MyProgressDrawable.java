/*
 * Draws a quarter-circle arc that a ValueAnimator turns around the drawable's bounds, one full
 * turn every 2 seconds at constant speed, repeating until stop cancels it. Each animation update
 * stores the new angle and invalidates the drawable, so draw runs again with that angle. The
 * caller must call startAnimator for the arc to move.
 */
package com.drabeto.relev.common;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * 治疗进行中的动画背景：一段圆弧沿圆环不停旋转
 */
public class MyProgressDrawable extends Drawable {
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();
	private float mAngle = 0;
	private ValueAnimator mAnimator;

	public MyProgressDrawable(Context context) {
		mPaint.setStyle(Paint.Style.STROKE);
		// The 4 is in dp: at density 2 the stroke is 8 pixels wide.
		mPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
		mPaint.setColor(Color.parseColor("#7ED3F7"));
		mAnimator = ValueAnimator.ofFloat(0, 360);
		mAnimator.setDuration(2000);
		mAnimator.setRepeatCount(ValueAnimator.INFINITE);
		mAnimator.setInterpolator(new LinearInterpolator());
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mAngle = (Float) animation.getAnimatedValue();
				invalidateSelf();
			}
		});
	}

	public void startAnimator() {
		mAnimator.start();
	}

	public void pauseAnimator() {
		mAnimator.pause();
	}

	public void resumeAnimator() {
		mAnimator.resume();
	}

	public void stop() {
		mAnimator.cancel();
	}

	// 暂停时仍算运行中，stop之后才不是
	public boolean isRunning() {
		return mAnimator.isStarted();
	}

	@Override
	public void draw(Canvas canvas) {
		// Insetting by half the stroke keeps the whole stroke inside the bounds; subtracting 90
		// moves the start from the 3 o'clock position to the top, and the 90-degree sweep gives
		// the quarter arc.
		float half = mPaint.getStrokeWidth() / 2;
		mOval.set(getBounds());
		mOval.inset(half, half);
		canvas.drawArc(mOval, mAngle - 90, 90, false, mPaint);
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
