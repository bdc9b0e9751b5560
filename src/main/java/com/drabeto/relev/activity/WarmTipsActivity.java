/*
 * Shows a fixed tips page with an image, a title and three lines of text, plus two choices: yes
 * opens SuggestActivity and no opens CrowdActivity. The back key instead closes the shared
 * Bluetooth GATT connection if one exists, finishes all activities through ActivityCollector and
 * ends the process.
 */
package com.drabeto.relev.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeto.relev.base.BaseActivity;
import com.drabeto.relev.base.VanchApplication;
import com.drabeto.relev.common.ActivityCollector;
import com.drabeto.relev.view.R;

public class WarmTipsActivity extends BaseActivity {
	private ImageView img_tips;
	private TextView tips_title, tips_content_1,tips_content_2,tips_content_3,tv_yes,tv_no;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_warm_tips);
		setCenterTitle(getResources().getString(R.string.warm_tips));
		initView();

	}

	private void initView() {
		img_tips = (ImageView) findViewById(R.id.tips_img);
		tips_title = (TextView) findViewById(R.id.tips_title);
		tips_content_1 = (TextView) findViewById(R.id.tips_content_1);
		tips_content_2 = (TextView) findViewById(R.id.tips_content_2);
		tips_content_3 = (TextView) findViewById(R.id.tips_content_3);
		tv_yes=(TextView)findViewById(R.id.tv_yes);
		tv_no=(TextView)findViewById(R.id.tv_no);
		
		// Image and texts are fixed resources here, not taken from the starting intent.
		img_tips.setBackgroundResource(R.drawable.lead_1);
		tips_title.setText(getString(R.string.tv_tips_title_1));
		tips_content_1.setText(getString(R.string.tv_tips_content_1));
		tips_content_2.setText(getString(R.string.tv_tips_content_2));
		tips_content_3.setText(getString(R.string.tv_tips_content_3));
		setClickListeners();
	}
	private void setClickListeners(){
		tv_yes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(getApplicationContext(), SuggestActivity.class);
				startActivity(intent);
			}
		});
		tv_no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(getApplicationContext(), CrowdActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press counts, not repeats from a held key; the GATT is closed before
		// System.exit, and returning true keeps super.onKeyDown from running.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if(VanchApplication.mCurBluetoothGatt != null){
				VanchApplication.mCurBluetoothGatt.close();
			}
			ActivityCollector.finishAll();
			System.exit(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
