/*
 * Follows the current-run banner on the main screen through a connect with the Bluetooth enable
 * request, a plan started and left running, and a disconnect and reconnect. It also shows where
 * list rows lead while a plan runs. It reuses ModeChoiceTest's tap and choose, and pauses the main
 * controller whenever another screen is put in front.
 */
package com.drabeto.relev.fragment;

import static com.drabeto.relev.activity.ModeChoiceTest.choose;
import static com.drabeto.relev.activity.ModeChoiceTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.drabeto.relev.AppTestCase;
import com.drabeto.relev.activity.DialogActivity;
import com.drabeto.relev.activity.MainActivity2;
import com.drabeto.relev.activity.TreatmentProcessActivity;
import com.drabeto.relev.base.VanchApplication;
import com.drabeto.relev.config.ConnectState;
import com.drabeto.relev.stubs.RelevDevice;
import com.drabeto.relev.utils.AppUtils;
import com.drabeto.relev.view.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TreatmentListTest extends AppTestCase {

	@Test
	public void treatmentList() {
		// Storing the device address lets MainActivity2 reconnect to it by itself once the adapter
		// is on.
		AppUtils.putSharedPreferences(app, RelevDevice.ADDRESS);
		ActivityController<MainActivity2> controller = Robolectric.buildActivity(MainActivity2.class).setup();
		MainActivity2 main = controller.get();
		// The adapter starts off, so the first started intent is the enable request. Answering it
		// with RESULT_OK lets the connection go ahead.
		Intent enable = shadowOf(main).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
		RelevDevice device = new RelevDevice();
		shadowOf(main).receiveResult(enable, Activity.RESULT_OK, null);
		device.advertise();
		until(() -> VanchApplication.connectStatus == ConnectState.STATE_CONNECTED);
		RelevDevice.settle();
		View banner = main.findViewById(R.id.layout_cur_run);
		assertEquals(View.GONE, banner.getVisibility());
		// Row 0 is the shoulder row, and the banner stays hidden while nothing runs.
		assertEquals(0, shadowOf((ListView) main.findViewById(R.id.treat_list)).findIndexOfItemContainingText("肩部"));
		controller.pause();
		TreatmentProcessActivity process = choose(main, "肩周疼痛", R.id.tv_rehabilitation);
		RelevDevice.settle();
		process.findViewById(R.id.control_start).performClick();
		until(() -> device.state() == 1);
		process.finish();
		// Resuming after the treatment screen finished shows the banner with the running plan's
		// name.
		controller.resume();
		until(() -> banner.getVisibility() == View.VISIBLE);
		assertEquals("当前运行：肩周康复方案", text(main, R.id.tv_cur_run));
		device.disconnect();
		until(() -> banner.getVisibility() == View.GONE);
		// A pause and resume are needed before the advertised device is reached again.
		controller.pause().resume();
		device.advertise();
		until(() -> banner.getVisibility() == View.VISIBLE);
		BluetoothDevice relev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(RelevDevice.ADDRESS);
		for (BluetoothGatt gatt : shadowOf(relev).getBluetoothGatts()) {// 重连前的连接已关闭
			// Only the GATT that VanchApplication now uses may be open. Every earlier one must be
			// closed.
			assertEquals(gatt != VanchApplication.mCurBluetoothGatt, shadowOf(gatt).isClosed());
		}

		controller.pause();
		process = tap(main, "肩周疼痛", TreatmentProcessActivity.class);
		RelevDevice.settle();
		// While its plan runs, the shoulder row skips the tips dialog and opens the running
		// treatment, which reads 暂停. Other rows still open the dialog, and the banner itself also
		// opens the treatment screen.
		assertEquals("暂停", text(process, R.id.control_start));
		tap(main, "颈肩疼痛", DialogActivity.class);
		banner.performClick();
		next(main, TreatmentProcessActivity.class);
	}
}
