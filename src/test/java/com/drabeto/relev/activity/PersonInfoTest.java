/*
 * Registers and logs in an account, then fills the profile screen through its name field, picker
 * dialogs and sex choice. It saves once with no network and once with one. It then logs out
 * through the exit dialog and logs in again to see the saved values come back. pick, text and save
 * all act on the screen field, so login must have set it before they run.
 */
package com.drabeto.relev.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.drabeto.relev.view.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PersonInfoTest extends AccountTestCase {

	private PersonInfoActivity screen;

	/** Sets the wheels of the row's picker dialog and confirms; returns the row's text. */
	private String pick(int row, int... values) {
		screen.findViewById(row).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog's custom view holds one container whose children are the NumberPicker wheels
		// in order, so values[i] goes to the i-th wheel. Passing fewer values than there are
		// wheels leaves the remaining wheels as they are.
		ViewGroup wheels = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
		for (int i = 0; i < values.length; i++) {
			((NumberPicker) wheels.getChildAt(i)).setValue(values[i]);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the confirmed choice reach the row's text before it is read
		// back.
		shadowOf(Looper.getMainLooper()).idle();
		return text(row);
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private void save() {
		screen.findViewById(R.id.title_banner_right).performClick();
	}

	@Test
	public void profile() {
		register("13600000004", "secret6");
		screen = login("13600000004", "secret6");
		((TextView) screen.findViewById(R.id.et_nick_name)).setText("小明");
		assertEquals("1985年6月", pick(R.id.tv_brith, 1985, 6));
		assertEquals("运动酸痛", pick(R.id.tv_pain_reason, 3));
		// A wheel value is not always the shown text: height value 70 shows as 170cm, and
		// pain-reason value 3 shows as 运动酸痛.
		assertEquals("170cm", pick(R.id.tv_height, 70));
		screen.findViewById(R.id.sex_female_layout).performClick();

		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// The active network is kept before it is cleared so it can be put back. With no network,
		// saving only raises the check-network toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		save();
		assertEquals(s(R.string.check_your_network), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(network);
		save();
		until(() -> s(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));

		screen.findViewById(R.id.btn_exit_login).performClick();
		// Clicking tv_talkabout_later in the exit dialog still logs out. isLogin is read with true
		// as its default, so the assertion holds only if false was actually stored.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_talkabout_later).performClick();
		assertFalse(app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getBoolean("isLogin", true));
		assertTrue(screen.isFinishing());
		next(screen, LoginActivity.class);

		screen = login("13600000004", "secret6");
		// Logging in again must refill every field from the saved profile. The sex choice is
		// checked through the user_sex preference rather than a view.
		assertEquals("小明 1985年6月 运动酸痛 170cm", text(R.id.et_nick_name) + " " + text(R.id.tv_brith) + " "
				+ text(R.id.tv_pain_reason) + " " + text(R.id.tv_height));
		assertEquals("女", pref("user_sex"));
	}
}
