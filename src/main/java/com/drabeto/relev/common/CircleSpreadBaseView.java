/*
 * An abstract View that fixes four animation hooks for spread views. They start with a background
 * colour, move to the next frame for a given circle, stop, and redraw after the animation is torn
 * down. The constructors only pass their arguments on to View.
 */
package com.drabeto.relev.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.drabeto.relev.model.SpreadCircle;

public abstract class CircleSpreadBaseView extends View {

	public CircleSpreadBaseView(Context context) {
		super(context);
	}
	
	public CircleSpreadBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CircleSpreadBaseView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 启动动画,需要配置背景色
	 */
	public abstract void startAnimation(int bgColor);
	
	/**
	 * 刷新到下一帧
	 */
	public abstract void nextAnimation(SpreadCircle sc);
	
	/**
	 * 停止动画
	 */
	public abstract void stopAnimation();
	
	/**
	 * 销毁后重新绘制
	 */
	public abstract void destroyAnimation();
}
