/*
 * One-button notice dialog. The title is the warm_tips string, the body is the text passed in, and
 * the single button carries the queding string. show() sizes the window like the other dialogs
 * here, and what the button does depends on the tag given at construction.
 */
package com.drabeto.relev.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.TextView;

import com.drabeto.relev.view.CaptureActivity;
import com.drabeto.relev.view.R;

public class CustomOkDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private String content;
	private TextView tv_ok;
	private TextView tv_content;
	private TextView tv_title;
	private String tag;

	private AlertDialog dialog;

	public CustomOkDialog(Context context, String content, String tag) {
		super(context, R.style.Theme_Light_FullScreenDialogAct);
		this.context = context;
		this.content = content;
		this.tag = tag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_ok_dialog);
		// initView() must follow setContentView, because its findViewById calls look in that
		// layout.
		initView();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		tv_content = (TextView) findViewById(R.id.tv_content);

		tv_title.setText(context.getResources().getString(R.string.warm_tips));
		tv_content.setText(content);
		tv_ok.setText(context.getResources().getString(R.string.queding));

		tv_ok.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void show() {
		super.show();
		// 250 density-independent units: 1.5 at 240 dpi gives 375 px wide, with wrap-content
		// height.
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
		// Any tag other than "update" also calls finish() on CaptureActivity.tag before
		// dismissing. tag must not be null, or equals throws.
		if (!tag.equals("update")) {
			CaptureActivity.tag.finish();
		}
		dismiss();
	}

}
