package com.drabeto.relev.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.drabeto.relev.AppTestCase;
import com.drabeto.relev.config.GattAttributes;
import com.drabeto.relev.https.HttpDataCallBack;
import com.drabeto.relev.https.RelevHttp;
import com.drabeto.relev.utils.AppUtils;
import com.drabeto.relev.view.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Account screens: a user on the backend stand-in, forms filled in the tab that shows. */
public abstract class AccountTestCase extends AppTestCase {

	/** Registers through the app's RelevHttp (an id with @ is an email; SMS code 1234). */
	protected static void register(String id, String password) {
		boolean[] done = { false };
		HttpDataCallBack call = new HttpDataCallBack() {
			public void HttpSuccess(String json) {
				done[0] = true;
			}

			public void HttpFail(int failCode) {
				throw new AssertionError(failCode);
			}
		};
		if (id.contains("@")) {
			RelevHttp.UserEmailRegister(id, password, AppUtils.getCurDate(), call);
		} else {
			RelevHttp.UserRegister(GattAttributes.SMS_APP_KEY, id, "86", "1234", password, AppUtils.getCurDate(), call);
		}
		until(() -> done[0]);
	}

	/** Types (id, text) pairs into the shown tab's form and taps button; returns the form. */
	protected static View submit(FragmentActivity a, int button, Object... fields) {
		shadowOf(Looper.getMainLooper()).idle();
		View form = null;
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			form = f.isVisible() ? f.getView() : form;
		}
		for (int i = 0; i < fields.length; i += 2) {
			((TextView) form.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		}
		form.findViewById(button).performClick();
		return form;
	}

	protected static String tip(FragmentActivity a, int button, int tip, Object... fields) {
		return ((TextView) submit(a, button, fields).findViewById(tip)).getText().toString();
	}

	/** Submits and waits for the server's answer: the toast shown, or null when the screen closed. */
	protected static String answer(FragmentActivity a, int button, Object... fields) {
		int toasts = ShadowToast.shownToastCount();
		submit(a, button, fields);
		until(() -> a.isFinishing() || ShadowToast.shownToastCount() > toasts);
		return ShadowToast.shownToastCount() > toasts ? ShadowToast.getTextOfLatestToast() : null;
	}

	protected static LoginActivity loginScreen(boolean email) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		if (email) {
			login.findViewById(R.id.tv_mail_login).performClick();
		}
		return login;
	}

	/** Logs in through the login screen and returns the profile screen it opens. */
	protected static PersonInfoActivity login(String id, String password) {
		LoginActivity login = loginScreen(id.contains("@"));
		answer(login, R.id.btn_login, R.id.et_phone, id, R.id.et_password, password);
		return next(login, PersonInfoActivity.class);
	}

	/** The screen under its controller, with the tab touched unless tab is 0. */
	protected static <T extends FragmentActivity> ActivityController<T> screen(Class<T> cls, int tab) {
		ActivityController<T> screen = Robolectric.buildActivity(cls).setup();
		if (tab != 0) {
			screen.get().findViewById(tab).performClick();
		}
		return screen;
	}

	/** Recreates the screen as a rotation does; returns how many forms it then holds. */
	protected static int recreate(ActivityController<? extends FragmentActivity> screen) {
		screen.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		return screen.get().getSupportFragmentManager().getFragments().size();
	}

	/** Submits, closes the screen once the reply is on its way, then runs the reply. */
	protected static void leave(ActivityController<? extends FragmentActivity> screen, int button, Object... fields) {
		submit(screen.get(), button, fields);
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 15000;
		while (main.isIdle()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		screen.get().finish();
		screen.pause().stop().destroy();
		main.idle();
	}

	protected String s(int id) {
		return app.getString(id);
	}

	protected String pref(String key) {
		return app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString(key, null);
	}
}
