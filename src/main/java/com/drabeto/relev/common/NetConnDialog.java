/*
 * Two-button dialog built from the caller's title and message, with cancel and more_help labels.
 * Cancel dismisses it and, when the title is the time_out string, also finishes the owning
 * Activity. The help button opens HelpFeedBackActivity and leaves the dialog showing.
 */
package com.drabeto.relev.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.TextView;

import com.drabeto.relev.activity.HelpFeedBackActivity;
import com.drabeto.relev.view.R;

public class NetConnDialog extends Dialog implements View.OnClickListener {

	/**
	 * Held as an Activity so onClick can call finish() on it.
	 */
	private Activity context;
	private String title;
	private String content;
	private TextView tv_manual_connection;
	private TextView tv_talkabout_later;
	private TextView titleView;
	private TextView tv_content;

	private AlertDialog dialog;

	public NetConnDialog(Activity context, String title, String content) {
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
		// The title text goes into the view with id et_debug_pwd, as in the shared custom_dialog
		// layout.
		titleView = (TextView) findViewById(R.id.et_debug_pwd);
		tv_content = (TextView) findViewById(R.id.tv_content);

		titleView.setText(title);
		tv_content.setText(content);
		tv_manual_connection.setText(context.getResources().getString(R.string.cancel));
		tv_talkabout_later.setText(context.getResources().getString(R.string.more_help));

		tv_manual_connection.setOnClickListener(this);
		tv_talkabout_later.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void show() {
		super.show();
		// The window width is 250 scaled by densityDpi / 160: 320 dpi gives 2.0 and so 500 px,
		// centred with wrap-content height.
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
			// Compares the title by its text. A dialog built with the time_out string as its title
			// closes both itself and the Activity, while any other title only dismisses. title
			// must not be null.
			if (title.equals(context.getResources().getString(R.string.time_out))) {
				context.finish();
			}
			dismiss();
			break;
		case R.id.tv_talkabout_later:
			Intent intent = new Intent();
			intent.setClass(context,HelpFeedBackActivity.class);
			// There is no dismiss() here, so after returning from HelpFeedBackActivity the dialog
			// is still up.
			context.startActivity(intent);
			break;

		default:
			break;
		}
	}

}
