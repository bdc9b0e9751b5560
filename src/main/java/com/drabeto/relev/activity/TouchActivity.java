/*
 * Shows the touch tip in the shared warm-tips layout with two text lines, and its OK row ends the
 * first-run flow. Pressing OK saves isFirstIn as false in the private first_pref preferences and
 * opens MainActivity2. It then asks ActivityCollector to finish the activities it has recorded.
 */
package com.drabeto.relev.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabeto.relev.base.BaseActivity;
import com.drabeto.relev.common.ActivityCollector;
import com.drabeto.relev.view.R;

public class TouchActivity extends BaseActivity implements View.OnClickListener {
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
		// This tip has only two text lines, so the third is removed from the layout rather than
		// left blank.
		tips_content_3.setVisibility(View.GONE);
		ok_layout = (RelativeLayout) findViewById(R.id.ok_layout);
		tips_ok_layout = (LinearLayout) findViewById(R.id.tips_ok_layout);
		ok_layout.setVisibility(View.VISIBLE);
		tips_ok_layout.setVisibility(View.GONE);

		img_tips.setBackgroundResource(R.drawable.lead_4);
		tips_title.setText(getString(R.string.tv_tips_title_touch));
		tips_content_1.setText(getString(R.string.tv_tips_content_touch_1));
		tips_content_2.setText(getString(R.string.tv_tips_content_touch_2));

		ok_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取SharedPreferences对象
				Context ctx = TouchActivity.this;
				SharedPreferences sp = ctx.getSharedPreferences("first_pref",
						Context.MODE_PRIVATE);
				// 存入数据
				SharedPreferences.Editor editor = sp.edit();
				// The same file name and key must be used wherever the first-run flag is read, or
				// this write has no effect.
				editor.putBoolean("isFirstIn", false);
				// commit writes synchronously before the screen changes, so the flag is stored
				// even though this activity is about to be finished.
				editor.commit();
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), MainActivity2.class);
				// MainActivity2 is started before finishAll, so the app still has a screen once
				// the recorded activities close.
				startActivity(intent);
				// 关闭所有已记录的Activity
				ActivityCollector.finishAll();
			}
		});

	}

	@Override
	public void onBackLisenter() {
		super.onBackLisenter();
		finish();
	}

}
