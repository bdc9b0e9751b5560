/*
 * Opens MainActivity2 as a returning user before each test: with isFirstIn false in "first_pref",
 * WelcomeActivity starts it after 1.5 seconds of looper time. The tests check the three tab titles
 * and the title bar they drive, that the right title opens CaptureActivity, that the update dialog
 * appears without any user action once BackendServer replies, and that a first back press only
 * shows the exit toast.
 */
package com.drabeto.relev.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.drabeto.relev.AppTestCase;
import com.drabeto.relev.common.UpdateVersionDialog;
import com.drabeto.relev.view.CaptureActivity;
import com.drabeto.relev.view.R;
import com.drabeto.relev.view.WelcomeActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainTabsTest extends AppTestCase {

	private MainActivity2 main;

	@Before
	public void openMain() {
		app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		main = next(welcome, MainActivity2.class);
	}

	/**
	 * Sends a raw down and up at (1, 1) instead of performClick, so the tab switches through the
	 * view's touch handling; idling then runs what the switch posts.
	 */
	private static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void mainTabsSwitchTitles() {
		FragmentTabHost host = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		TabWidget tabs = host.getTabWidget();
		String[] titles = { main.getString(R.string.homepage), main.getString(R.string.discover), main.getString(R.string.mine) };
		assertEquals(3, tabs.getTabCount());
		// The order 1, 2, 0 makes every touch a real change of tab and ends back on the first; the
		// right title is visible only on tab 0.
		for (int i : new int[] { 1, 2, 0 }) {
			assertEquals(titles[i], ((TextView) tabs.getChildAt(i).findViewById(R.id.treat_title)).getText().toString());
			touch(tabs.getChildAt(i));
			assertEquals(i, host.getCurrentTab());
			assertEquals(titles[i], main.getCenterTitle().getText().toString());
			assertEquals(i == 0 ? View.VISIBLE : View.GONE, main.getRightTitle().getVisibility());
		}
	}

	@Test
	public void scanButtonOpensQrScan() {
		main.getRightTitle().performClick();
		assertEquals("MainActivity", next(main, CaptureActivity.class).getIntent().getStringExtra("activity"));
	}

	@Test
	public void newerServerVersionPromptsUpdate() {
		until(() -> ShadowDialog.getLatestDialog() instanceof UpdateVersionDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("1.修复已知问题\n2.优化蓝牙连接", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
	}

	@Test
	public void firstBackPressOnlyWarns() {
		// The back-press check needs uptime above 2000 ms, so 3 seconds of looper time are run
		// first and the precondition is asserted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(SystemClock.uptimeMillis() > 2000);
		// The key is consumed (true), the exit toast is shown, and the screen keeps running.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(main.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}
}
