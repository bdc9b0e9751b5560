/*
 * Shows the privacy statement layout with a title and back arrow; the back control runs the base
 * handling and then closes the screen.
 */
package com.drabeto.relev.fragment;

import android.os.Bundle;

import com.drabeto.relev.base.BaseActivity;
import com.drabeto.relev.view.R;

/**
 * 隐私声明界面
 */
public class PrivateActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_private);
		setCenterTitle("隐私声明");
		setLeftBack(R.drawable.iconarrowleft);
	}

	@Override
	public void onBackLisenter() {
		super.onBackLisenter();
		finish();
	}

}
