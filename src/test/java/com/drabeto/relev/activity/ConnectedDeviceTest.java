/*
 * Connects RelevDevice through connectedDevice, then marks the first run done in "first_pref" so
 * WelcomeActivity starts MainActivity2 after 1.5 seconds of looper time, and opens the device row
 * from the third tab. ConnectSuccessActivity must show the device name, the address in full-width
 * brackets and the battery level, and its disconnect row must finish the screen, start
 * DeviceScanActivity with "MyFragment" as its "activity" extra, and bring the app's status back to
 * STATE_DISCONNECT.
 */
package com.drabeto.relev.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;

import androidx.test.platform.app.InstrumentationRegistry;

import com.drabeto.relev.AppTestCase;
import com.drabeto.relev.base.VanchApplication;
import com.drabeto.relev.config.ConnectState;
import com.drabeto.relev.stubs.RelevDevice;
import com.drabeto.relev.view.R;
import com.drabeto.relev.view.WelcomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ConnectedDeviceTest extends AppTestCase {

	@Test
	public void connectedDeviceScreen() {
		connectedDevice();
		app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		MainActivity2 main = next(welcome, MainActivity2.class);
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.tv_my_device).performClick();
		ConnectSuccessActivity success = next(main, ConnectSuccessActivity.class);
		assertEquals(RelevDevice.NAME, text(success, R.id.device_name_connected));
		assertEquals("（" + RelevDevice.ADDRESS + "）", text(success, R.id.tv_mac_address));
		// Waited for rather than asserted at once; the expected text is the power label followed
		// by RelevDevice.BATTERY and a percent sign.
		until(() -> text(success, R.id.tv_signal_connected).equals(app.getString(R.string.power) + RelevDevice.BATTERY + "%"));
		assertEquals(app.getString(R.string.disconnect_text), text(success, R.id.tv_finish_or_disconnect));
		success.findViewById(R.id.finish_layout).performClick();
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(success);
		assertTrue(success.isFinishing());
		assertEquals("MyFragment", next(success, DeviceScanActivity.class).getIntent().getStringExtra("activity"));
		// Disconnecting completes on other threads, so the shared status is polled until it
		// returns to STATE_DISCONNECT.
		until(() -> VanchApplication.connectStatus == ConnectState.STATE_DISCONNECT);
	}
}
