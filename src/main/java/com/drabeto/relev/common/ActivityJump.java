/*
 * Static helpers that open the app's screens from a given Activity by building an explicit Intent,
 * adding any extras and calling startActivity on that Activity. Only the device-scan helper
 * branches, and it branches on the shared VanchApplication.connectStatus.
 */
package com.drabeto.relev.common;

import android.app.Activity;
import android.content.Intent;

import com.drabeto.relev.activity.ConnectSuccessActivity;
import com.drabeto.relev.activity.ContactUsActivity;
import com.drabeto.relev.activity.DeviceScanActivity;
import com.drabeto.relev.activity.TermOfServiceActivity;
import com.drabeto.relev.activity.TreatmentProcessActivity;
import com.drabeto.relev.base.VanchApplication;
import com.drabeto.relev.config.ConnectState;

/**
 * 
 * 这个类里提供各种Activity跳转方法
 * 
 */
public class ActivityJump {
	public static void jumpToDeviceScanActivity(Activity context) {
		Intent intent = new Intent();
		intent.putExtra("activity", "MyFragment");
		// With connectStatus at STATE_CONNECTED the user lands on ConnectSuccessActivity instead
		// of scanning again. The "activity" extra goes with either target.
		if (VanchApplication.connectStatus == ConnectState.STATE_CONNECTED) {
			intent.setClass(context, ConnectSuccessActivity.class);
		} else {
			intent.setClass(context, DeviceScanActivity.class);
		}

		context.startActivity(intent);
	}

	public static void jumpToContactUsActivity(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, ContactUsActivity.class);
		context.startActivity(intent);
	}

	public static void jumpToTreatmentProcessAcivity(Activity context, int mode) {
		Intent intent = new Intent();
		// The target reads the caller's mode and an isDrop flag, which this path sets to false.
		intent.putExtra("mode", mode);
		intent.putExtra("isDrop", false);
		intent.setClass(context, TreatmentProcessActivity.class);
		context.startActivity(intent);
	}

	public static void jumpToTermOfServiceActivity(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, TermOfServiceActivity.class);
		context.startActivity(intent);
	}
}
