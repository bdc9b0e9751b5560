/*
 * Exercises ForgetPasswordActivity's phone and email forms against BackendServer. Accounts are
 * first registered through the app's own HTTP calls; each form is then submitted twice, first with
 * code 99 or an unregistered email, then with only the changed field retyped, after which the
 * screen finishes and a login with the new password opens the profile screen. The other tests
 * check that recreation keeps one form, or two once the email tab has been shown, and that leaving
 * the screen mid-request with the server stopped does not fail.
 */
package com.drabeto.relev.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drabeto.relev.stubs.BackendServer;
import com.drabeto.relev.view.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class ForgetPasswordTest extends AccountTestCase {

	/**
	 * Opened from the login screen's forgot-password link; submit is called with no fields, only
	 * for its looper idle and the click.
	 */
	private ForgetPasswordActivity forgetScreen(boolean email) {
		LoginActivity login = loginScreen(false);
		submit(login, R.id.tv_forget_password);
		ForgetPasswordActivity screen = next(login, ForgetPasswordActivity.class);
		if (email) {
			screen.findViewById(R.id.tv_mail_reg).performClick();
		}
		return screen;
	}

	@Test
	public void forgottenPasswordByPhoneOrEmail() {
		register("13700000003", "oldpass1");
		register("forget@relev.example", "oldpass2");
		ForgetPasswordActivity phone = forgetScreen(false);
		assertEquals("验证码错误！", answer(phone, R.id.btn_reg, R.id.et_phone_reg, "13700000003", R.id.et_code_reg, "99", R.id.et_reg_pwd, "newpass1"));
		// Only the code is retyped; the phone number and new password from the first attempt are
		// still in the form.
		assertEquals("修改成功！", answer(phone, R.id.btn_reg, R.id.et_code_reg, "5678"));
		assertTrue(phone.isFinishing());
		ForgetPasswordActivity email = forgetScreen(true);
		assertEquals("该邮箱未注册", answer(email, R.id.btn_email_reg, R.id.et_mail_reg, "nobody@relev.example", R.id.et_mail_password_reg, "newpass2"));
		assertEquals("修改成功", answer(email, R.id.btn_email_reg, R.id.et_mail_reg, "forget@relev.example"));
		assertTrue(email.isFinishing());
		login("13700000003", "newpass1");
		login("forget@relev.example", "newpass2");
	}

	@Test
	public void recreatedScreenKeepsItsForms() {
		ActivityController<ForgetPasswordActivity> screen = screen(ForgetPasswordActivity.class, 0);
		assertEquals(1, recreate(screen));
		screen.get().findViewById(R.id.tv_mail_reg).performClick();
		assertEquals(2, recreate(screen));
		assertEquals(s(R.string.email_no_emtry), tip(screen.get(), R.id.btn_email_reg, R.id.email_tips, R.id.et_mail_reg, ""));
	}

	@Test
	public void serverDownAfterLeaving() {
		BackendServer.stop();
		leave(screen(ForgetPasswordActivity.class, 0), R.id.btn_reg, R.id.et_phone_reg, "13700000003", R.id.et_code_reg, "5678", R.id.et_reg_pwd, "newpass1");
		leave(screen(ForgetPasswordActivity.class, R.id.tv_mail_reg), R.id.btn_email_reg, R.id.et_mail_reg, "forget@relev.example", R.id.et_mail_password_reg, "newpass2");
	}
}
