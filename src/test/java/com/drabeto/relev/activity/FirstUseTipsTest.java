/*
 * With the device marked connected and "first_pref" untouched, WelcomeActivity starts
 * WarmTipsActivity after 1.5 seconds, and the test walks every branch of the tips: yes leads to
 * SuggestActivity and then PartActivity, no to CrowdActivity, whose yes and no lead to
 * SuggestActivity and PartActivity. PartActivity leads to TouchActivity, and isFirstIn stays true
 * until TouchActivity hands off to MainActivity2, after which each tips screen on the path is
 * finishing.
 */
package com.drabeto.relev.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.drabeto.relev.AppTestCase;
import com.drabeto.relev.view.R;
import com.drabeto.relev.view.WelcomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FirstUseTipsTest extends AppTestCase {

	/**
	 * The from screen stays usable after the tap, which lets tips and crowd each be tapped twice
	 * to try both of their answers.
	 */
	private static <T extends Activity> T tap(Activity from, int id, Class<T> cls) {
		from.findViewById(id).performClick();
		return next(from, cls);
	}

	@Test
	public void firstUseTipsLeadToMainScreenOnce() {
		app.getSharedPreferences("device", Context.MODE_PRIVATE).edit().putBoolean("connected", true).commit();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		WarmTipsActivity tips = next(welcome, WarmTipsActivity.class);
		tap(tap(tips, R.id.tv_yes, SuggestActivity.class), R.id.ok_layout, PartActivity.class);
		CrowdActivity crowd = tap(tips, R.id.tv_no, CrowdActivity.class);
		tap(crowd, R.id.tv_yes, SuggestActivity.class);
		PartActivity part = tap(crowd, R.id.tv_no, PartActivity.class);
		TouchActivity touch = tap(part, R.id.ok_layout, TouchActivity.class);
		assertTrue(app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getBoolean("isFirstIn", true));
		tap(touch, R.id.ok_layout, MainActivity2.class);
		assertFalse(app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getBoolean("isFirstIn", true));
		assertTrue(tips.isFinishing() && crowd.isFinishing() && part.isFinishing() && touch.isFinishing());
	}
}
