/*
 * Exercises registration by phone and by email. This covers the verification-code countdown,
 * server replies for wrong codes and taken addresses, the order in which form checks report
 * errors, tab state across recreation, and leaving a form while the backend is down.
 * registerScreen reaches RegisterActivity the way a user does, from the login screen's register
 * link, and optionally switches to the mail tab. The phone and email helpers fill their tab's
 * fields and return the text shown in that tab's own tips view.
 */
package com.drabeto.relev.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.drabeto.relev.stubs.BackendServer;
import com.drabeto.relev.view.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class RegisterTest extends AccountTestCase {

	private RegisterActivity registerScreen(boolean email) {
		// The login screen is reached with false passed to loginScreen. Its tv_turn_register link
		// then opens RegisterActivity.
		LoginActivity login = loginScreen(false);
		login.findViewById(R.id.tv_turn_register).performClick();
		RegisterActivity screen = next(login, RegisterActivity.class);
		if (email) {
			screen.findViewById(R.id.tv_mail_reg).performClick();
		}
		return screen;
	}

	@Test
	public void registerByPhoneOrEmail() {
		RegisterActivity phone = registerScreen(false);
		TextView getCode = submit(phone, R.id.tv_getcode, R.id.et_phone_reg, "13900000002").findViewById(R.id.tv_getcode);
		shadowOf(Looper.getMainLooper()).idle();
		// After a code is requested, the button shows the 60-second countdown text and stays
		// disabled. Idling the looper 60 seconds further brings it back to enabled.
		assertEquals("60" + s(R.string.again_get_time), getCode.getText().toString());
		assertFalse(getCode.isEnabled());
		assertEquals("验证码错误！", answer(phone, R.id.btn_reg, R.id.et_code_reg, "12", R.id.et_reg_pwd, "secret3"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(getCode.isEnabled());
		// Only the code field is given this time. The password secret3 typed in the previous call
		// stays in its field, which is why the login with secret3 below succeeds.
		assertEquals("注册成功！", answer(phone, R.id.btn_reg, R.id.et_code_reg, "1234"));
		assertEquals("13900000002", pref("user_phone"));
		login("13900000002", "secret3");

		register("taken@relev.example", "secret4");
		RegisterActivity email = registerScreen(true);
		// The address was registered a moment earlier, so the server answers that it is taken. The
		// next call changes only the address and keeps secret5.
		assertEquals("该邮箱已注册", answer(email, R.id.btn_email_reg, R.id.et_mail_reg, "taken@relev.example", R.id.et_mail_password_reg, "secret5"));
		assertEquals("注册成功", answer(email, R.id.btn_email_reg, R.id.et_mail_reg, "new@relev.example"));
		assertTrue(email.isFinishing());
		assertEquals("new@relev.example", pref("user_email"));
	}

	private static String phone(RegisterActivity screen, String phone, String code, String password) {
		return tip(screen, R.id.btn_reg, R.id.error_tips, R.id.et_phone_reg, phone, R.id.et_code_reg, code, R.id.et_reg_pwd, password);
	}

	private static String email(RegisterActivity screen, String email, String password) {
		return tip(screen, R.id.btn_email_reg, R.id.email_tips, R.id.et_mail_reg, email, R.id.et_mail_password_reg, password);
	}

	@Test
	public void registerChecksInOrder() {
		RegisterActivity p = registerScreen(false), e = registerScreen(true);
		// Each call fills one more field validly, so the errors show the order of the checks:
		// phone empty, phone malformed, code empty, password empty, then password length. Both a
		// 5-character and a 19-character password are rejected.
		assertEquals(s(R.string.phone_no_emtry), phone(p, "", "", ""));
		assertEquals(s(R.string.correct_phone), phone(p, "139000000ab", "", ""));
		assertEquals(s(R.string.code_no_emtry), phone(p, "13900000009", "", ""));
		assertEquals(s(R.string.pwd_no_emtry), phone(p, "13900000009", "1234", ""));
		assertEquals(s(R.string.pwd_length), phone(p, "13900000009", "1234", "12345"));
		assertEquals(s(R.string.pwd_length), phone(p, "13900000009", "1234", "1234567890123456789"));
		assertEquals(s(R.string.email_no_emtry), email(e, "", ""));
		assertEquals(s(R.string.correct_email), email(e, "new@", ""));
		assertEquals(s(R.string.pwd_no_emtry), email(e, "b@relev.example", ""));
		// Requesting a code checks the phone too: ten digits are refused with the same message as
		// a malformed number.
		assertEquals(s(R.string.correct_phone), tip(p, R.id.tv_getcode, R.id.error_tips, R.id.et_phone_reg, "1390000000"));
	}

	@Test
	public void recreatedScreenKeepsItsForms() {
		// The second argument of screen is a view to click after opening, and 0 clicks nothing.
		// The tab chosen before each recreation must still answer with that tab's empty-field
		// error afterwards.
		ActivityController<RegisterActivity> screen = screen(RegisterActivity.class, 0);
		assertEquals(1, recreate(screen));
		screen.get().findViewById(R.id.tv_mail_reg).performClick();
		assertEquals(2, recreate(screen));
		assertEquals(s(R.string.email_no_emtry), email(screen.get(), "", ""));
		screen.get().findViewById(R.id.tv_tel_reg).performClick();
		assertEquals(s(R.string.phone_no_emtry), phone(screen.get(), "", "", ""));
	}

	@Test
	public void serverDownAfterLeaving() {
		// With the backend stopped, each form goes through leave with its submit button and field
		// values. The phone form is opened without a tab click, and the mail form after
		// tv_mail_reg.
		BackendServer.stop();
		leave(screen(RegisterActivity.class, 0), R.id.btn_reg, R.id.et_phone_reg, "13900000005", R.id.et_code_reg, "1234", R.id.et_reg_pwd, "secret7");
		leave(screen(RegisterActivity.class, R.id.tv_mail_reg), R.id.btn_email_reg, R.id.et_mail_reg, "gone@relev.example", R.id.et_mail_password_reg, "secret8");
	}
}
