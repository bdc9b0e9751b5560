/*
 * Opens the "mine" tab and taps each of its rows in turn, checking which screen each row starts.
 * The one shared field main is set first, because row() clicks on it and follows to the screen
 * that click started.
 */
package com.drabeto.relev.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import com.drabeto.relev.AppTestCase;
import com.drabeto.relev.activity.ContactUsActivity;
import com.drabeto.relev.activity.DeviceExplainActivity;
import com.drabeto.relev.activity.DeviceScanActivity;
import com.drabeto.relev.activity.HelpFeedBackActivity;
import com.drabeto.relev.activity.LoginActivity;
import com.drabeto.relev.activity.MainActivity2;
import com.drabeto.relev.activity.PersonInfoActivity;
import com.drabeto.relev.activity.VersionInfoActivity;
import com.drabeto.relev.view.R;

import org.junit.Test;

public class MineTabTest extends AppTestCase {

	private MainActivity2 main;

	private <T extends Activity> T row(int id, Class<T> cls) {
		main.findViewById(id).performClick();
		return next(main, cls);
	}

	@Test
	public void mineTab() {
		main = openTab(2);
		// The device row tells DeviceScanActivity where it came from through the "activity" extra,
		// set to MyFragment.
		assertEquals("MyFragment", row(R.id.tv_my_device, DeviceScanActivity.class).getIntent().getStringExtra("activity"));
		// The person-info row leads to LoginActivity until isLogin is true in userinfo, and to
		// PersonInfoActivity after.
		row(R.id.tv_person_info, LoginActivity.class);
		app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putBoolean("isLogin", true).commit();
		row(R.id.tv_person_info, PersonInfoActivity.class);
		row(R.id.tv_device_explain, DeviceExplainActivity.class);
		row(R.id.tv_help_feedback, HelpFeedBackActivity.class);
		row(R.id.tv_version_info, VersionInfoActivity.class);
		row(R.id.tv_contact_us, ContactUsActivity.class);
	}
}
