/*
 * Confirm dialog for logging out, shown with the caller's title and message and two buttons. The
 * cancel button only dismisses it. The confirm button clears the stored login flag, opens
 * LoginActivity, finishes the Activity that owns the dialog and dismisses. The owner must be an
 * Activity because the confirm path calls finish() on it.
 */
package com.drabeto.relev.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.TextView;

import com.drabeto.relev.activity.LoginActivity;
import com.drabeto.relev.view.R;

public class ExitLoginDialog extends Dialog implements View.OnClickListener {

	/**
	 * Held as an Activity, not a Context, so onClick can finish it.
	 */
	private Activity context;
	private String title;
	private String content;
	private TextView tv_manual_connection;
	private TextView tv_talkabout_later;
	private TextView titleView;
	private TextView tv_content;

	private AlertDialog dialog;

	public ExitLoginDialog(Activity context, String title, String content) {
		super(context, R.style.Theme_Light_FullScreenDialogAct);
		this.context = context;
		this.title = title;
		this.content = content;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_dialog);
		initView();
	}

	private void initView() {
		tv_manual_connection = (TextView) findViewById(R.id.tv_manual_connection);
		tv_talkabout_later = (TextView) findViewById(R.id.tv_talkabout_later);
		// The title goes into the view with id et_debug_pwd in custom_dialog.
		titleView = (TextView) findViewById(R.id.et_debug_pwd);
		tv_content = (TextView) findViewById(R.id.tv_content);

		titleView.setText(title);
		tv_content.setText(content);
		// tv_manual_connection gets the cancel label and tv_talkabout_later the confirm label,
		// matching the branches in onClick.
		tv_manual_connection.setText("取消");
		tv_talkabout_later.setText("确定");

		tv_manual_connection.setOnClickListener(this);
		tv_talkabout_later.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void show() {
		super.show();
		int windowWidth = (int) (250 * getScreenDpi(context.getResources()));

		WindowManager windowManager = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		windowManager.getDefaultDisplay().getSize(size);

		getWindow().setLayout(windowWidth, LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.CENTER);
	}

	public static float getScreenDpi(Resources res) {
		return res.getDisplayMetrics().densityDpi / 160f;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_manual_connection:
			dismiss();
			break;
		case R.id.tv_talkabout_later:
			SharedPreferences preferences = context.getSharedPreferences(
					"userinfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor et = preferences.edit();
			et.putBoolean("isLogin", false);
			et.commit();

			Intent intent = new Intent();
			intent.setClass(context, LoginActivity.class);
			context.startActivity(intent);
			// Finishing the owner takes it off the back stack, so Back from LoginActivity does not
			// return to it.
			context.finish();
			dismiss();
			break;

		default:
			break;
		}
	}

}
