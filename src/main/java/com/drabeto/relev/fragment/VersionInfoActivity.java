/*
 * Shows the installed app version and three rows: terms of service, privacy statement and an
 * update check. The update check asks the FIR SDK for the latest release and compares its numeric
 * version with the installed versionCode. If the release is newer, it stores the download URL,
 * changelog and size in the shared VanchApplication.versionInfo and then opens
 * UpdateVersionDialog; otherwise, or when the request fails, it shows a toast. Umeng page
 * statistics are started in onResume and ended in onPause.
 */
package com.drabeto.relev.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeto.relev.activity.TermOfServiceActivity;
import com.drabeto.relev.base.BaseActivity;
import com.drabeto.relev.common.UpdateVersionDialog;
import com.drabeto.relev.config.GattAttributes;
import com.drabeto.relev.model.VersionInfo;
import com.drabeto.relev.view.R;
import com.drabeto.relev.view.VanchApplication;
import com.umeng.analytics.MobclickAgent;

import im.fir.sdk.FIR;
import im.fir.sdk.VersionCheckCallback;

import org.json.JSONObject;

public class VersionInfoActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout service;
	private RelativeLayout private_layout;
	private RelativeLayout update_app;
	private ImageView dot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.version_info_fragment);
		// Points the application-wide static context at this activity each time it is created.
		VanchApplication.context = this;
		initViews();
	}
	
	private void initViews() {
		setCenterTitle("版本信息");
		setLeftBack(R.drawable.iconarrowleft);
		dot = (ImageView) findViewById(R.id.dot);
		TextView tv = (TextView) findViewById(R.id.version_number);
		String ver = getAppVersionName(this);
		// When no version name can be read, the label shows only the prefix string.
		tv.setText(getString(R.string.verion_number) + ver);

		service = (RelativeLayout) findViewById(R.id.service);
		service.setOnClickListener(this);
		private_layout = (RelativeLayout) findViewById(R.id.private_layout);
		private_layout.setOnClickListener(this);

		update_app = (RelativeLayout) findViewById(R.id.update_app);
		update_app.setOnClickListener(this);
	
	}

	@Override
	public void onBackLisenter() {
		super.onBackLisenter();
		finish();
	}
	

	/**
	 * 获取应用版本
	 */
	public static String getAppVersionName(Context context) {
		// Returns an empty string when the name is null, empty or the package lookup throws.
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
		}
		return versionName;
	}
	
	@Override
	public void onClick(View v) {
		// BaseActivity sees every click before this switch handles the three rows.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.service:// 服务条款
			Intent intent = new Intent();
			intent.setClass(this, TermOfServiceActivity.class);
			startActivity(intent);
			break;
		case R.id.private_layout:// 隐私声明
			intent = new Intent();
			intent.setClass(this, PrivateActivity.class);
			startActivity(intent);
			break;
		case R.id.update_app:// 检测更新
			FIR.checkForUpdateInFIR(GattAttributes.UPDATE_KEY, new VersionCheckCallback() {
				
				@Override
				public void onSuccess(String versionJson) {
					try {
						JSONObject jsonObject = new JSONObject(versionJson);
						// The "version" field must parse as an integer; otherwise the exception is
						// caught below and neither a dialog nor a toast appears.
						int version = Integer.parseInt(jsonObject.get("version").toString());
						PackageManager pm = getPackageManager();
						PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
						int versioncode = pi.versionCode;
						// Only a strictly greater version triggers the dialog; an equal one shows
						// the up-to-date toast.
						if (version > versioncode) {
							VanchApplication.versionInfo = new VersionInfo();
							String downLoadUrl = jsonObject.getString("installUrl");
							String changelog = jsonObject.getString("changelog");
							// The size comes from the nested "binary" object's "fsize" field; if
							// any of these fields is missing, the versionInfo object is left
							// partly filled.
							String size = jsonObject.getJSONObject("binary").getString("fsize");
							VanchApplication.versionInfo.setSize(size);
							VanchApplication.versionInfo.setUpdateLog(changelog);
							VanchApplication.versionInfo.setUrl(downLoadUrl);
							// 更新
							UpdateVersionDialog dialog = new UpdateVersionDialog(VersionInfoActivity.this);
							dialog.show();
						} else {
							Toast.makeText(VersionInfoActivity.this, "当前已经是最新版本！", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// JSON and package lookup failures are only printed, so the user sees
						// nothing.
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFail(Exception exception) {
					// Every SDK failure is reported to the user as a network problem.
					Toast.makeText(VersionInfoActivity.this, "请检查您的网络！",Toast.LENGTH_SHORT).show();
				}
			});
			
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
