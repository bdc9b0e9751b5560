/*
 * Keeps a static list of activities that register themselves, so finishAll can close every one
 * still open and then empty the list.
 */
package com.drabeto.relev.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理所有存活的activity
 */
public class ActivityCollector {

	private static List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	//关闭所有activity
	public static void finishAll() {
		// Activities already finishing are skipped so finish is not called on them twice.
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
