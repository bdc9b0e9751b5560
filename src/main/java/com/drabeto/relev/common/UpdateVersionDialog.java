/*
 * Update prompt that shows the update log from VanchApplication.versionInfo in the custom_dialog
 * layout. One button opens the URL from versionInfo through an ACTION_VIEW intent and dismisses;
 * the other only dismisses. versionInfo must be set before the first show(), because onCreate
 * reads it then.
 */
package com.drabeto.relev.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.TextView;

import com.drabeto.relev.base.VanchApplication;
import com.drabeto.relev.view.R;

public class UpdateVersionDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private TextView tv_manual_connection;
	private TextView tv_talkabout_later;
	private TextView tv_content;

	public UpdateVersionDialog(Context context) {
		super(context, R.style.Theme_Light_FullScreenDialogAct);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_dialog);
		initView();
	}

	private void initView() {
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_content.setText(VanchApplication.versionInfo.getUpdateLog());

		// The button labels are not set here, so they show whatever text the custom_dialog layout
		// defines.
		tv_manual_connection = (TextView) findViewById(R.id.tv_manual_connection);
		tv_talkabout_later = (TextView) findViewById(R.id.tv_talkabout_later);

		tv_manual_connection.setOnClickListener(this);
		tv_talkabout_later.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void show() {
		super.show();
		// 250 units at the device density: 160 dpi gives 1.0 and so 250 px.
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
			// The system hands the parsed URL to an app that handles ACTION_VIEW for it. If no
			// such app exists, startActivity throws ActivityNotFoundException.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(VanchApplication.versionInfo.getUrl()));
			context.startActivity(intent);
			dismiss();
			break;
		case R.id.tv_talkabout_later:
			// tv_talkabout_later closes the prompt without opening anything.
			dismiss();
			break;

		default:
			break;
		}
	}

}
