/*
 * Fills the shared warm-tips layout with this screen's image, title and three lines of text, and
 * wires its OK row to open PartActivity. The other button area in that layout is hidden, so the OK
 * row is the only button shown.
 */
package com.drabeto.relev.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabeto.relev.base.BaseActivity;
import com.drabeto.relev.view.R;

public class SuggestActivity extends BaseActivity {
	private ImageView img_tips;
	private TextView tips_title;
	private TextView tips_content_1;
	private TextView tips_content_2;
	private TextView tips_content_3;
	private RelativeLayout ok_layout;
	private LinearLayout tips_ok_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_warm_tips);

		setCenterTitle(getResources().getString(R.string.warm_tips));
		setLeftBack(R.drawable.title_back);
		initView();
	}

	private void initView() {
		img_tips = (ImageView) findViewById(R.id.tips_img);
		tips_title = (TextView) findViewById(R.id.tips_title);
		tips_content_1 = (TextView) findViewById(R.id.tips_content_1);
		tips_content_2 = (TextView) findViewById(R.id.tips_content_2);
		tips_content_3 = (TextView) findViewById(R.id.tips_content_3);
		ok_layout = (RelativeLayout) findViewById(R.id.ok_layout);
		tips_ok_layout = (LinearLayout) findViewById(R.id.tips_ok_layout);
		// The layout carries two button areas; this screen uses ok_layout only.
		ok_layout.setVisibility(View.VISIBLE);
		tips_ok_layout.setVisibility(View.GONE);

		// Image and texts come from fixed resources; TouchActivity fills the same views with other
		// content.
		img_tips.setBackgroundResource(R.drawable.lead_5);
		tips_title.setText(getString(R.string.tv_tips_title_2));
		tips_content_1.setText(getString(R.string.tv_tips_content_4));
		tips_content_2.setText(getString(R.string.tv_tips_content_5));
		tips_content_3.setText(getString(R.string.tv_tips_content_6));

		
		ok_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This screen does not finish itself here, so it stays in the back stack under
				// PartActivity.
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), PartActivity.class);
				startActivity(intent);
			}
		});

	}
	@Override
	public void onBackLisenter() {
		// After the base back handling, the screen closes itself.
		super.onBackLisenter();
		finish();
	}

}
