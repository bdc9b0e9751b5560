package com.drabeto.relev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.TextView;

import com.drabeto.relev.activity.MainActivity2;
import com.drabeto.relev.base.VanchApplication;
import com.drabeto.relev.config.ConnectState;
import com.drabeto.relev.model.CurTreatment;
import com.drabeto.relev.stubs.BackendServer;
import com.drabeto.relev.stubs.RelevDevice;
import com.drabeto.relev.utils.AppUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the tests share: the backend stand-in running, the app's static Bluetooth state as at a
 * fresh start, waiting for replies that come from other threads, and following started activities.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected Application app;

	@Before
	public void freshStart() throws Exception {
		BackendServer.start();
		app = RuntimeEnvironment.getApplication();
		VanchApplication.connectStatus = ConnectState.STATE_DISCONNECT;
		VanchApplication.mCurBluetoothGatt = null;
		VanchApplication.mCharacteristic = null;
		VanchApplication.isTreatProcess = false;
		VanchApplication.nCurStatus = 0;
		VanchApplication.otaNum = 1;
		CurTreatment.destroyCurTreatment(CurTreatment.CUR_TREAT_TYPE);
		CurTreatment.destroyCurTreatment(CurTreatment.CUR_CLICK_TREAT_TYPE);
		// The app's BLE thread sets the static handler once it runs; until then scans and writes
		// would go to the handler of the app an earlier test started.
		Field handler = app.getClass().getDeclaredField("mBLEHanlder");
		Field thread = app.getClass().getDeclaredField("mBLEThread");
		handler.setAccessible(true);
		thread.setAccessible(true);
		for (long end = System.currentTimeMillis() + 15000; handler.get(null) == null
				|| ((Handler) handler.get(null)).getLooper().getThread() != thread.get(app); Thread.sleep(5)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}

	/** Runs the main looper until cond holds: HTTP and BLE replies arrive from other threads. */
	protected static void until(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			RelevDevice.settle();
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The loopers of the app's BLE threads: every live one but the main looper. */
	protected static List<Looper> bleLoopers() {
		List<Looper> loopers = new ArrayList<>();
		for (Looper l : ShadowLooper.getAllLoopers()) {
			if (l != Looper.getMainLooper() && l.getThread().isAlive()) loopers.add(l);
		}
		return loopers;
	}

	/** The device stand-in, saved as the app's device and connected through a scan, as the app does. */
	protected RelevDevice connectedDevice() {
		RelevDevice device = new RelevDevice();
		AppUtils.putSharedPreferences(app, RelevDevice.ADDRESS);
		VanchApplication.scanLeDevice(true);
		device.advertise();
		until(() -> VanchApplication.connectStatus == ConnectState.STATE_CONNECTED);
		RelevDevice.settle();
		return device;
	}

	/** MainActivity2 opened, with its tab index touched as a user does. */
	protected static MainActivity2 openTab(int index) {
		MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(index).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Asserts that from started cls next, and starts it as Android would. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
