/*
 * Tips screen that fills a fixed layout with an image, a title and three lines of crowd-related
 * text, then offers a yes/no choice. Yes opens SuggestActivity and no opens PartActivity. Neither
 * button finishes this screen, so coming back from either page lands here again.
 */
package com.drabeto.relev.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeto.relev.base.BaseActivity;
import com.drabeto.relev.view.R;

public class CrowdActivity extends BaseActivity {
	private ImageView img_tips;
	private TextView tips_title, tips_content_1,tips_content_2,tips_content_3,tv_yes,tv_no;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_crowd);
		setCenterTitle(getResources().getString(R.string.warm_tips));
		setLeftBack(R.drawable.title_back);
		initView();
	}
	
	/**
	 * Every view is looked up before the text, the image and the listeners are set, because all of
	 * them use these fields.
	 */
	private void initView() {
		img_tips = (ImageView) findViewById(R.id.tips_img);
		tips_title = (TextView) findViewById(R.id.tips_title);
		tips_content_1 = (TextView) findViewById(R.id.tips_content_1);
		tips_content_2=(TextView) findViewById(R.id.tips_content_2);
		tips_content_3=(TextView) findViewById(R.id.tips_content_3);
		tv_yes=(TextView) findViewById(R.id.tv_yes);
		tv_no=(TextView) findViewById(R.id.tv_no);
		// The illustration is set as the view's background rather than its image content.
		img_tips.setBackgroundResource(R.drawable.lead_2);
		tips_title.setText(getString(R.string.tv_tips_title_crowd));
		tips_content_1.setText(getString(R.string.tv_tips_content_crowd_1));
		tips_content_2.setText(getString(R.string.tv_tips_content_crowd_2));
		tips_content_3.setText(getString(R.string.tv_tips_content_crowd_3));
		setClickListeners();
	}
	
	@Override
	public void onBackLisenter() {
		super.onBackLisenter();
		finish();
	}
	
	private void setClickListeners() {
		// Both listeners start their target with the application context and leave this activity
		// running underneath.
		tv_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),SuggestActivity.class);
				startActivity(intent);
			}
		});
		tv_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), PartActivity.class);
				startActivity(intent);
			}
		});
	}
}
