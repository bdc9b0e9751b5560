/*
 * Lets subclasses supply a dialog's content view and size: onCreateView drops the window title
 * before returning the subclass layout, and onStart applies the subclass's width and height to the
 * dialog window.
 */
package com.drabeto.relev.common;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 对话框基类：子类提供内容布局和对话框宽高
 */
public abstract class BaseDialogFragment extends DialogFragment {

	protected abstract int[] getDialogSize();

	protected abstract View getLayoutView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		return getLayoutView(inflater, container, savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Element 0 is taken as the width and element 1 as the height.
		int[] size = getDialogSize();
		getDialog().getWindow().setLayout(size[0], size[1]);
	}
}
