/*
 * Walks from the main screen's treatment list through the tips dialog to the treatment screen. It
 * checks which tips text, picture and mode buttons each treatment gets, and the title and starting
 * time that the chosen mode produces. tap clicks a list row and follows to the screen that row
 * starts, and choose goes one step further through a mode button of DialogActivity. Both helpers
 * are static and are reused by other tests. Each test here begins with main(), which turns
 * Bluetooth on before building MainActivity2.
 */
package com.drabeto.relev.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.ListView;

import com.drabeto.relev.AppTestCase;
import com.drabeto.relev.view.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class ModeChoiceTest extends AppTestCase {

	/** Taps the treatment's row in the list tab and follows to the screen it opens. */
	public static <T extends Activity> T tap(Activity main, String name, Class<T> cls) {
		ListView list = main.findViewById(R.id.treat_list);
		// The row is found by any item whose text contains the name. A name that matches no row
		// gives -1, and the assertion then fails with the name as its message.
		int row = shadowOf(list).findIndexOfItemContainingText(name);
		assertTrue(name, row >= 0);
		shadowOf(list).performItemClick(row);
		return next(main, cls);
	}

	/** Chooses a mode of the treatment and follows to the treatment screen. */
	public static TreatmentProcessActivity choose(Activity main, String name, int mode) {
		DialogActivity dialog = tap(main, name, DialogActivity.class);
		// mode is a view id inside the dialog, such as R.id.tv_rehabilitation or
		// R.id.tv_acupuncture, not a position.
		dialog.findViewById(mode).performClick();
		return next(dialog, TreatmentProcessActivity.class);
	}

	private Activity main() {
		// The adapter is switched on first. TreatmentListTest shows that with the adapter off,
		// MainActivity2 starts an ACTION_REQUEST_ENABLE request instead.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		return Robolectric.buildActivity(MainActivity2.class).setup().get();
	}

	@Test
	public void modeChoice() {
		Activity main = main();
		DialogActivity tips = tap(main, "肩周疼痛", DialogActivity.class);
		String[] content = app.getResources().getStringArray(R.array.point_content);
		// The shoulder row gets entry 0 of point_content and the place_shoulder picture. Its OK
		// bar is hidden, so it goes on only through a mode button.
		assertEquals(content[0], text(tips, R.id.tv_tips_content));
		View image = tips.findViewById(R.id.treat_tips_image);
		assertEquals(R.drawable.place_shoulder, shadowOf(image.getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, tips.findViewById(R.id.rl_ok).getVisibility());
		tips.findViewById(R.id.tv_rehabilitation).performClick();
		TreatmentProcessActivity p = next(tips, TreatmentProcessActivity.class);
		assertEquals("肩周疼痛 康复方案", text(p, R.id.tv_title_banner_center));
		// A fresh rehabilitation plan shows its full 16 minutes. The acupuncture plan of 颈肩疼痛
		// below shows 18.
		assertEquals("剩余时间：16m 00s", text(p, R.id.tv_treat_time));

		p = choose(main, "颈肩疼痛", R.id.tv_acupuncture);
		assertEquals("颈肩疼痛 针灸方案", text(p, R.id.tv_title_banner_center));
		assertEquals("剩余时间：18m 00s", text(p, R.id.tv_treat_time));

		tips = tap(main, "经期疼痛", DialogActivity.class);
		// This treatment takes entry 5 of the same tips array and hides the mode row. tv_ok leads
		// straight on to a single plan whose title carries no mode word.
		assertEquals(content[5], text(tips, R.id.tv_tips_content));
		assertEquals(View.GONE, tips.findViewById(R.id.ll_mode).getVisibility());
		tips.findViewById(R.id.tv_ok).performClick();
		p = next(tips, TreatmentProcessActivity.class);
		assertEquals("缓解痛经方案", text(p, R.id.tv_title_banner_center));
		assertEquals("剩余时间：30m 00s", text(p, R.id.tv_treat_time));
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void titleCutsTheSuffixOnChinese() {
		Activity main = main();
		assertEquals("肩周康复方案", text(choose(main, "肩周疼痛", R.id.tv_rehabilitation), R.id.tv_title_banner_center));
		TreatmentProcessActivity knee = choose(main, "膝上疼痛", R.id.tv_acupuncture);
		assertEquals("膝上针灸方案", text(knee, R.id.tv_title_banner_center));
		assertEquals("剩余时间：24m 00s", text(knee, R.id.tv_treat_time));
	}
}
