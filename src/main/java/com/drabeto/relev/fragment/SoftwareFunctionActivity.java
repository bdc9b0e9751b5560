/*
 * Binds two switches to the settings object inherited from BaseActivity: message tone to the voice
 * flag and vibrate notice to the vibrator flag. initView loads each switch from settings before
 * attaching listeners, and every toggle after that writes straight back through onCheckedChanged.
 */
package com.drabeto.relev.fragment;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.drabeto.relev.base.BaseActivity;
import com.drabeto.relev.common.UISwitchButton;
import com.drabeto.relev.view.R;
import com.drabeto.relev.view.VanchApplication;
import com.umeng.analytics.MobclickAgent;

public class SoftwareFunctionActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	private UISwitchButton switchButton;
	private UISwitchButton switch_vibrate_notice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.software_function_fragment);
		VanchApplication.context = this;
		
		setCenterTitle("软件功能");
		setLeftBack(R.drawable.iconarrowleft);
		initView();
	}
	
	private void initView() {
		switchButton = (UISwitchButton) findViewById(R.id.switch_message_tone);
		switchButton.setChecked(settings.isEnableVoice());
		
		switch_vibrate_notice = (UISwitchButton) findViewById(R.id.switch_vibrate_notice);
		switch_vibrate_notice.setChecked(settings.isEnableVirbrator());
		
		// Listeners are attached only after setChecked, so loading the stored values does not call
		// back into settings.
		switchButton.setOnCheckedChangeListener(this);
		switch_vibrate_notice.setOnCheckedChangeListener(this);
	}

	@Override
	public void onBackLisenter() {
		super.onBackLisenter();
		finish();
	}
	

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// One listener handles both switches and chooses the setting by the view id; other ids are
		// ignored.
		switch (buttonView.getId()) {
		case R.id.switch_message_tone:
			settings.setEnableVoice(isChecked);
			break;
		case R.id.switch_vibrate_notice:
			settings.setEnableVibrator(isChecked);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);// 友盟统计
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);// 友盟统计
	}

}
