/*
 * Hosts the registration screen with two header tabs, phone and email, each backed by a fragment
 * placed in reg_layout. Clicking a header restyles both headers and goes through
 * addOrShowFragment, which hides the visible fragment and adds or shows the chosen one, while
 * currentFragment records which one is on screen. initTab must run before any click, since it sets
 * currentFragment either on a fresh start or from fragments the manager restored. Fragments are
 * tagged with their class names so that the restore lookup can find them.
 */
package com.drabeto.relev.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.drabeto.relev.base.BaseActivity;
import com.drabeto.relev.fragment.EmailRegisterFragment;
import com.drabeto.relev.fragment.PhoneRegisterFragment;
import com.drabeto.relev.view.R;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_tel_reg;
	private TextView tv_mail_reg;
	private Fragment mailResgisterFragment, phoneRegisterFragment;
	/**
	 * Whichever tab fragment is visible in reg_layout; addOrShowFragment hides it on the next
	 * switch, so initTab has to set it first.
	 */
	private Fragment currentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_register);
		setCenterTitle(getResources().getString(R.string.registered));
		setLeftBack(R.drawable.title_back);

		initUI();
		initTab();
	}

	private void initUI() {
		tv_tel_reg = (TextView) findViewById(R.id.tv_tel_reg);
		tv_mail_reg = (TextView) findViewById(R.id.tv_mail_reg);

		tv_tel_reg.setOnClickListener(this);
		tv_mail_reg.setOnClickListener(this);
	}

	private void initTab() {
		// After a recreate the fragment manager has restored the tabs already; they are taken
		// back by their tags.
		phoneRegisterFragment = getSupportFragmentManager().findFragmentByTag(PhoneRegisterFragment.class.getName());
		mailResgisterFragment = getSupportFragmentManager().findFragmentByTag(EmailRegisterFragment.class.getName());

		if (phoneRegisterFragment == null) {
			phoneRegisterFragment = new PhoneRegisterFragment();
		}

		// A fresh start adds the phone fragment as the default tab, tagged with its class name to
		// match the lookup above.
		if (!phoneRegisterFragment.isAdded()) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.reg_layout, phoneRegisterFragment, PhoneRegisterFragment.class.getName()).commit();
			currentFragment = phoneRegisterFragment;
		} else {
			// The tab shown before the recreate stays current, and its header is marked again.
			currentFragment = phoneRegisterFragment.isHidden() ? mailResgisterFragment : phoneRegisterFragment;
			if (currentFragment == mailResgisterFragment)
				selectEmailTab();
		}
	}

	@Override
	public void onBackLisenter() {
		super.onBackLisenter();
		finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Both headers share this listener; the base handling runs first, then the view id picks
		// the tab.
		switch (v.getId()) {
		case R.id.tv_tel_reg:
			selectPhoneTab();
			break;
		case R.id.tv_mail_reg:
			selectEmailTab();
			break;
		default:
			break;
		}
	}

	private void selectPhoneTab() {
		tv_tel_reg.setBackgroundResource(R.drawable.login_btn_left_select);
		tv_mail_reg.setBackgroundColor(getResources().getColor(
				R.color.transparent));

		tv_tel_reg.setTextColor(getResources().getColor(R.color.colorWhite));
		tv_mail_reg
				.setTextColor(getResources().getColor(R.color.color_content));

		if (phoneRegisterFragment == null) {
			phoneRegisterFragment = new PhoneRegisterFragment();
		}

		addOrShowFragment(getSupportFragmentManager().beginTransaction(),
				phoneRegisterFragment);
	}

	private void selectEmailTab() {
		tv_tel_reg.setBackgroundColor(getResources().getColor(
				R.color.transparent));
		tv_mail_reg.setBackgroundResource(R.drawable.login_btn_right_select);

		tv_tel_reg
				.setTextColor(getResources().getColor(R.color.color_content));
		tv_mail_reg.setTextColor(getResources().getColor(R.color.colorWhite));

		if (mailResgisterFragment == null) {
			mailResgisterFragment = new EmailRegisterFragment();
		}

		addOrShowFragment(getSupportFragmentManager().beginTransaction(),
				mailResgisterFragment);
	}

	private void addOrShowFragment(FragmentTransaction transaction,
			Fragment fragment) {
		// Reselecting the visible tab commits no transaction.
		if (currentFragment == fragment)
			return;

		if (!fragment.isAdded()) { // 如果当前fragment未被添加，则添加到Fragment管理器中
			// The tag is the fragment's class name, the same key initTab uses to recover it after
			// a recreate.
			transaction.hide(currentFragment).add(R.id.reg_layout, fragment, fragment.getClass().getName())
					.commit();
		} else {
			transaction.hide(currentFragment).show(fragment).commit();
		}

		currentFragment = fragment;
	}

}
