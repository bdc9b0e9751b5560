/*
 * Checks LoginActivity against BackendServer: a wrong password is rejected by the server, while
 * correct ones for a phone and an email account open PersonInfoActivity and save the user in
 * "userinfo". Before any request is made, the form shows a single local tip chosen in a fixed
 * order: empty id, badly formed phone or email, then empty password. Recreation must keep the
 * forms, and leaving during a request with the server stopped must not fail.
 */
package com.drabeto.relev.activity;

import android.content.Context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drabeto.relev.stubs.BackendServer;
import com.drabeto.relev.view.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class LoginTest extends AccountTestCase {

	@Test
	public void loginByPhoneOrEmail() {
		register("13800000001", "secret1");
		register("login@relev.example", "secret2");
		LoginActivity screen = loginScreen(false);
		assertEquals("账号或密码错误", answer(screen, R.id.btn_login, R.id.et_phone, "13800000001", R.id.et_password, "wrong1"));
		login("13800000001", "secret1");
		assertEquals("13800000001", pref("user_phone"));
		assertTrue(app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getBoolean("isLogin", false));
		login("login@relev.example", "secret2");
		assertEquals("login@relev.example", pref("user_email"));
	}

	private static String check(LoginActivity screen, String id, String password) {
		return tip(screen, R.id.btn_login, R.id.login_tips, R.id.et_phone, id, R.id.et_password, password);
	}

	@Test
	public void loginChecksInOrder() {
		LoginActivity phone = loginScreen(false), email = loginScreen(true);
		assertEquals(s(R.string.phone_no_emtry), check(phone, "", ""));
		// A 10-digit number and an 11-digit one starting with 2 both fail the phone check; since
		// that check comes first, giving a password does not change the tip.
		assertEquals(s(R.string.correct_phone), check(phone, "1380000000", ""));
		assertEquals(s(R.string.correct_phone), check(phone, "23800000001", "x"));
		// A well-formed phone with no password gets through to the last check.
		assertEquals(s(R.string.pwd_no_emtry), check(phone, "13800000009", ""));
		assertEquals(s(R.string.email_no_emtry), check(email, "", ""));
		assertEquals(s(R.string.correct_email), check(email, "a@relev", ""));
		assertEquals(s(R.string.pwd_no_emtry), check(email, "a@relev.example", ""));
	}

	@Test
	public void recreatedScreenKeepsItsForms() {
		ActivityController<LoginActivity> screen = screen(LoginActivity.class, 0);
		assertEquals(1, recreate(screen));
		screen.get().findViewById(R.id.tv_mail_login).performClick();
		assertEquals(2, recreate(screen));
		assertEquals(s(R.string.email_no_emtry), check(screen.get(), "", ""));
	}

	@Test
	public void serverDownAfterLeaving() {
		BackendServer.stop();
		leave(screen(LoginActivity.class, 0), R.id.btn_login, R.id.et_phone, "13800000001", R.id.et_password, "secret1");
		leave(screen(LoginActivity.class, R.id.tv_mail_login), R.id.btn_login, R.id.et_phone, "login@relev.example", R.id.et_password, "secret2");
	}
}
