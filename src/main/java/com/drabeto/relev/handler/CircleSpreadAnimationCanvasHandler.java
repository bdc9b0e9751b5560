/*
 * Drives a concentric-circle ripple animation on a CircleSpreadBaseView by posting messages to
 * itself on this handler's thread, so all state changes run in one queue. Circles are queued up
 * front through addSpreadCircle or setSpreadCirleList. startAnimation then resets the step and
 * begins a self-rescheduling CMD_NEXT_STEP chain, which hands one SpreadCircle at a time to the
 * view. pauseAnimation and stopAnimation break the chain by removing pending step messages before
 * posting their own command. mCurStep and mCurRepeatNum are shared between these messages and
 * track which circle is showing and how often it has been shown.
 */
package com.drabeto.relev.handler;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import com.drabeto.relev.common.CircleSpreadBaseView;
import com.drabeto.relev.model.SpreadCircle;

import java.util.ArrayList;
import java.util.List;

// 同心圆圆圈波动动画消息处理
public class CircleSpreadAnimationCanvasHandler extends Handler {

    // 开始动画消息
    private final static int CMD_START_ANIMATION = 0X1;

    // 暂停动画消息
    private final static int CMD_PAUSE_ANIMATION = 0X2;

    // 停止动画消息
    private final static int CMD_STOP_ANIMATION = 0X3;

    // 动画显示下一步消息
    private final static int CMD_NEXT_STEP = 999;

    // 扩散圈显示的view
    private CircleSpreadBaseView mView = null;

    // 扩散圈的中心
    private float mCenterX = 0;
    private float mCenterY = 0;

    // 用于同心圆的画布颜色
    private int mBgColor = Color.TRANSPARENT;

    // 是否重复动画
    private boolean mIsRepeat = true;

    // 当前执行了多少次动画
    private int mCurStep = 0;

    // 当前动画重复次数下的第几步动画
    private int mCurRepeatNum = 1;

    // 同心圆列表
    private List<SpreadCircle> mSpreadCircleList = null;

    /**
     * Uses the field defaults: transparent background, and repeating enabled so the circle list
     * loops forever.
     */
    public CircleSpreadAnimationCanvasHandler(CircleSpreadBaseView view, float centerX, float centerY) {
        mView = view;
        mCenterX = centerX;
        mCenterY = centerY;
    }

    public CircleSpreadAnimationCanvasHandler(CircleSpreadBaseView view, float centerX, float centerY, int bgColor, boolean isRepeat) {
        mView = view;
        mCenterX = centerX;
        mCenterY = centerY;
        mBgColor = bgColor;
        mIsRepeat = isRepeat;
    }

    public CircleSpreadAnimationCanvasHandler(CircleSpreadBaseView view, float centerX, float centerY, boolean isRepeat) {
        mView = view;
        mCenterX = centerX;
        mCenterY = centerY;
        mIsRepeat = isRepeat;
    }

    /**
     * The previous list is emptied in place before the new one is stored, so any other holder of
     * that old list sees it emptied.
     */
    public void setSpreadCirleList(List<SpreadCircle> list) {
        if (mSpreadCircleList != null) {
            mSpreadCircleList.clear();
            mSpreadCircleList = null;
        }

        mSpreadCircleList = list;
    }

    /**
     * The circle takes the center held at call time, so a later setCenter call does not move
     * circles already added; returns the new list size, e.g. 3 after the third call.
     */
    public int addSpreadCircle(int color, float strikeWidth, float radius, long millisec, int repeatnum) {
        if (mSpreadCircleList == null) {
            mSpreadCircleList = new ArrayList<SpreadCircle>();
        }

        SpreadCircle sc = new SpreadCircle();
        sc.centerX = mCenterX;
        sc.centerY = mCenterY;
        sc.color = color;
        sc.strikeWidth = strikeWidth;
        sc.radius = radius;
        sc.millisec = millisec;
        sc.repeatnum = repeatnum;
        mSpreadCircleList.add(sc);

        return mSpreadCircleList.size();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // The step restarts at 0, but mCurRepeatNum is left as it was.
            case CMD_START_ANIMATION: {
                mCurStep = 0;
                mView.startAnimation(mBgColor);
                // Sent with no delay, so the first circle is shown right after the view has been
                // prepared with the background color.
                obtainMessage(CMD_NEXT_STEP).sendToTarget();
            }
            break;

            case CMD_PAUSE_ANIMATION: {
                // The pause index comes from arg1 and does not change mCurStep; the circle at that
                // index is drawn once and nothing is rescheduled.
                int curStep = msg.arg1;

                if (mSpreadCircleList != null) {
                    int nSize = mSpreadCircleList.size();

                    if (nSize != 0) {
                        // The same bound as CMD_NEXT_STEP: a non-repeating list with 3 circles
                        // accepts indexes 0 to 2 only.
                        if (mIsRepeat || curStep < nSize) {
                            SpreadCircle sc = mSpreadCircleList.get(curStep % nSize);
                            mView.nextAnimation(sc);
                        }
                    }
                }
            }
            break;

            case CMD_STOP_ANIMATION: {
                mCurStep = 0;
                mView.stopAnimation();
            }
            break;

            case CMD_NEXT_STEP: {
                if (mSpreadCircleList != null) {
                    int nSize = mSpreadCircleList.size();
                    
                    if (nSize != 0) {
                        // When repeating, the modulo wraps the index, so with 3 circles step 4
                        // shows circle 1; when not repeating, the chain ends once mCurStep reaches
                        // the list size.
                        if (mIsRepeat || mCurStep < nSize) {
                            SpreadCircle sc = mSpreadCircleList.get(mCurStep % nSize);
                            
                            mView.nextAnimation(sc);
                            
                            // A circle with repeatnum 3 is shown three times before the step
                            // advances: mCurRepeatNum goes 1→2→3, and the third time the else
                            // branch runs; repeatnum 0 or 1 gives a single showing.
                            if (sc.repeatnum > mCurRepeatNum) {
                                mCurRepeatNum++;
                                Message message = obtainMessage(CMD_NEXT_STEP);
                                sendMessageDelayed(message, sc.millisec);
                            } else {
                                // The counter resets, so the next circle's repeats start from 1.
                                mCurRepeatNum = 1;
                                if (mIsRepeat || mCurStep < nSize) {
                                    mCurStep++;
                                    // Each showing waits the current circle's millisec before the
                                    // next message; a non-repeating chain posts one final message
                                    // that does nothing and ends it.
                                    Message message = obtainMessage(CMD_NEXT_STEP);
                                    sendMessageDelayed(message, sc.millisec);
                                }
                            }
                        }
                    }
                }
            }
            break;
        }
    }

    // 开始动画
    public void startAnimation() {
        // Pending start and step messages are removed first so that two step chains never run at
        // once.
        removeMessages(CMD_START_ANIMATION);
        removeMessages(CMD_NEXT_STEP);
        obtainMessage(CMD_START_ANIMATION).sendToTarget();
    }
    
    // 暂停动画
    public void pauseAnimation(int pauseStep) {
        removeMessages(CMD_START_ANIMATION);
        removeMessages(CMD_NEXT_STEP);
        // The pause step travels in arg1; arg2 is unused and set to 0.
        obtainMessage(CMD_PAUSE_ANIMATION, pauseStep, 0).sendToTarget();
    }

    // 停止动画
    public void stopAnimation() {
        removeMessages(CMD_START_ANIMATION);
        removeMessages(CMD_NEXT_STEP);
        // Stopping also drops a queued pause, so a pause posted earlier can no longer redraw a
        // circle after the stop.
        removeMessages(CMD_PAUSE_ANIMATION);
        obtainMessage(CMD_STOP_ANIMATION).sendToTarget();
    }
    
    /**
     * Only affects circles added later through addSpreadCircle.
     */
    public void setCenter(float centerX, float centerY) {
        mCenterX = centerX;
        mCenterY = centerY;
    }
}
