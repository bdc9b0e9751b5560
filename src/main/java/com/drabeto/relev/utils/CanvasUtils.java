/*
 * Static helpers that draw one anti-aliased circle on a given Canvas; the fill and outline helpers
 * only pick the paint style before delegating to drawCircle.
 */
package com.drabeto.relev.utils;

import android.graphics.Canvas;
import android.graphics.Paint;

public class CanvasUtils {
	
	public static void drawCircle(Canvas canvas, int nColor, Paint.Style style, float width, float centerX, float centerY, float radius){
		// A new Paint is built on every call, so calls do not share color or style.
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(nColor);
		paint.setStyle(style);
		paint.setStrokeWidth(width);
		
		canvas.drawCircle(centerX, centerY, radius, paint);
	}
	
	public static void drawRound(Canvas canvas, int nColor, float width, float centerX, float centerY, float radius){
		drawCircle(canvas, nColor, Paint.Style.FILL, width, centerX, centerY, radius);
	}
	
	/**
	 * Draws a full circle outline, not a partial arc.
	 */
	public static void drawArc(Canvas canvas, int nColor, float width, float centerX, float centerY, float radius){
		drawCircle(canvas, nColor, Paint.Style.STROKE, width, centerX, centerY, radius);
	}
	
}
