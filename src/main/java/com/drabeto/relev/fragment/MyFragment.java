/*
 * Wires six entries of the "my" page to one click handler. Most entries build an explicit Intent
 * and share the single startActivity at the end. The device and contact entries hand off to
 * ActivityJump and return early, and the personal-info entry picks the login screen or the profile
 * screen from a stored login flag.
 */
package com.drabeto.relev.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drabeto.relev.activity.DeviceExplainActivity;
import com.drabeto.relev.activity.HelpFeedBackActivity;
import com.drabeto.relev.activity.LoginActivity;
import com.drabeto.relev.activity.PersonInfoActivity;
import com.drabeto.relev.activity.VersionInfoActivity;
import com.drabeto.relev.common.ActivityJump;
import com.drabeto.relev.view.R;

/**
 * “我的”界面：我的设备、个人资料、设备说明、帮助与反馈、版本信息、联系我们
 */
public class MyFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my, container, false);
		view.findViewById(R.id.tv_my_device).setOnClickListener(this);
		view.findViewById(R.id.tv_person_info).setOnClickListener(this);
		view.findViewById(R.id.tv_device_explain).setOnClickListener(this);
		view.findViewById(R.id.tv_help_feedback).setOnClickListener(this);
		view.findViewById(R.id.tv_version_info).setOnClickListener(this);
		view.findViewById(R.id.tv_contact_us).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tv_my_device:
			// Returns rather than breaks, because the shared startActivity below would otherwise
			// start the empty Intent.
			ActivityJump.jumpToDeviceScanActivity(getActivity());
			return;
		case R.id.tv_person_info:
			// 未登录先进入登录界面
			boolean isLogin = getActivity().getSharedPreferences("userinfo",
					Context.MODE_PRIVATE).getBoolean("isLogin", false);
			// The flag is the boolean isLogin in the private userinfo preferences, read as false
			// when absent, so a first run goes to LoginActivity.
			intent.setClass(getActivity(), isLogin ? PersonInfoActivity.class : LoginActivity.class);
			break;
		case R.id.tv_device_explain:
			intent.setClass(getActivity(), DeviceExplainActivity.class);
			break;
		case R.id.tv_help_feedback:
			intent.setClass(getActivity(), HelpFeedBackActivity.class);
			break;
		case R.id.tv_version_info:
			intent.setClass(getActivity(), VersionInfoActivity.class);
			break;
		case R.id.tv_contact_us:
			ActivityJump.jumpToContactUsActivity(getActivity());
			return;
		// Unknown ids return here, so no Intent without a target is started.
		default:
			return;
		}
		startActivity(intent);
	}
}
