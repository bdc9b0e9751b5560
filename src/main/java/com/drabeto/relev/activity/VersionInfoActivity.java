/*
 * Shows the app's version name read from the package manager and offers two rows, one opening
 * TermOfServiceActivity and one opening VersionUpdateActivity. getAppVersionName is static and
 * takes any Context, so it needs no instance of this screen.
 */
package com.drabeto.relev.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabeto.relev.base.BaseActivity;
import com.drabeto.relev.view.R;

public class VersionInfoActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout service;
	private RelativeLayout update_app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.version_info_fragment);
		
		initViews();
	}


	private void initViews() {
		
		setCenterTitle(getResources().getString(R.string.tv_version_info));
		setLeftBack(R.drawable.title_back);

        TextView tv = (TextView) findViewById(R.id.version_number);
        String ver = getAppVersionName(this);
        // The version name is appended straight after the label text with no separator; if the
        // lookup failed, the label appears alone.
        tv.setText(getResources().getString(R.string.version_number) + ver);
        service = (RelativeLayout) findViewById(R.id.service);
        service.setOnClickListener(this);
        update_app = (RelativeLayout) findViewById(R.id.update_app);
        update_app.setOnClickListener(this);
	}


	@Override
	public void onBackLisenter() {
		super.onBackLisenter();
		finish();
	}
	
	/**
	 * Reads versionName for this package with no flags. An empty string comes back when the name
	 * is null or empty or when the lookup throws, so callers never get null.
	 */
	public static String getAppVersionName(Context context) {
	    String versionName = "";
	    try {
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
		super.onClick(v);
		
		// Each case opens its screen on top of this one; other ids reach the default branch and
		// nothing is done.
		switch (v.getId()) {
		case R.id.service:
		{
			Intent intent = new Intent();
			intent.setClass(VersionInfoActivity.this, TermOfServiceActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.update_app:
		{
			Intent intent = new Intent();
			intent.setClass(VersionInfoActivity.this, VersionUpdateActivity.class);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}


}
