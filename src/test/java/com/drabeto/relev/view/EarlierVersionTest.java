/*
 * Exercises the earlier screens under VanchApplication, which @Config installs as the application.
 * The @Before method resets VanchApplication's static connection, status and scan flags and the
 * current treatment, so each test starts from the same values. Tests walk the welcome delay into
 * the main list, treatment process, device scanning, version info, settings switches and personal
 * info. A simulated BLE device is used where a connection is needed. Later tests cover edge cases:
 * a short status broadcast, a drop after resuming, relisting after a lost link, and duplicate
 * queued scan results.
 */
package com.drabeto.relev.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.drabeto.relev.AppTestCase;
import com.drabeto.relev.activity.TermOfServiceActivity;
import com.drabeto.relev.common.CircleSpreadAnimationView;
import com.drabeto.relev.common.CurTreatment;
import com.drabeto.relev.common.EditTextWithLabel;
import com.drabeto.relev.common.FirstGuideTipsDialog;
import com.drabeto.relev.config.GattAttributes;
import com.drabeto.relev.config.IntentAction;
import com.drabeto.relev.config.Settings;
import com.drabeto.relev.fragment.DeviceScanActivity;
import com.drabeto.relev.fragment.PersonalInfoActivity;
import com.drabeto.relev.fragment.PrivateActivity;
import com.drabeto.relev.fragment.SoftwareFunctionActivity;
import com.drabeto.relev.fragment.TreatProcessActivity;
import com.drabeto.relev.fragment.VersionInfoActivity;
import com.drabeto.relev.stubs.RelevDevice;

import java.time.Duration;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The earlier version's screens, hosted by their own application class. */
@Config(application = VanchApplication.class)
public class EarlierVersionTest extends AppTestCase {

	@Before
	public void earlierFreshStart() {
		// This guards that @Config took effect, because the statics reset below belong to this
		// class.
		assertEquals(VanchApplication.class, app.getClass());
		VanchApplication.isConnect = false;
		VanchApplication.getHashValue = false;
		VanchApplication.byteList = null;
		VanchApplication.nCurStatus = GattAttributes.STATUS_INT;
		VanchApplication.isFristScanning = true;
		VanchApplication.isTreatProcess = false;
		CurTreatment.destroyCurTreatment();
	}

	/**
	 * setup() takes the activity through create, start, resume and visible, so views and listeners
	 * are ready when this returns.
	 */
	private static <T extends Activity> T open(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	/**
	 * The row view is built fresh from the adapter with no view to recycle. This works without the
	 * ListView having laid out any children.
	 */
	private static String rowText(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void welcomeHomeOpensMainWithTreatmentsGuideAndTabs() {
		WelcomeHomeActivity welcome = open(WelcomeHomeActivity.class);
		// Idling the main looper for 1500 ms runs the welcome delay, which opens the main screen
		// and finishes the welcome screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		MainActivity main = next(welcome, MainActivity.class);
		assertTrue(welcome.isFinishing());
		ListView plans = main.findViewById(R.id.plan_list);
		assertEquals(3, plans.getAdapter().getCount());
		assertEquals("肩颈复健方案", rowText(plans, 0, R.id.tv_plan_name));
		assertEquals("（No.04353）", rowText(plans, 2, R.id.tv_plan_type));
		// The first-use guide is found by its class name used as the fragment tag. Closing it must
		// store first_use_treatment_page as false.
		DialogFragment guide = (DialogFragment) main.getSupportFragmentManager()
				.findFragmentByTag(FirstGuideTipsDialog.class.getName());
		guide.getDialog().findViewById(R.id.close).performClick();
		assertFalse(VanchApplication.getInstance().getSharedPreferences().getBoolean("first_use_treatment_page", true));
		assertEquals("方案", text(main, R.id.tv_title_banner_center));
		main.findViewById(R.id.settings_tab).performClick();
		// Idling runs the work posted by the tab click before the title is read again.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("我", text(main, R.id.tv_title_banner_center));
		// The selected tab is disabled and the other one is enabled.
		assertFalse(main.findViewById(R.id.settings_tab).isEnabled());
		assertTrue(main.findViewById(R.id.treat_tab).isEnabled());
	}

	@Test
	public void treatProcessOpensFromTheListAndAsksForTheDevice() {
		MainActivity main = open(MainActivity.class);
		ListView plans = main.findViewById(R.id.plan_list);
		// With a null view, position 1 and id 1, this picks the second plan, whose name becomes
		// the treatment screen's title.
		plans.performItemClick(null, 1, 1);
		TreatProcessActivity treat = next(main, TreatProcessActivity.class);
		assertEquals("腰椎复健方案", text(treat, R.id.tv_title_banner_center));
		assertEquals("设备未连接", text(treat, R.id.treat_round_process_text));
		// Without a connection, tapping the ring opens device scanning.
		treat.findViewById(R.id.treat_round_process).performClick();
		next(treat, DeviceScanActivity.class);
	}

	@Test
	public void treatProcessDownloadsStartsThePlanAndTellsADrop() {
		RelevDevice device = new RelevDevice();
		// The device's address is stored as the saved device before the main screen opens, so the
		// app connects once the device advertises.
		app.getSharedPreferences("device", Context.MODE_PRIVATE).edit().putString("dev_address", RelevDevice.ADDRESS).commit();
		MainActivity main = open(MainActivity.class);
		((ListView) main.findViewById(R.id.plan_list)).performItemClick(null, 2, 2);
		TreatProcessActivity treat = next(main, TreatProcessActivity.class);
		device.advertise();
		until(() -> VanchApplication.isConnect);
		// The plan counts as downloaded once the device holds three packets for plan 1.
		until(() -> device.plan(1) != null && device.plan(1).size() == 3);
		until(() -> "开始".equals(text(treat, R.id.tv_start)));
		int minutes = 0;
		// The expected total is the sum of byte 5 of each packet. For example, values 10, 15 and 5
		// give "30分钟".
		for (byte[] packet : device.plan(1)) minutes += packet[5];
		assertEquals(minutes + "分钟", text(treat, R.id.treat_round_process_subtext));
		treat.findViewById(R.id.start_pause).performClick();
		// State 1 is awaited after pressing start, and the starting intensity is then expected to
		// be 20.
		until(() -> device.state() == 1);
		assertEquals(20, device.intensity());
		List<Looper> ble = bleLoopers();
		ble.forEach(l -> shadowOf(l).pause());// 两条通知在应用处理前都已到达
		device.dropElectrode();
		device.reportStop();
		ble.forEach(l -> shadowOf(l).unPause());
		// The drop must end in a shown dialog that contains a tv_connect view.
		until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.tv_connect) != null));
	}

	@Test
	public void deviceScanListsAndConnectsTheDevice() {
		RelevDevice device = new RelevDevice();
		DeviceScanActivity scan = open(DeviceScanActivity.class);
		device.advertise();
		ListView list = scan.getListView();
		// The first row shows the device's name and address taken from its advertisement.
		assertEquals("RELEV", rowText(list, 0, R.id.device_name));
		assertEquals(RelevDevice.ADDRESS, rowText(list, 0, R.id.device_address));
		list.performItemClick(null, 0, 0);
		// Clicking the row connects to the device. The test waits for the stored dev_address,
		// using "" as the default so a missing value never matches.
		until(() -> RelevDevice.ADDRESS.equals(app.getSharedPreferences("device", Context.MODE_PRIVATE).getString("dev_address", "")));
		assertEquals("已连接", rowText(list, 0, R.id.device_status));
	}

	@Test
	public void versionInfoShowsVersionAndOpensItsRows() {
		VersionInfoActivity info = open(VersionInfoActivity.class);
		assertEquals("版本号：1.0", text(info, R.id.version_number));
		info.findViewById(R.id.service).performClick();
		next(info, TermOfServiceActivity.class);
		info.findViewById(R.id.private_layout).performClick();
		next(info, PrivateActivity.class);
		info.findViewById(R.id.update_app).performClick();
		// The update row is asserted at once to show the network toast.
		assertEquals("请检查您的网络！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void softwareFunctionSwitchesChangeSettings() {
		Settings settings = Settings.getInstance(app);
		// Vibration is switched off before the screen opens, so its switch starts unchecked while
		// the tone switch starts checked.
		settings.setEnableVibrator(false);
		SoftwareFunctionActivity soft = open(SoftwareFunctionActivity.class);
		CompoundButton tone = soft.findViewById(R.id.switch_message_tone), vibrate = soft.findViewById(R.id.switch_vibrate_notice);
		assertTrue(tone.isChecked());
		assertFalse(vibrate.isChecked());
		// One click on each switch flips both settings.
		tone.performClick();
		vibrate.performClick();
		assertFalse(settings.isEnableVoice());
		assertTrue(settings.isEnableVirbrator());
	}

	@Test
	public void personalInfoChecksItsNumbers() {
		PersonalInfoActivity info = open(PersonalInfoActivity.class);
		EditTextWithLabel age = info.findViewById(R.id.user_age);
		// A fresh profile shows age "0".
		assertEquals("0", age.getText());
		// The chosen sex button is disabled and the other one is enabled.
		info.findViewById(R.id.male).performClick();
		assertFalse(info.findViewById(R.id.male).isEnabled());
		assertTrue(info.findViewById(R.id.female).isEnabled());
		// On save, a non-numeric age is rejected with the number toast, and then digits are
		// accepted.
		age.setText("三十");
		info.findViewById(R.id.title_banner_right).performClick();
		assertEquals("年龄、身高、体重，请输入正确的数字!", ShadowToast.getTextOfLatestToast());
		age.setText("30");
		info.findViewById(R.id.title_banner_right).performClick();
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void welcomeHomeLeftWithinTheDelayStaysClosed() {
		WelcomeHomeActivity welcome = open(WelcomeHomeActivity.class);
		// Leaving before the 1500 ms delay ends must stop the delayed start of the main screen.
		welcome.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	@Test
	public void personalInfoKeepsTheSavedProfile() {
		PersonalInfoActivity info = open(PersonalInfoActivity.class);
		((EditTextWithLabel) info.findViewById(R.id.nickname)).setText("小林");
		((EditTextWithLabel) info.findViewById(R.id.user_age)).setText("30");
		info.findViewById(R.id.male).performClick();
		info.findViewById(R.id.title_banner_right).performClick();
		// A second instance must load the nickname, age and sex saved by the first.
		PersonalInfoActivity again = open(PersonalInfoActivity.class);
		assertEquals("小林", ((EditTextWithLabel) again.findViewById(R.id.nickname)).getText());
		assertEquals("30", ((EditTextWithLabel) again.findViewById(R.id.user_age)).getText());
		assertFalse(again.findViewById(R.id.male).isEnabled());
	}

	@Test
	public void spreadCircleHiddenUntilItsScreenClosesDetaches() {
		VersionInfoActivity screen = open(VersionInfoActivity.class);
		ViewGroup content = screen.findViewById(android.R.id.content);
		CircleSpreadAnimationView circle = new CircleSpreadAnimationView(screen);
		circle.setVisibility(View.GONE);
		content.addView(circle);
		shadowOf(Looper.getMainLooper()).idle();
		content.removeView(circle);
	}

	@Test
	public void preferencesOpenOnNewerPlatforms() {
		// The target SDK is set to N, the preference file is deleted and the cached preferences
		// are cleared. getSharedPreferences then opens the file anew and gives the default true.
		app.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;// 较新的平台版本
		app.deleteSharedPreferences("ble_preference_");
		VanchApplication.getInstance().pre = null;// 如启动时
		assertTrue(VanchApplication.getInstance().getSharedPreferences().getBoolean("first_use_treatment_page", true));
	}

	@Test
	public void treatmentListTakesAShortStatus() {
		MainActivity main = open(MainActivity.class);
		// The status broadcast is handled on the main looper, so it is idled before the plan
		// layout is checked.
		app.sendBroadcast(new Intent(IntentAction.SEACH_RUN_STATUS).putExtra("value", new byte[] { 0x05, 0, 1, 1, 0, 0 }));
		shadowOf(Looper.getMainLooper()).idle();// 六个字节的状态: 不足以读出强度
		assertEquals(View.GONE, main.findViewById(R.id.curPlan_layout).getVisibility());
	}

	@Test
	public void treatProcessHandlesADropOnceAfterComingBack() {
		MainActivity main = open(MainActivity.class);
		((ListView) main.findViewById(R.id.plan_list)).performItemClick(null, 0, 0);
		TreatProcessActivity treat = next(main, TreatProcessActivity.class);
		// Going to scanning and back pauses and resumes the treatment screen, as happens in the
		// app.
		treat.findViewById(R.id.treat_round_process).performClick();
		next(treat, DeviceScanActivity.class);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(treat);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(treat);// 从扫描界面回来
		// Counting dialogs before the drop lets the assertion demand exactly one new dialog.
		int shown = ShadowDialog.getShownDialogs().size();
		app.sendBroadcast(new Intent(IntentAction.POLE_DROP));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void deviceScanShowsTheFoundDeviceAgainAfterTheLinkDroppedAway() {
		RelevDevice device = new RelevDevice();
		ActivityController<DeviceScanActivity> controller = Robolectric.buildActivity(DeviceScanActivity.class).setup();
		device.advertise();
		ListView list = controller.get().getListView();
		list.performItemClick(null, 0, 0);
		until(() -> "已连接".equals(rowText(list, 0, R.id.device_status)));
		// The screen is paused before the link drops and settles, and then resumed before the
		// device advertises again.
		controller.pause();
		device.disconnect();
		RelevDevice.settle();
		controller.resume();
		device.advertise();
		assertFalse(list.getAdapter().getView(1, null, list) instanceof TextView);// 底部不再是"已连接设备"
	}

	@Test
	public void twoQueuedScanResultsLeaveOneOpenConnection() {
		new RelevDevice();
		app.getSharedPreferences("device", Context.MODE_PRIVATE).edit().putString("dev_address", RelevDevice.ADDRESS).commit();
		// This has the same address as the simulated device, so its ShadowBluetoothDevice records
		// every GATT connection made to it.
		BluetoothDevice dev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(RelevDevice.ADDRESS);
		VanchApplication.mLeScanCallback.onLeScan(dev, RelevDevice.RSSI, null);// 停止扫描前已排队的两个结果
		VanchApplication.mLeScanCallback.onLeScan(dev, RelevDevice.RSSI, null);
		until(() -> VanchApplication.isConnect);
		List<BluetoothGatt> gatts = shadowOf(dev).getBluetoothGatts();
		// Both results open a connection; the first is closed and the application keeps the second
		// as mCurBluetoothGatt.
		assertEquals(2, gatts.size());
		assertTrue(shadowOf(gatts.get(0)).isClosed());
		assertSame(VanchApplication.mCurBluetoothGatt, gatts.get(1));
	}
}
