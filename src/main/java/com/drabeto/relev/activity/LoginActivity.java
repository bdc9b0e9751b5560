/*
 * Hosts phone and email login fragments in R.id.login_layout, switched by two tab labels, and
 * opens RegisterActivity from a third label. initTab puts the phone fragment in place on first
 * creation, or recovers both fragments by tag after a recreate. The tab selectors then restyle the
 * labels and hand the chosen fragment to addOrShowFragment. initTab and addOrShowFragment share
 * currentFragment, which tracks the fragment now shown so that a tab switch knows what to hide.
 */
package com.drabeto.relev.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.drabeto.relev.base.BaseActivity;
import com.drabeto.relev.fragment.EmailLoginFragment;
import com.drabeto.relev.fragment.PhoneLoginFragment;
import com.drabeto.relev.view.R;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	
	private Fragment currentFragment;
	private TextView tv_tel_login;
	private TextView tv_mail_login;
	private TextView tv_turn_register;
	private Fragment mailLoginFragment;
	private Fragment phoneLoginFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentLayout(R.layout.activity_login);
		setCenterTitle(getResources().getString(R.string.login));
		setLeftBack(R.drawable.title_back);
		initUI();
		initTab();
	}
	
	private void initUI(){
		tv_tel_login=(TextView) findViewById(R.id.tv_tel_login);
		tv_mail_login=(TextView) findViewById(R.id.tv_mail_login);
		tv_turn_register=(TextView) findViewById(R.id.tv_turn_register);
		tv_tel_login.setOnClickListener(this);
		tv_mail_login.setOnClickListener(this);
		tv_turn_register.setOnClickListener(this);
	}
	
	private void initTab(){
		// After a recreate the fragment manager has restored the tabs already; they are taken back
		// by their tags.
		phoneLoginFragment=getSupportFragmentManager().findFragmentByTag(PhoneLoginFragment.class.getName());
		mailLoginFragment=getSupportFragmentManager().findFragmentByTag(EmailLoginFragment.class.getName());
		if(phoneLoginFragment==null){
			phoneLoginFragment=new PhoneLoginFragment();
		}
		// currentFragment is set here, from the first add or from the restored tab shown, and
		// addOrShowFragment hides that fragment on a tab switch, so it must be non-null.
		if(!phoneLoginFragment.isAdded()){
			getSupportFragmentManager().beginTransaction().add(R.id.login_layout,phoneLoginFragment,PhoneLoginFragment.class.getName()).commit();
			currentFragment=phoneLoginFragment;
		}else{
			// If the phone fragment was hidden when state was saved, the email tab was the one
			// visible. selectEmailTab then only updates the label styling, because
			// addOrShowFragment returns early for the current fragment.
			currentFragment=phoneLoginFragment.isHidden()?mailLoginFragment:phoneLoginFragment;
			if(currentFragment==mailLoginFragment)
				selectEmailTab();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.tv_tel_login:
			selectPhoneTab();
			break;
		case R.id.tv_mail_login:
			selectEmailTab();
			break;
		// The register screen is started without finishing this one, so back returns to login.
		case R.id.tv_turn_register:
			Intent intent=new Intent();
			intent.setClass(getApplicationContext(), RegisterActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	private void selectPhoneTab() {
		tv_tel_login.setBackgroundResource(R.drawable.login_btn_left_select);
		tv_mail_login.setBackgroundColor(getResources().getColor(R.color.transparent));
		tv_tel_login.setTextColor(getResources().getColor(R.color.colorWhite));
		tv_mail_login.setTextColor(getResources().getColor(R.color.color_content));
		if (phoneLoginFragment == null) {
			phoneLoginFragment = new PhoneLoginFragment();
		}
		addOrShowFragment(getSupportFragmentManager().beginTransaction(),
				phoneLoginFragment);
	}

	private void selectEmailTab() {
		tv_tel_login.setBackgroundColor(getResources().getColor(R.color.transparent));
		tv_mail_login.setBackgroundResource(R.drawable.login_btn_right_select);
		tv_tel_login.setTextColor(getResources().getColor(R.color.color_content));
		tv_mail_login.setTextColor(getResources().getColor(R.color.colorWhite));
		// The email fragment is built only on first selection; the phone one is non-null once
		// initTab has run.
		if (mailLoginFragment == null) {
			mailLoginFragment = new EmailLoginFragment();
		}
		addOrShowFragment(getSupportFragmentManager().beginTransaction(),
				mailLoginFragment);
	}
	
	/**
	 * New fragments get their class name as their tag, which is what initTab looks up after a
	 * recreate. An unchanged selection commits nothing.
	 */
	private void addOrShowFragment(FragmentTransaction transaction,
			Fragment fragment) {
		if (currentFragment != fragment) {
			if (!fragment.isAdded()) {
				transaction.hide(currentFragment)
						.add(R.id.login_layout, fragment, fragment.getClass().getName()).commit();
			} else {
				// An already added fragment is shown rather than re-added, which keeps its
				// existing view instead of creating a second instance.
				transaction.hide(currentFragment).show(fragment).commit();
			}
			// The field is updated after the commit is queued, so the next switch hides this
			// fragment.
			currentFragment = fragment;
		}
	}
	
	@Override
	public void onBackLisenter() {
		super.onBackLisenter();
		finish();
	}

}
