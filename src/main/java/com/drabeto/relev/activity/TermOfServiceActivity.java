/*
 * Shows the terms-of-service layout under a title bar with a back icon and centred title; the
 * title-bar back control runs the base handling and then closes the screen.
 */
package com.drabeto.relev.activity;

import android.os.Bundle;

import com.drabeto.relev.base.BaseActivity;
import com.drabeto.relev.view.R;

/**
 * 服务条款界面
 */
public class TermOfServiceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_term_of_service);
		setLeftBack(R.drawable.title_back);
		setCenterTitle("服务条款");
	}

	@Override
	public void onBackLisenter() {
		super.onBackLisenter();
		finish();
	}

}
