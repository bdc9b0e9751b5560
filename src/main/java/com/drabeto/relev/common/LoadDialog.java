/*
 * A loading dialog with a full-screen theme and a fixed layout; setLoadContent changes its message
 * text, which the constructor looked up once.
 */
package com.drabeto.relev.common;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.drabeto.relev.view.R;

/**
 * 加载中对话框
 */
public class LoadDialog extends Dialog {

	private TextView tv_load_content;

	public LoadDialog(Context context) {
		super(context, R.style.Theme_Light_FullScreenDialogAct);
		setContentView(R.layout.load_dialog);
		tv_load_content = (TextView) findViewById(R.id.tv_load_content);
	}

	public void setLoadContent(String content) {
		tv_load_content.setText(content);
	}
}
