/*
 * Drives the manual connection path with the default Bluetooth adapter enabled: WelcomeActivity,
 * then ScanGuideActivity's hand-connection button, then DeviceScanActivity, whose scan hears
 * devices pushed to every registered LE scan callback. One test checks which advertised devices
 * the list keeps, that tapping RelevDevice's row ends on ConnectSuccessActivity with the address
 * and a connected flag saved in the "device" preferences, and that no NetConnDialog follows within
 * 15 seconds. The other taps a device that never answers and pins the failure dialog to exactly 15
 * seconds of main-looper time, with no screen started.
 */
package com.drabeto.relev.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.drabeto.relev.AppTestCase;
import com.drabeto.relev.common.NetConnDialog;
import com.drabeto.relev.stubs.RelevDevice;
import com.drabeto.relev.view.R;
import com.drabeto.relev.view.ScanGuideActivity;
import com.drabeto.relev.view.WelcomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ConnectByHandTest extends AppTestCase {

	/**
	 * Each next call asserts which activity the previous tap started before building it, so a
	 * wrong route fails at the step that took it.
	 */
	private DeviceScanActivity openScan() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		welcome.findViewById(R.id.btn_conn_device).performClick();
		ScanGuideActivity guide = next(welcome, ScanGuideActivity.class);
		guide.findViewById(R.id.hand_movement_conn).performClick();
		return next(guide, DeviceScanActivity.class);
	}

	/** Another device in range, heard by the running scans. */
	private static void advertise(String address, String name) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		// Every callback the shadow adapter holds gets the device, so any scan running at that
		// moment hears it; RSSI -70 and an empty scan record are the same for all calls.
		for (BluetoothAdapter.LeScanCallback c : shadowOf(adapter).getLeScanCallbacks()) {
			c.onLeScan(device, -70, new byte[0]);
		}
	}

	@Test
	public void connectByHand() {
		RelevDevice device = new RelevDevice();
		DeviceScanActivity scan = openScan();
		device.advertise();
		advertise("AA:BB:CC:DD:EE:02", "RELEV");
		advertise("AA:BB:CC:DD:EE:03", "Phone");
		ListView list = scan.findViewById(R.id.device_list);
		// RelevDevice sits at row 0 and the device named "RELEV" at row 1, while the device named
		// "Phone" is absent (index -1) even though it was heard the same way.
		assertEquals(0, shadowOf(list).findIndexOfItemContainingText(RelevDevice.ADDRESS));
		assertEquals(1, shadowOf(list).findIndexOfItemContainingText("AA:BB:CC:DD:EE:02"));
		assertEquals(-1, shadowOf(list).findIndexOfItemContainingText("AA:BB:CC:DD:EE:03"));
		shadowOf(list).performItemClick(0);
		// The connection finishes on other threads, so the looper is run until the scan screen has
		// started its next activity.
		until(() -> shadowOf(scan).peekNextStartedActivity() != null);
		ConnectSuccessActivity success = next(scan, ConnectSuccessActivity.class);
		// Runs the success screen's onPause as leaving it would, before its intent and the saved
		// state are checked.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(success);
		assertEquals("ScanGuideActivity", success.getIntent().getStringExtra("activity"));
		SharedPreferences prefs = app.getSharedPreferences("device", Context.MODE_PRIVATE);
		assertEquals(RelevDevice.ADDRESS, prefs.getString("dev_address", null));
		assertTrue(prefs.getBoolean("connected", false));
		// Runs 15 seconds of main-looper time, the delay after which the failure dialog appears in
		// the other test, so a connected device is shown not to trigger it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertFalse(ShadowDialog.getLatestDialog() instanceof NetConnDialog);
	}

	@Test
	public void silentDeviceFailsAfter15Seconds() {
		DeviceScanActivity scan = openScan();
		advertise("AA:BB:CC:DD:EE:02", "RELEV");
		shadowOf((ListView) scan.findViewById(R.id.device_list)).performItemClick(0);
		// 14900 ms and then 100 ms more bracket the timeout: no dialog at 14.9 seconds, a showing
		// NetConnDialog at 15.0 seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(14900));
		assertFalse(ShadowDialog.getLatestDialog() instanceof NetConnDialog);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		NetConnDialog dialog = (NetConnDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.connection_failed),
				((TextView) dialog.findViewById(R.id.et_debug_pwd)).getText().toString());
		// The failed attempt starts no activity from the scan screen.
		assertNull(shadowOf(scan).getNextStartedActivity());
	}
}
