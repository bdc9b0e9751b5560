/*
 * Hosts two password-recovery fragments, one for phone and one for email, in R.id.reg_layout and
 * switches between them with two tab labels. initTab adds the phone fragment on first creation, or
 * recovers both fragments by tag after a recreate, and sets currentFragment. The tab selectors
 * restyle the labels and pass the chosen fragment to addOrShowFragment, which hides
 * currentFragment and adds or shows the new one. currentFragment is the shared state that names
 * the fragment now visible.
 */
package com.drabeto.relev.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.drabeto.relev.base.BaseActivity;
import com.drabeto.relev.fragment.ForgetEmailPasswordFragment;
import com.drabeto.relev.fragment.ForgetPhonePasswordFragment;
import com.drabeto.relev.view.R;

public class ForgetPasswordActivity  extends BaseActivity{
	private Fragment currentFragment;
	private TextView tv_tel_reg;
	private TextView tv_mail_reg;	
	private Fragment forgetEmailPwdFragment;
	private Fragment forgetPhonePwdFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_forget_password);
		setCenterTitle(getResources().getString(R.string.title_forget_pwd));
		setLeftBack(R.drawable.title_back);
		initUI();
		initTab();
	}

	private void initUI(){
		tv_tel_reg=(TextView) findViewById(R.id.tv_tel_reg);
		tv_mail_reg=(TextView) findViewById(R.id.tv_mail_reg);
		tv_tel_reg.setOnClickListener(this);
		tv_mail_reg.setOnClickListener(this);
	}
	
	private void initTab(){
		// After a recreate the fragment manager has restored the tabs already; they are taken back
		// by their tags.
		forgetPhonePwdFragment=getSupportFragmentManager().findFragmentByTag(ForgetPhonePasswordFragment.class.getName());
		forgetEmailPwdFragment=getSupportFragmentManager().findFragmentByTag(ForgetEmailPasswordFragment.class.getName());
		// On first creation neither tag is found, so only the phone fragment is made here;
		// selectEmailTab creates the email fragment on demand.
		if(forgetPhonePwdFragment==null){
			forgetPhonePwdFragment=new ForgetPhonePasswordFragment();
		}
		// currentFragment is set when the phone fragment is first added, or to the restored tab
		// shown; addOrShowFragment needs it to be non-null.
		if(!forgetPhonePwdFragment.isAdded()){
			getSupportFragmentManager().beginTransaction().add(R.id.reg_layout,forgetPhonePwdFragment,ForgetPhonePasswordFragment.class.getName()).commit();
			currentFragment=forgetPhonePwdFragment;
		}else{
			// A hidden phone fragment means the email tab was showing. selectEmailTab then only
			// restyles the labels, because currentFragment already equals the email fragment and
			// addOrShowFragment does nothing.
			currentFragment=forgetPhonePwdFragment.isHidden()?forgetEmailPwdFragment:forgetPhonePwdFragment;
			if(currentFragment==forgetEmailPwdFragment)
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
		switch(v.getId()){
		case R.id.tv_tel_reg:
			selectPhoneTab();
			break;
		case R.id.tv_mail_reg:
			selectEmailTab();
			break;
		}
	}
	
	private void selectPhoneTab() {
		tv_tel_reg.setBackgroundResource(R.drawable.login_btn_left_select);
		tv_mail_reg.setBackgroundColor(getResources().getColor(R.color.transparent));
		tv_tel_reg.setTextColor(getResources().getColor(R.color.colorWhite));
		tv_mail_reg.setTextColor(getResources().getColor(R.color.color_content));
		if (forgetPhonePwdFragment == null) {
			forgetPhonePwdFragment = new ForgetPhonePasswordFragment();
		}
		addOrShowFragment(getSupportFragmentManager().beginTransaction(),
				forgetPhonePwdFragment);
	}

	private void selectEmailTab() {
		tv_tel_reg.setBackgroundColor(getResources().getColor(R.color.transparent));
		tv_mail_reg.setBackgroundResource(R.drawable.login_btn_right_select);
		tv_tel_reg.setTextColor(getResources().getColor(R.color.color_content));
		tv_mail_reg.setTextColor(getResources().getColor(R.color.colorWhite));
		if (forgetEmailPwdFragment == null) {
			forgetEmailPwdFragment = new ForgetEmailPasswordFragment();
		}
		addOrShowFragment(getSupportFragmentManager().beginTransaction(),
				forgetEmailPwdFragment);
	}
	
	/**
	 * Each newly added fragment is tagged with its class name, the same tag initTab searches for
	 * after a recreate. When the fragment is already current, the transaction is left uncommitted
	 * and nothing changes.
	 */
	private void addOrShowFragment(FragmentTransaction transaction,
			Fragment fragment) {
		if (currentFragment != fragment) {
			// A fragment that was added earlier is only shown again, so its existing views are
			// kept rather than rebuilt.
			if (!fragment.isAdded()) {
				transaction.hide(currentFragment)
						.add(R.id.reg_layout, fragment, fragment.getClass().getName()).commit();
			} else {
				transaction.hide(currentFragment).show(fragment).commit();
			}
			currentFragment = fragment;
		}
	}

}
