/*
 * A round progress bar whose max is set and read through setProgressMax and getProgressMax, which
 * simply forward to the parent.
 */
package com.drabeto.relev.common;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 治疗过程的圆形进度条
 */
public class CircleSeekBar extends MyRoundProgressBar {

	public CircleSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgressMax(int max) {
		setMax(max);
	}

	public int getProgressMax() {
		return getMax();
	}
}
