/*
 * Shows an AlertDialog whose window content is replaced by a layout with a description, an
 * optional picture, a quit button and a close button. Either button dismisses it. The window is
 * sized to 250 dp wide, wraps its content in height, and is centred.
 */
package com.drabeto.relev.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeto.relev.view.R;

public class TipsDialog {
	private Context context;
	private AlertDialog dialog;

	public TipsDialog(Context context) {
		this.context = context;
	}

	public void showDialog(String desc, int pic) {
		// Each call creates a new dialog and replaces the stored reference that dismiss() uses.
		dialog = new AlertDialog.Builder(context).create();
		// The content is replaced after show(), because AlertDialog sets up its own window content
		// when shown.
		dialog.show();
		int width = (int) (getScreenDpi(context.getResources()) * 250);

		Window window = dialog.getWindow();
		window.setContentView(R.layout.single_button_dialog_layout);
		Button buttonView = (Button) window.findViewById(R.id.quit);
		TextView descView = (TextView) window.findViewById(R.id.desc);
		descView.setText(desc);
		// A pic value of 0 or less keeps the image from the layout.
		if (pic > 0) {
			ImageView picView = (ImageView) window.findViewById(R.id.pic);
			picView.setImageResource(pic);
		}

		buttonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		View vClose = window.findViewById(R.id.close);
		vClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
	}

	public static float getScreenDpi(Resources res) {
		DisplayMetrics dm = res.getDisplayMetrics();
		return dm.densityDpi / 160f;
	}

	public void dismiss() {
		// The dialog field is only set once showDialog has run.
		dialog.dismiss();
	}
}
