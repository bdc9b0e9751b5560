/*
 * Shows and edits a user profile stored as JSON under user_info in the application's
 * SharedPreferences. The field initializer parses that JSON into mUserInfo, and initViews copies
 * it into the nickname, age, height and weight fields and the two gender toggles. The chosen
 * gender is kept in mGender until saving. The right title button (onMoreLisenter) parses the
 * fields back into mUserInfo and writes the JSON again.
 */
package com.drabeto.relev.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.drabeto.relev.base.BaseActivity;
import com.drabeto.relev.common.EditTextWithLabel;
import com.drabeto.relev.model.UserInfo;
import com.drabeto.relev.view.R;
import com.drabeto.relev.view.VanchApplication;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

public class PersonalInfoActivity extends BaseActivity {

	private final static String USER_INFO_KEY = "user_info";

	private EditTextWithLabel mNickname;
	private EditTextWithLabel mAge;
	private EditTextWithLabel mHeight;
	private EditTextWithLabel mWeight;
	private ViewGroup mMale;
	private ViewGroup mFemale;
	/**
	 * The profile last saved with the save button, so the fields open with the stored data; before
	 * the first save it holds UserInfo's default values.
	 */
	private UserInfo mUserInfo = new Gson().fromJson(VanchApplication.getInstance()
			.getSharedPreferences().getString(USER_INFO_KEY, "{}"), UserInfo.class);
	/**
	 * Replaced in initViews by the stored gender through switchGender.
	 */
	private int mGender = UserInfo.GENDER_FEMALE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.settings_fragment);
		VanchApplication.context = this;
		initViews();
	}

	private void initViews() {
		setCenterTitle("个人信息");
		setLeftBack(R.drawable.iconarrowleft);

		setRightTitle("保存");

		mMale = (ViewGroup) findViewById(R.id.male);
		mFemale = (ViewGroup) findViewById(R.id.female);

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One listener serves both toggles and tells them apart by comparing the clicked
				// view with each group.
				if (v == mMale) {
					switchGender(UserInfo.GENDER_MALE);
				} else if (v == mFemale) {
					switchGender(UserInfo.GENDER_FEMALE);
				}
			}
		};
		mMale.setOnClickListener(listener);
		mFemale.setOnClickListener(listener);
		mNickname = (EditTextWithLabel) findViewById(R.id.nickname);
		mAge = (EditTextWithLabel) findViewById(R.id.user_age);
		mHeight = (EditTextWithLabel) findViewById(R.id.user_height);
		mWeight = (EditTextWithLabel) findViewById(R.id.user_weight);
		
		mNickname.getEditText().setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		
		mNickname.setText(mUserInfo.nickname);
		// Any stored value other than GENDER_MALE shows female as selected.
		switchGender(mUserInfo.gender);
		// Numbers are shown as text through string concatenation, so an unset value shows whatever
		// default UserInfo holds.
		mAge.setText(mUserInfo.age + "");
		mHeight.setText(mUserInfo.height + "");
		mWeight.getEditText().setText(mUserInfo.weight + "");
	}

	private void setSelected(ViewGroup vg, boolean select) {
		// The selected option is disabled along with its first two children, so its look changes
		// and it stops taking clicks until the other option is chosen.
		vg.setEnabled(!select);
		vg.getChildAt(0).setEnabled(!select);
		vg.getChildAt(1).setEnabled(!select);
	}

	private void switchGender(int gender) {
		mGender = gender;
		if (gender == UserInfo.GENDER_MALE) {
			setSelected(mMale, true);
			setSelected(mFemale, false);
		} else {
			setSelected(mMale, false);
			setSelected(mFemale, true);
		}
	}

	@Override
	public void onBackLisenter() {
		super.onBackLisenter();
		finish();
	}

	@Override
	public void onMoreLisenter() {
		super.onMoreLisenter();
		// Gson returns null when the stored string is empty, so a new UserInfo is created before
		// the fields are copied into it.
		if (mUserInfo == null) {
			mUserInfo = new UserInfo();
		}
		// Fields are set one at a time. For example, with age "30" and height "abc", nickname and
		// age are already changed on mUserInfo when height throws, the toast shows, and nothing is
		// written.
		try {
			mUserInfo.nickname = mNickname.getText().toString();
			mUserInfo.age = Integer.parseInt(mAge.getText().toString());
			mUserInfo.height = Integer.parseInt(mHeight.getText().toString());
			mUserInfo.weight = Integer.parseInt(mWeight.getEditText().getText().toString());
			mUserInfo.gender = mGender;
		} catch(Exception e) {
			Toast.makeText(getApplicationContext(), "年龄、身高、体重，请输入正确的数字!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// commit writes synchronously, and the success toast follows whatever commit returns.
		VanchApplication.getInstance().getSharedPreferences().edit()
				.putString(USER_INFO_KEY, new Gson().toJson(mUserInfo)).commit();
		Toast.makeText(getApplicationContext(), "保存成功！", Toast.LENGTH_SHORT)
				.show();

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);// 友盟统计
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);// 友盟统计
	}
}
