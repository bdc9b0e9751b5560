package com.drabeto.relev.base;

import android.app.Application;

/**
 * 两个版本的 VanchApplication 共用的应用基类
 */
public class BaseApplication extends Application {
}
