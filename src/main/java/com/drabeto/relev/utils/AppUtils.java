/*
 * Static helpers for dialogs, unit conversion, time text, network checks, input validation and
 * saving the last connected device.
 */
package com.drabeto.relev.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {

	/**
	 * 屏蔽返回键，对话框不会被返回键关闭
	 */
	public static DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Returning true consumes the back key, so a dialog using this listener ignores it;
			// other keys pass through.
			return keyCode == KeyEvent.KEYCODE_BACK;
		}
	};

	public static int dp2px(int dp, Context context) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// which gives 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 剩余时间，格式为 MMm SSs
	 *
	 * @param time 毫秒
	 */
	public static String formateTimer(int time) {
		// For 125000 ms, min is 2 and sec is 125 % 60 = 5, giving "02m 05s"; minutes are not
		// capped at 59.
		int min = time / (60 * 1000);
		int sec = time / 1000 % 60;
		return String.format(Locale.US, "%02dm %02ds", min, sec);
	}

	//网络是否可用
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isEmail(String email) {
		return email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	//大陆手机号码，11位
	public static boolean isChinaPhoneLegal(String phone) {
		// Matches a 1, then a digit from 3 to 9, then nine more digits, with nothing else.
		return phone.matches("^1[3-9]\\d{9}$");
	}

	public static String getCurDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	/**
	 * 保存连接过的设备地址
	 */
	public static void putSharedPreferences(Context context, String address) {
		SharedPreferences.Editor editor = context.getSharedPreferences("device", Context.MODE_PRIVATE).edit();
		editor.putString("dev_address", address);
		editor.putBoolean("connected", true);
		editor.commit();
	}
}
