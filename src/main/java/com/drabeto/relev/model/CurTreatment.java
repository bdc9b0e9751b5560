/*
 * Holds two app-wide treatments in static fields: the one being run (type 1) and the one last
 * clicked (type 2). The getter and destroyCurTreatment treat any type other than CUR_TREAT_TYPE as
 * the clicked slot.
 */
package com.drabeto.relev.model;

public class CurTreatment {

	public static int CUR_TREAT_TYPE = 1;
	public static int CUR_CLICK_TREAT_TYPE = 2;
	// 当前治疗的treatment
	private static Treatment mTreatment;
	// 当前点击的treatment
	private static Treatment mClickTreatment;

	public static Treatment getCurTreatment(int type) {
		if (type == CUR_TREAT_TYPE) {
			return mTreatment;
		} else {
			return mClickTreatment;
		}
	}

	public static void createCurTreatment(Treatment t, int type) {

		// The cases use the literals 1 and 2, and any other type changes nothing. A null t stores
		// a new default Treatment instead.
		switch (type) {
			case 1:// 创建当前治疗的模式和强度，结束时需删除掉
				if (mTreatment != null) {
					mTreatment = null;
				}
				if (t != null) {
					mTreatment = t;
				} else {
					mTreatment = new Treatment();
				}
				break;
			case 2:// 创建当前点击的模式和强度，为了更新治疗模式和强度
				if (mClickTreatment != null) {
					mClickTreatment = null;
				}
				if (t != null) {
					mClickTreatment = t;
				} else {
					mClickTreatment = new Treatment();
				}
				break;
		}

	}

	public static void destroyCurTreatment(int type) {
		if (type == CUR_TREAT_TYPE) {
			mTreatment = null;
		} else {
			mClickTreatment = null;
		}
	}
}
