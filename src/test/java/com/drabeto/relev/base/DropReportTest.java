/*
 * Starts a plan on the device directly through VanchApplication, with no treatment screen, then
 * opens the app from WelcomeActivity. It checks that an electrode drop reported while only the
 * main screen is up opens TreatmentProcessActivity in its drop mode, with the first treatment's
 * name and the drop dialog. The index, hash and plan position must be set before
 * STATUD_SET_INDEX_INFO is written, and the start is written only after nCurStatus returns to 0.
 */
package com.drabeto.relev.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.drabeto.relev.AppTestCase;
import com.drabeto.relev.activity.MainActivity2;
import com.drabeto.relev.activity.TreatmentProcessActivity;
import com.drabeto.relev.config.GattAttributes;
import com.drabeto.relev.stubs.RelevDevice;
import com.drabeto.relev.view.R;
import com.drabeto.relev.view.WelcomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class DropReportTest extends AppTestCase {

	@Test
	public void dropReportOutsideTreatmentScreen() {
		RelevDevice device = connectedDevice();
		// as the treatment screen does: download the first plan, then start it
		VanchApplication.index = GattAttributes.indexs[0];
		VanchApplication.hashValue = GattAttributes.treatmentHashValue[0];
		VanchApplication.plan_index = GattAttributes.positions[0];
		// The start is not written until nCurStatus is back at 0, which here marks the plan
		// download as done.
		VanchApplication.write(GattAttributes.STATUD_SET_INDEX_INFO);
		until(() -> VanchApplication.nCurStatus == 0);
		VanchApplication.write(GattAttributes.STATUS_START);
		until(() -> device.state() == 1);

		// Marking the first run as done lets WelcomeActivity go to MainActivity2 after the 1500 ms
		// idled below.
		app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		MainActivity2 main = next(welcome, MainActivity2.class);
		// The current-run banner shows once the main screen has learned that the device is
		// running.
		until(() -> main.findViewById(R.id.layout_cur_run).getVisibility() == View.VISIBLE);

		device.dropElectrode();
		until(() -> shadowOf(main).peekNextStartedActivity() != null);
		TreatmentProcessActivity treat = next(main, TreatmentProcessActivity.class);
		// The started screen gets mode −2 and isDrop true. It takes its title from entry 0 of
		// treatmentName, matching the plan started above.
		assertEquals(-2, treat.getIntent().getIntExtra("mode", -1));
		assertTrue(treat.getIntent().getBooleanExtra("isDrop", false));
		assertEquals(app.getResources().getStringArray(R.array.treatmentName)[0],
				((TextView) treat.findViewById(R.id.tv_title_banner_center)).getText().toString());
		Dialog drop = ShadowDialog.getLatestDialog();
		assertTrue(drop.isShowing());
		assertEquals(app.getString(R.string.drop), ((TextView) drop.findViewById(R.id.tv_connect)).getText().toString());
		// The end button becomes usable on this screen even though it was opened from the drop
		// report.
		until(() -> treat.findViewById(R.id.control_end).isEnabled());
	}
}
