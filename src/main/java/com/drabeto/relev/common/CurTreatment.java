/*
 * Holds, in static process-wide fields, the current treatment, its planning step (STEP_*) and its
 * operation (OPER_*). createCurTreatment sets all three. stepCurTreatment replaces the treatment
 * and step but keeps the operation. destroyCurTreatment clears only the treatment.
 */
package com.drabeto.relev.common;

import com.drabeto.relev.model.Treatment;

public class CurTreatment {
	private static Treatment mTreatment = null;
	
	public static final int STEP_ORIGIN = 0;          // 初始状态 
	public static final int STEP_SELECT_MODE = 1;     // 正在选择模式
	public static final int STEP_SELECT_POS = 2;      // 正在选定位置
	public static final int STEP_MAKE_TREATMENT = 3;  // 完整制定治疗计划,且未开始或归档
	
	public static final int OPER_MAKE_TREATMENT = 1;  // 制定完整的治疗
	public static final int OPER_RUN_TREATMENT = 2;   // 执行完整的治疗
	
	private static int mCurTreatmentStep = STEP_ORIGIN;
	private static int mCurTreatmentOperation;
	
    /**
     * 创建当前处理,注意传进来的传入内存中的单例,否则没有办法保证当前治疗一致
     */
	public static void createCurTreatment(Treatment t, int oper, int step) {
		if (mTreatment != null) {
			mTreatment = null;
		}
		
		// A null argument is replaced by a new empty Treatment. After create or step,
		// getCurTreatment therefore returns non-null until destroyCurTreatment is called.
		if (t != null) {
			mTreatment = t;
		} else {
			mTreatment = new Treatment();
		}
		
		mCurTreatmentOperation = oper;
		mCurTreatmentStep = step;
	}

    /**
     * 当前治疗推向下一步,注意传进来的传入内存中的单例,否则没有办法保证当前治疗一致
     */
	public static void stepCurTreatment(Treatment t, int step) {
		if (t != null) {
			mTreatment = t;
		} else {
			mTreatment = new Treatment();
		}
		
		mCurTreatmentStep = step;
	}
	
    /**
     * 获取当前治疗
     */
	public static Treatment getCurTreatment() {
		return mTreatment;
	}
	
	public static int getCurStep() {
		return mCurTreatmentStep;
	}

	public static int getCurOper() {
		return mCurTreatmentOperation;
	}
	
	/**
	 * The step and the operation keep their last values after this call.
	 */
	public static void destroyCurTreatment() {
		mTreatment = null;
	}
	
}
