/*
 * Draws three concentric circles at the centre of the view: a solid white disc and two fainter
 * white rings outside it. The animation reveals them one at a time, from the inside out. onMeasure
 * rebuilds the circle list from dimension resources and the measured size, then hands it to a
 * CircleSpreadAnimationCanvasHandler. That handler is created on the first measure and only
 * re-centred afterwards. startAnimation, nextAnimation and stopAnimation change the started flag,
 * the step and the first-draw flag, then request a redraw. onDraw paints the background colour and
 * then the circles with index 0 through the current step. onDraw reads the list, so a measure pass
 * must run before the first draw.
 */
package com.drabeto.relev.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.drabeto.relev.handler.CircleSpreadAnimationCanvasHandler;
import com.drabeto.relev.model.SpreadCircle;
import com.drabeto.relev.utils.CanvasUtils;
import com.drabeto.relev.view.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 三层同心圆逐层扩散的动画视图
 */
public class CircleSpreadAnimationView extends CircleSpreadBaseView {
	/**
	 * Null until the first onMeasure, which is why stopViewAnimation checks it before use.
	 */
	private CircleSpreadAnimationCanvasHandler mCircleSpreadAnimationCanvasHandler;
	private List<SpreadCircle> mSpreadCirleList;
	private boolean mIsStarted = false;
	/**
	 * Index of the outermost circle drawn. nextAnimation wraps it modulo the list size, so with
	 * three circles the steps run 0, 1, 2, 0.
	 */
	private int mAnimationStep = 0;
	private int mBgColor = Color.TRANSPARENT;
	/**
	 * When true, the next started frame paints only the background and then clears this flag.
	 */
	private boolean mIsFirstDraw = true;
	private Context mContext;
	
	public CircleSpreadAnimationView(Context context) {
		super(context);
		mContext = context;
	}

	public CircleSpreadAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public CircleSpreadAnimationView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	@Override
	public void startAnimation(int bgColor) {
		mBgColor = bgColor;
		mIsFirstDraw = true;
		mAnimationStep = 0;
		mIsStarted = true;
		postInvalidate();
	}
	
	@Override
	public void nextAnimation(SpreadCircle sc) {
		// Going from step 2 of 3 gives 3 % 3 = 0, so only the inner disc is drawn again. This
		// needs the list built by onMeasure.
		mAnimationStep++;
		mAnimationStep = mAnimationStep%mSpreadCirleList.size();
		postInvalidate();
	}
	
	@Override
	public void stopAnimation() {
		mIsFirstDraw  = false;
		mAnimationStep  = 0;
		mIsStarted = false;
		postInvalidate();
	}

	@Override
	public void destroyAnimation() {
		
		// The handler is created in onMeasure, so this call needs at least one measure pass first.
		mCircleSpreadAnimationCanvasHandler.stopAnimation();
		mIsFirstDraw = true;
		postInvalidate();
	}
	
	public void startViewAnimation() {
		mCircleSpreadAnimationCanvasHandler.startAnimation();
	}
	
	public void pauseViewAnimation(int pauseStep) {
		mCircleSpreadAnimationCanvasHandler.pauseAnimation(pauseStep);
	}

	public void stopViewAnimation() {
		if (mCircleSpreadAnimationCanvasHandler != null) {
			mCircleSpreadAnimationCanvasHandler.stopAnimation();
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		// Stops the handler once the view leaves the window.
		stopViewAnimation();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	
		// 获取关键数据
		mSpreadCirleList = new ArrayList<SpreadCircle>();
		
		int innerRadius = mContext.getResources().getDimensionPixelSize(
				R.dimen.treat_round_inner_size);
		int strikeWidth1 = mContext.getResources().getDimensionPixelSize(
				R.dimen.treat_round_second_size);
		int strikeWidth2 = mContext.getResources().getDimensionPixelSize(
				R.dimen.select_position_point_strike_2);
		
		// The division is done on integers before conversion to float: a width of 301 gives 150.0.
		float centerX = getMeasuredWidth() / 2;
        float centerY = getMeasuredHeight() / 2;
        
        mSpreadCirleList.add(new SpreadCircle(centerX, centerY, 0xFFFFFFFF, innerRadius, 0, Paint.Style.FILL, 400L, 0));
        // Paint centres a stroke on its path, so the radius points to the middle of the ring. With
        // inner radius 40 and stroke 20, the radius is 50 and the ring covers 40 to 60.
        mSpreadCirleList.add(new SpreadCircle(centerX, centerY, 0x33FFFFFF, innerRadius + strikeWidth1/2, strikeWidth1, Paint.Style.STROKE, 400L, 0));
        // This ring starts at the outer edge of the second ring. With 40, 20 and a stroke of 10,
        // the radius is 65 and the ring covers 60 to 70.
        mSpreadCirleList.add(new SpreadCircle(centerX, centerY, 0x19FFFFFF, innerRadius + strikeWidth1 + strikeWidth2/2, strikeWidth2, Paint.Style.STROKE, 400L, 0));
		
		if (mCircleSpreadAnimationCanvasHandler == null) {
			mCircleSpreadAnimationCanvasHandler = new CircleSpreadAnimationCanvasHandler(this, centerX, centerY, true); 
		} else {
			mCircleSpreadAnimationCanvasHandler.setCenter(centerX, centerY);
		}
		
		// 设置关键数据
		mCircleSpreadAnimationCanvasHandler.setSpreadCirleList(mSpreadCirleList);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// When idle, the view shows the background colour plus the inner disc.
		if (!mIsStarted) {
			canvas.drawColor(mBgColor);
			SpreadCircle sc = mSpreadCirleList.get(0);
			CanvasUtils.drawCircle(canvas, sc.color, sc.style, sc.strikeWidth, sc.centerX, sc.centerY, sc.radius);
			return;
		}
		
		if (mIsFirstDraw) {
			mIsFirstDraw = false;
			canvas.drawColor(mBgColor);
			return;
		}
		
		canvas.drawColor(mBgColor);
        if (mSpreadCirleList != null) {
        	// The loop bound is inclusive, so step 1 draws the disc and the first ring.
        	for (int i = 0; i <= mAnimationStep; i++) {
        		SpreadCircle sc = mSpreadCirleList.get(i);
        		CanvasUtils.drawCircle(canvas, sc.color, sc.style, sc.strikeWidth, sc.centerX, sc.centerY, sc.radius);
        	}
        }
	}
	
}
