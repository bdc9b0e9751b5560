/*
 * Holds the drawing settings for one ripple circle: its center, color, radius, stroke width and
 * paint style, plus how long it stays shown and how many times it is repeated.
 */
package com.drabeto.relev.model;

import android.graphics.Paint;

public class SpreadCircle {

    public float centerX = 0; // 圆心点x
    public float centerY = 0; // 圆心点y
    public int color = 0; // 画笔颜色
    public long millisec = 0; // 执行动画时间
    public float radius = 0; // 圆半径
    /**
     * Stays null when the no-argument constructor is used.
     */
    public Paint.Style style; // 风格
    public int repeatnum = 0; // 重复次数
    public float strikeWidth = 0; // 线宽

    public SpreadCircle() {
    }

    public SpreadCircle(float centerX, float centerY, int color, float radius,
                        float strikeWidth, Paint.Style style, long millisec, int repeatnum) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.color = color;
        this.millisec = millisec;
        this.radius = radius;
        this.style = style;
        this.repeatnum = repeatnum;
        this.strikeWidth = strikeWidth;
    }
}
