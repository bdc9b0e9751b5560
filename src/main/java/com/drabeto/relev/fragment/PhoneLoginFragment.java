/*
 * Logs a user in with phone number and password through RelevHttp.UserLogin, passing "phone" as
 * the login kind. onClick checks the input, shows the LoadDialog, and on result 1 copies the
 * reply's userInfo object into the "userinfo" SharedPreferences with isLogin set. It then opens
 * PersonInfoActivity and finishes its own activity; result 0 shows the server's msg. onResume
 * reads the same store to prefill the phone field with the last saved number. A forgot-password
 * link opens ForgetPasswordActivity, and an eye icon toggles whether the password is shown.
 */
package com.drabeto.relev.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeto.relev.activity.ForgetPasswordActivity;
import com.drabeto.relev.activity.PersonInfoActivity;
import com.drabeto.relev.common.LoadDialog;
import com.drabeto.relev.https.HttpDataCallBack;
import com.drabeto.relev.https.RelevHttp;
import com.drabeto.relev.utils.AppUtils;
import com.drabeto.relev.view.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class PhoneLoginFragment extends Fragment implements View.OnClickListener{

	/** 手机号输入框 */
	private EditText et_phone;
	/** 密码输入框 */
	private EditText et_password;
	/** 登录按钮 */
	private Button btn_login;
	/** 忘记密码按钮 */
	private TextView tv_forget_password;
	/** 隐藏/显示 按钮 */
	private ImageView img_hidepass;
	
	private LoadDialog dialog;
	
	/**
	 * True while the password is shown as plain text; each img_hidepass click flips it and swaps
	 * the icon.
	 */
	private boolean flag = false;
	
	private TextView login_tips;
	
	private View view;
	
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;


	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment PhoneLoginFragment.
	 */
	public static PhoneLoginFragment newInstance(String param1, String param2) {
		PhoneLoginFragment fragment = new PhoneLoginFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public PhoneLoginFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.fragment_phone_login, container, false);
		initView();
		return view;
	}
	
	/**
	 * Must run after view is inflated, since every lookup goes through it. The phone field gets
	 * the phone keyboard and a LengthFilter of 11, so a 13-character paste is cut to its first 11.
	 */
	private void initView(){
		dialog = new LoadDialog(getActivity());
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(AppUtils.keylistener);
		login_tips = (TextView) view.findViewById(R.id.login_tips);
		et_phone = (EditText) view.findViewById(R.id.et_phone);
		//电话号码输入类型
		et_phone.setInputType(InputType.TYPE_CLASS_PHONE);
		//限制输入字符个数
		InputFilter[] filter={new InputFilter.LengthFilter(11)};
		et_phone.setFilters(filter);
		et_password = (EditText) view.findViewById(R.id.et_password);
		btn_login = (Button) view.findViewById(R.id.btn_login);
		tv_forget_password = (TextView) view.findViewById(R.id.tv_forget_password);
		img_hidepass = (ImageView) view.findViewById(R.id.img_hidepass);
		img_hidepass.setOnClickListener(this);
		tv_forget_password.setOnClickListener(this);
		btn_login.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Both fields are read on every click, though only the login branch uses them.
		String phone = et_phone.getText().toString();
		String password = et_password.getText().toString();
		switch (v.getId()) {
			case R.id.img_hidepass:
				if(!flag){
					et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					img_hidepass.setBackgroundResource(R.drawable.show_pass);
				}else{
					et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
					img_hidepass.setBackgroundResource(R.drawable.hidden_pass);
				}
				flag = flag?false:true;
				// Moves the cursor after the last character so typing continues at the end after
				// the display switch.
				Editable etable = et_password.getText();
				Selection.setSelection(etable, etable.length());
				et_password.postInvalidate();
				break;
			case R.id.tv_forget_password:
				Intent intent = new Intent();
				intent.setClass(getActivity(), ForgetPasswordActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_login:
				// Checks run in order and only the first failure is shown: empty phone, invalid
				// phone, then empty password; the password length is not checked here.
				if(TextUtils.isEmpty(phone)){
					login_tips.setVisibility(View.VISIBLE);
					login_tips.setText(getResources().getString(R.string.phone_no_emtry));
				}else if(!AppUtils.isChinaPhoneLegal(phone)){
					login_tips.setVisibility(View.VISIBLE);
					login_tips.setText(getResources().getString(R.string.correct_phone));
				}else if(TextUtils.isEmpty(password)){
					login_tips.setVisibility(View.VISIBLE);
					login_tips.setText(getResources().getString(R.string.pwd_no_emtry));
				}else{
					dialog.show();
					dialog.setLoadContent(getResources().getString(R.string.logging));
					login_tips.setVisibility(View.GONE);
					RelevHttp.UserLogin(phone, password, "phone", new HttpDataCallBack() {
						@Override
						public void HttpSuccess(String _result) {
							// The fragment may have left its activity while the request ran.
							if (!isAdded())
								return;
							try {
								// Closing the dialog before parsing means it closes even when
								// parsing throws.
								dismiss();
								JSONObject jsonObject = new JSONObject(_result);
								int result = jsonObject.getInt("result");
								// A result other than 1 or 0 closes the dialog and shows nothing.
								if(result == 1){
									// Every userInfo field below is required. A missing key throws
									// before commit, so nothing is stored and the screen stays
									// open with the server_failed message.
									JSONObject userInfo = jsonObject.getJSONObject("userInfo");
									SharedPreferences preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = preferences.edit();
									editor.putInt("user_id", userInfo.getInt("user_id"));
									editor.putString("user_nick", userInfo.getString("user_nick"));
									editor.putString("user_brith", userInfo.getString("user_brith"));
									editor.putString("user_pain_cause", userInfo.getString("user_pain_cause"));
									editor.putString("user_pain_region", userInfo.getString("user_pain_region"));
									editor.putString("user_sex", userInfo.getString("user_sex"));
									editor.putString("user_height", userInfo.getString("user_height"));
									editor.putString("user_weight", userInfo.getString("user_weight"));
									editor.putString("user_phone",userInfo.getString("user_phone"));
									editor.putString("user_email", userInfo.getString("user_email"));
									// isLogin is set in the same commit as the profile fields, so
									// it is stored only when every field was read.
									editor.putBoolean("isLogin", true);
									// commit writes synchronously, so the values are saved before
									// the next activity starts.
									editor.commit();
									
									Intent intent = new Intent();
									intent.setClass(getActivity(), PersonInfoActivity.class);
									startActivity(intent);
									
									// Finishing removes the login screen, so going back from
									// PersonInfoActivity does not return here.
									getActivity().finish();
								}else if(result == 0){
									String msg = jsonObject.getString("msg");
									Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
								// A malformed reply, or one that lacks a field, still gets an answer.
								Toast.makeText(getActivity(), getResources().getString(R.string.server_failed), Toast.LENGTH_SHORT).show();
							}
						}
						
						@Override
						public void HttpFail(int ErrCode) {
							if (!isAdded())
								return;
							dismiss();
							Toast.makeText(getActivity(), getResources().getString(R.string.server_failed), Toast.LENGTH_SHORT).show();
						}
					});
				}
				break;

			default:
				break;
		}
	}
	
	private void dismiss(){
		if(dialog != null){
			dialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PhoneLoginFragment");
		// The phone saved by the last successful login prefills the field on each resume; if
		// nothing was saved, the field keeps what was typed.
		SharedPreferences preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		if(!TextUtils.isEmpty(preferences.getString("user_phone", ""))){
			et_phone.setText(preferences.getString("user_phone",""));
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PhoneLoginFragment");
	}
}
