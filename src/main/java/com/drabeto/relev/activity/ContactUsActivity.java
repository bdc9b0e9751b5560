/*
 * Static contact-us screen that loads its layout with a back arrow and title; the back arrow just
 * closes it.
 */
package com.drabeto.relev.activity;

import android.os.Bundle;

import com.drabeto.relev.base.BaseActivity;
import com.drabeto.relev.view.R;

/**
 * 联系我们界面
 */
public class ContactUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_contact_us);
		setLeftBack(R.drawable.title_back);
		setCenterTitle(getResources().getString(R.string.contact_us));
	}
	@Override
	public void onBackLisenter() {
		super.onBackLisenter();
		finish();
	}

}
