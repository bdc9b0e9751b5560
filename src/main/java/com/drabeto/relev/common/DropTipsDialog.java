/*
 * Wraps an AlertDialog built on demand instead of subclassing Dialog. showDialog() creates and
 * shows it, swaps in the drop_dialog layout and sizes it; after that, setContent() and isShowing()
 * can be used.
 */
package com.drabeto.relev.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.drabeto.relev.view.R;

public class DropTipsDialog {

	private Context context;

	private TextView tv_connect;
	private AlertDialog dialog;

	public DropTipsDialog(Context context) {
		this.context = context;
	}

	/**
	 * Each call builds a new AlertDialog and replaces the reference kept in dialog.
	 */
	public void showDialog() {
		dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		int windowWidth = (int) (250 * getScreenDpi(context.getResources()));
		Window window = dialog.getWindow();
		// 注意：要在dialog.show()的后面。
		window.setContentView(R.layout.drop_dialog);
		tv_connect = (TextView) window.findViewById(R.id.tv_connect);
		window.setLayout(windowWidth, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
	}

	/**
	 * Like isShowing(), this needs showDialog() first, because tv_connect and dialog stay null
	 * until then.
	 */
	public void setContent(String content) {
		tv_connect.setText(content);
	}

	public static float getScreenDpi(Resources res) {
		return res.getDisplayMetrics().densityDpi / 160f;
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}
}
