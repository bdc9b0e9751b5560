/*
 * Drives the treatment screen against the simulated device. Starting downloads the plan and runs
 * it, and the strength buttons move the device intensity. Pause and end change the device state,
 * an electrode drop raises a dialog and vibration, and a disconnect leads through the scan screen
 * and back. open builds the connected device and a paused MainActivity2 on first use, then reuses
 * them, so later calls in the same test reach the same device. click and start settle the device
 * after each tap, so assertions see the device's answer.
 */
package com.drabeto.relev.activity;

import static com.drabeto.relev.activity.ModeChoiceTest.choose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.drabeto.relev.AppTestCase;
import com.drabeto.relev.config.Settings;
import com.drabeto.relev.stubs.RelevDevice;
import com.drabeto.relev.view.R;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

public class TreatmentProcessTest extends AppTestCase {

	/**
	 * Both fields are set once per test by the first open call and stay null until then.
	 */
	private RelevDevice device;
	private Activity main;

	/** The shoulder treatment in the given mode, opened from the list tab with the device connected. */
	private TreatmentProcessActivity open(int mode) {
		if (main == null) {
			device = connectedDevice();
			// MainActivity2 is left paused after setup, as it is while a treatment screen covers
			// it. choose still taps its list directly.
			main = Robolectric.buildActivity(MainActivity2.class).setup().pause().get();
		}
		TreatmentProcessActivity p = choose(main, "肩周疼痛", mode);
		RelevDevice.settle();
		return p;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		RelevDevice.settle();
	}

	private void start(Activity p) {
		click(p, R.id.control_start);
		// A start is complete when the device reports state 1 and the button has turned to its
		// pause label.
		until(() -> device.state() == 1);
		assertEquals("暂停", text(p, R.id.control_start));
	}

	/** The shown dialog holding a view with this id (MainActivity2 may show its update prompt too). */
	private static Dialog dialog(int id) {
		// Returns the first shown dialog that contains the view, or null when none does. This lets
		// a test pick the drop or loading dialog among the others.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.findViewById(id) != null) return d;
		}
		return null;
	}

	private static String dialogText(int id) {
		return ((TextView) dialog(id).findViewById(id)).getText().toString();
	}

	@Test
	public void treatment() {
		TreatmentProcessActivity p = open(R.id.tv_rehabilitation);
		assertEquals("剩余时间：16m 00s", text(p, R.id.tv_treat_time));
		assertTrue(p.findViewById(R.id.control_start).isEnabled());
		assertFalse(p.findViewById(R.id.control_add).isEnabled());
		// A pause and resume before the first start must leave the screen able to start normally.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(p);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(p);
		RelevDevice.settle();
		click(p, R.id.control_start);
		// The loading dialog is already up right after the tap, before the device reports running.
		assertEquals("下载方案中…", dialogText(R.id.tv_load_content));
		until(() -> device.state() == 1);
		// Running means the download finished: the device holds a 3-entry plan at index 6, the
		// loading dialog is gone, and intensity starts at 20.
		assertEquals(3, device.plan(6).size());
		assertFalse(dialog(R.id.tv_load_content).isShowing());
		assertEquals(20, device.intensity());
		until(() -> text(p, R.id.tv_treat_time).startsWith("剩余时间：15m"));

		// One tap of add raises the intensity from 20 to 21, and one tap of minus shows 20 again.
		// A long press on minus drops it straight to 0.
		click(p, R.id.control_add);
		assertEquals(21, device.intensity());
		click(p, R.id.control_minus);
		assertEquals("20", text(p, R.id.tv_strength));
		p.findViewById(R.id.control_minus).performLongClick();
		RelevDevice.settle();
		assertEquals(0, device.intensity());
		// Tapping the start button while running pauses: the device goes to state 2 and the button
		// reads 开始 again.
		click(p, R.id.control_start);
		assertEquals(2, device.state());
		assertEquals("开始", text(p, R.id.control_start));
		start(p);

		InstrumentationRegistry.getInstrumentation().callActivityOnPause(p);// Home: 暂停中的界面自己处理脱落
		device.dropElectrode();
		until(() -> "开始".equals(text(p, R.id.control_start)));
		assertNull(shadowOf(app).getNextStartedActivity());
		// On a drop, the paused screen raises the drop dialog itself instead of starting another
		// activity, and vibrates for 500 ms while vibration is enabled.
		assertEquals(app.getString(R.string.drop), dialogText(R.id.tv_connect));
		assertEquals(500, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(p);
		RelevDevice.settle();
		start(p);
		// End puts the device back in state 0 and resets the button.
		click(p, R.id.control_end);
		assertEquals(0, device.state());
		assertEquals("开始", text(p, R.id.control_start));

		// Starting again with an unchanged plan leaves the device's plan list as the same
		// instance. After one byte of that stored plan is changed, the next start makes the device
		// hold a different list.
		List<byte[]> plan = device.plan(6);
		start(p);
		assertSame(plan, device.plan(6));
		click(p, R.id.control_end);
		plan.get(1)[5]++;
		start(p);
		assertNotSame(plan, device.plan(6));
	}

	@Test
	public void statusReplyAndCountdown() {
		ValueAnimator.setDurationScale(0);// 关闭动画: 动画帧不推进时钟, 设备计时只随 advanceBy
		TreatmentProcessActivity p = open(R.id.tv_rehabilitation);
		start(p);
		// The clock moves 65 seconds while running. 16m 00s is 960 s, and 960 − 65 = 895 s, shown
		// as 14m 55s by the screen reopened after the pause.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(65));
		click(p, R.id.control_start);
		TreatmentProcessActivity paused = open(R.id.tv_rehabilitation);
		assertEquals("剩余时间：14m 55s", text(paused, R.id.tv_treat_time));
		assertEquals("开始", text(paused, R.id.control_start));
		assertEquals("20", text(paused, R.id.tv_strength));
		// Opening acupuncture while rehabilitation is paused shows that plan's own full 18
		// minutes, with start enabled.
		TreatmentProcessActivity other = open(R.id.tv_acupuncture);
		assertEquals("剩余时间：18m 00s", text(other, R.id.tv_treat_time));
		assertTrue(other.findViewById(R.id.control_start).isEnabled());

		click(paused, R.id.control_start);
		assertEquals(1, device.state());
		// Another 891 s leaves 895 − 891 = 4 s, so the reopened screen shows 00m 0… and still
		// reads 暂停. When the time runs out, the button returns to 开始 and the time resets to 16m
		// 00s.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(891));
		TreatmentProcessActivity ending = open(R.id.tv_rehabilitation);
		assertTrue(text(ending, R.id.tv_treat_time).startsWith("剩余时间：00m 0"));
		assertEquals("暂停", text(ending, R.id.control_start));
		until(() -> "开始".equals(text(ending, R.id.control_start)));
		assertEquals("剩余时间：16m 00s", text(ending, R.id.tv_treat_time));
	}

	@Test
	public void dropWithoutVibrationAndDisconnect() {
		TreatmentProcessActivity p = open(R.id.tv_rehabilitation);
		// With vibration turned off in Settings, a drop still shows the drop dialog but does not
		// vibrate.
		Settings.getInstance(app).setEnableVibrator(false);
		device.dropElectrode();
		until(() -> dialog(R.id.tv_connect) != null);
		assertEquals(app.getString(R.string.drop), dialogText(R.id.tv_connect));
		assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());

		device.disconnect();
		until(() -> "RELEV已断开连接".equals(text(p, R.id.tv_disconnect)));
		assertFalse(p.findViewById(R.id.control_start).isEnabled());
		// Tapping the progress bar while disconnected opens DeviceScanActivity. Picking the
		// advertised device leads to ConnectSuccessActivity, and resuming the treatment screen
		// re-enables start once the link is back.
		click(p, R.id.progressbar);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(p);
		DeviceScanActivity scan = next(p, DeviceScanActivity.class);
		device.advertise();
		shadowOf((ListView) scan.findViewById(R.id.device_list)).performItemClick(0);
		until(() -> shadowOf(scan).peekNextStartedActivity() != null);
		assertEquals(ConnectSuccessActivity.class.getName(),
				shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(p);
		until(() -> p.findViewById(R.id.control_start).isEnabled());
	}

	@Test
	public void closingEndsTheScreensThread() {
		TreatmentProcessActivity p = open(R.id.tv_rehabilitation);
		start(p);
		click(p, R.id.control_end);
		// The count of BLE loopers is taken after a start and end. Destroying the screen must
		// leave exactly one fewer.
		int threads = bleLoopers().size();
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		p.finish();
		instrumentation.callActivityOnPause(p);
		instrumentation.callActivityOnStop(p);
		instrumentation.callActivityOnDestroy(p);
		until(() -> bleLoopers().size() == threads - 1);
	}

	@Test
	public void dropAndStopInQuickSuccession() {
		TreatmentProcessActivity p = open(R.id.tv_rehabilitation);
		start(p);
		List<Looper> ble = bleLoopers();
		ble.forEach(l -> shadowOf(l).pause());// 两条通知在应用处理前都已到达
		device.dropElectrode();
		device.reportStop();
		ble.forEach(l -> shadowOf(l).unPause());
		// Even when the stop report arrives right behind the drop, the drop dialog is shown and
		// the button ends on 开始.
		until(() -> dialog(R.id.tv_connect) != null);
		assertEquals("开始", text(p, R.id.control_start));
	}
}
