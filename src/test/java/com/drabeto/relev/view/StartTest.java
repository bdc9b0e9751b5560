/*
 * Checks where the welcome screen leads at start. launch writes isFirstIn and the device's
 * connected flag before building the screen, so the three tests cover the three outcomes. A first
 * launch without a device fades in the buttons and starts nothing. A first launch with a device
 * opens warm tips, and a later launch opens MainActivity2.
 */
package com.drabeto.relev.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.drabeto.relev.AppTestCase;
import com.drabeto.relev.activity.MainActivity2;
import com.drabeto.relev.activity.WarmTipsActivity;
import com.drabeto.relev.base.VanchApplication;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestCase {

	private WelcomeActivity launch(boolean firstIn, boolean connected) {
		// commit writes both flags synchronously, so they are in place before the welcome screen
		// reads them.
		app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", firstIn).commit();
		app.getSharedPreferences("device", Context.MODE_PRIVATE).edit().putBoolean("connected", connected).commit();
		return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
	}

	@Test
	public void firstLaunchWithoutDeviceFadesInTheButtons() {
		WelcomeActivity welcome = launch(true, false);
		assertEquals(VanchApplication.class, app.getClass());
		// After 2500 ms, the buttons' alpha must have reached 1 and no screen must have started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		View buttons = welcome.findViewById(R.id.welcome_layout);
		assertEquals(1f, buttons.getAlpha(), 0f);
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	@Test
	public void firstLaunchWithDeviceOpensWarmTips() {
		WelcomeActivity welcome = launch(true, true);
		// 1500 ms of idling is enough for the welcome screen to move on in the two launches that
		// navigate.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		next(welcome, WarmTipsActivity.class);
	}

	@Test
	public void laterLaunchOpensMainScreen() {
		WelcomeActivity welcome = launch(false, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		next(welcome, MainActivity2.class);
	}
}
