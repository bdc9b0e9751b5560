/*
 * Dialog with a full-screen theme that shows the connecting_dialog layout and, once shown, shrinks
 * its window to a fixed width scaled by screen density, centred on screen.
 */
package com.drabeto.relev.common;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;

import com.drabeto.relev.view.R;

public class ConnectingDialog extends Dialog {

	private Context context;

	public ConnectingDialog(Context context) {
		super(context, R.style.Theme_Light_FullScreenDialogAct);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connecting_dialog);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void show() {
		// super.show() runs onCreate on first display, so the window is sized only after its
		// content exists.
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
		// Scales against the 160 dpi baseline: 480 dpi gives 3.0, so show() sets 250 * 3.0 = 750
		// px.
		return res.getDisplayMetrics().densityDpi / 160f;
	}

}
