/*
 * Stores the running application in a static field when it is created, so code without a Context
 * can reach it.
 */
package com.drabeto.relev.base;

import android.app.Application;

/**
 * 两个版本的 VanchApplication 共用的应用基类
 */
public class BaseApplication extends Application {

	/** 正在运行的应用（两个版本共用的类由此取得） */
	public static BaseApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
