/*
 * Checks the scan guide reached from the welcome screen. Opening it first asks to enable
 * Bluetooth. Its two options, QR scan and scan by hand, both pass "ScanGuideActivity" in the
 * "activity" extra.
 */
package com.drabeto.relev.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.drabeto.relev.AppTestCase;
import com.drabeto.relev.activity.DeviceScanActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScanGuideTest extends AppTestCase {

	@Test
	public void scanGuideOffersQrScanAndScanByHand() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		welcome.findViewById(R.id.btn_conn_device).performClick();
		ScanGuideActivity guide = next(welcome, ScanGuideActivity.class);
		// Taking the Bluetooth request off the queue here lets next() find the capture screen that
		// the tap starts.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(guide).getNextStartedActivity().getAction());
		guide.findViewById(R.id.tv_scan).performClick();
		assertEquals("ScanGuideActivity", next(guide, CaptureActivity.class).getIntent().getStringExtra("activity"));
		guide.findViewById(R.id.hand_movement_conn).performClick();
		assertEquals("ScanGuideActivity", next(guide, DeviceScanActivity.class).getIntent().getStringExtra("activity"));
	}
}
