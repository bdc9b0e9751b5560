/*
 * Runs phone-number sign-up: the user enters a phone number, requests an SMS code, and submits the
 * code with a password to create an account. Tapping the get-code view checks the number, starts a
 * 60 second countdown and asks SMSSDK to send a code. Failures come back through the registered
 * EventHandler, which stops the countdown early. The register button checks every field, shows the
 * loading dialog and posts the form through RelevHttp. On success it saves the phone number under
 * "userinfo" and closes the host activity. The handler is registered in onResume and unregistered
 * in onDestroy.
 */
package com.drabeto.relev.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Editable;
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

import cn.smssdk.EventHandler;
import cn.smssdk.OnSendMessageHandler;
import cn.smssdk.SMSSDK;

import com.drabeto.relev.common.ActivityJump;
import com.drabeto.relev.common.LoadDialog;
import com.drabeto.relev.config.GattAttributes;
import com.drabeto.relev.https.HttpDataCallBack;
import com.drabeto.relev.https.RelevHttp;
import com.drabeto.relev.utils.AppUtils;
import com.drabeto.relev.view.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class PhoneRegisterFragment extends Fragment implements View.OnClickListener{
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	private String mParam1;
	private String mParam2;

	private LoadDialog dialog;
	private View view;
	private Button btn_reg;
	private TextView tv_agree;
	private EditText et_phone_reg, et_code_reg, et_reg_pwd;
	private TextView error_tips;
	private TextView tv_getcode;
	/**
	 * Country code sent both with the SMS request and with the registration form, so the code is
	 * checked against the same region it was sent to.
	 */
	private String countryCode = "86";
	/**
	 * Refreshed from the input fields on each click; phone is read for every button, the other two
	 * only when registering.
	 */
	private String phone = "", verificationCode = "", password = "";
	private EventHandler handler;
	private ImageView img_hidepass;
	/**
	 * False while the password is masked; each tap on img_hidepass flips it after swapping the
	 * transformation method and the eye icon.
	 */
	private boolean flag = false;

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param param1
	 *            Parameter 1.
	 * @param param2
	 *            Parameter 2.
	 * @return A new instance of fragment PhoneRegisterFragment.
	 */

	public static PhoneRegisterFragment newInstance(String param1, String param2) {
		PhoneRegisterFragment fragment = new PhoneRegisterFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public PhoneRegisterFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
		// Results are handed to the UI thread; only the non-success branch does visible work,
		// printing the Throwable, ending the countdown and telling the user.
		handler = new EventHandler() {
			public void afterEvent(final int event, final int result, final Object data) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						if (result == SMSSDK.RESULT_COMPLETE) {
							if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
								((Boolean) data).booleanValue();
							}
						} else {
							((Throwable) data).printStackTrace();
							if (isAdded()) {
								// cancel() alone does not call onFinish, so onFinish is called
								// directly to re-enable tv_getcode and restore its label at once
								// instead of waiting out the remaining seconds.
								timer.cancel();
								timer.onFinish();
								Toast.makeText(getActivity(), getResources().getString(R.string.server_failed), Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_phone_register, container,
				false);
		initView();
		return view;
	}

	private void initView() {
		dialog = new LoadDialog(getActivity());
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(AppUtils.keylistener);
		// 注册失败的提示信息
		error_tips = (TextView) view.findViewById(R.id.error_tips);
		// 电话号码输入
		et_phone_reg = (EditText) view.findViewById(R.id.et_phone_reg);
		// 验证码输入
		et_code_reg = (EditText) view.findViewById(R.id.et_code_reg);
		// 获取验证码
		tv_getcode = (TextView) view.findViewById(R.id.tv_getcode);
		// 密码输入
		et_reg_pwd = (EditText) view.findViewById(R.id.et_reg_pwd);
		img_hidepass = (ImageView)view.findViewById(R.id.img_hidepass);
		img_hidepass.setOnClickListener(this);
		// 注册按钮
		btn_reg = (Button) view.findViewById(R.id.btn_reg);
		// 同意《用户注册协议》
		tv_agree = (TextView) view.findViewById(R.id.tv_agree);
		
		tv_agree.setOnClickListener(this);
		btn_reg.setOnClickListener(this);
		tv_getcode.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PhoneRegisterFragment"); // 统计页面
		// Registered on every resume so SMSSDK results reach this fragment's handler while it is
		// on screen.
		SMSSDK.registerEventHandler(handler);
		
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("PhoneRegisterFragment");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The timer is cancelled so its ticks stop touching tv_getcode after the fragment is gone.
		if (timer != null) {
			timer.cancel();
		}
		SMSSDK.unregisterEventHandler(handler);
	}

	@Override
	public void onClick(View v) {
		// Read before the switch, so both the get-code and register branches check the number
		// currently typed, and the success callback saves this same field.
		phone = et_phone_reg.getText().toString();
		switch (v.getId()) {
		case R.id.img_hidepass://隐藏密码
			
			if(!flag){
				et_reg_pwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				//显示密码
				img_hidepass.setBackgroundResource(R.drawable.show_pass);
			}else{
				et_reg_pwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				img_hidepass.setBackgroundResource(R.drawable.hidden_pass);
			}
			flag = !flag;
			//光标始终在最后
			Editable etable = et_reg_pwd.getText();
			Selection.setSelection(etable, etable.length());
			
			et_reg_pwd.postInvalidate();
			break;
		case R.id.tv_agree:
			//用户注册协议
			ActivityJump.jumpToTermOfServiceActivity(getActivity());
			break;
		case R.id.tv_getcode:
			// Checks run in order, empty first and then format, and each failure shows its message
			// in error_tips and leaves the switch without sending anything.
			if (TextUtils.isEmpty(phone)) {
				error_tips.setVisibility(View.VISIBLE);
				error_tips.setText(getString(R.string.phone_no_emtry));
				break;
			}
			if (!AppUtils.isChinaPhoneLegal(phone)) {
				error_tips.setVisibility(View.VISIBLE);
				error_tips.setText(getString(R.string.correct_phone));
				break;
			}
			error_tips.setVisibility(View.GONE);
			// The countdown starts before the SMS request and disables tv_getcode on each tick, so
			// repeated taps are blocked for the 60 seconds, or until the request fails.
			timer.start();
			// Only this SMS request trims the number; validation and registration use the text as
			// typed.
			SMSSDK.getVerificationCode(countryCode, phone.trim(),
					new OnSendMessageHandler() {

						@Override
						public boolean onSendMessage(String country, String phone) {
							return false;
						}
					});

			break;
		case R.id.btn_reg:
			verificationCode = et_code_reg.getText().toString();
			password = et_reg_pwd.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				error_tips.setVisibility(View.VISIBLE);
				error_tips.setText(getString(R.string.phone_no_emtry));
				break;
			}
			if (!AppUtils.isChinaPhoneLegal(phone)) {
				error_tips.setVisibility(View.VISIBLE);
				error_tips.setText(getString(R.string.correct_phone));
				break;
			}
			if (TextUtils.isEmpty(verificationCode)) {
				error_tips.setVisibility(View.VISIBLE);
				error_tips.setText(getString(R.string.code_no_emtry));
				break;
			}
			if (TextUtils.isEmpty(password)) {
				error_tips.setVisibility(View.VISIBLE);
				error_tips.setText(getString(R.string.pwd_no_emtry));
				break;
			}
			// Both ends are inclusive: a 5-character password is rejected, while 6 or 18
			// characters pass.
			if (password.length() < 6 || password.length() > 18) {
				error_tips.setVisibility(View.VISIBLE);
				error_tips.setText(getString(R.string.pwd_length));
				break;
			}
			// The dialog opens before the request, and both HttpSuccess and HttpFail close it
			// through dismiss().
			dialog.show();
			dialog.setLoadContent(getString(R.string.register));
			error_tips.setVisibility(View.GONE);
			// Sends the SMS app key, phone, country code, typed code, password and the current
			// date from AppUtils in one registration call.
			RelevHttp.UserRegister(GattAttributes.SMS_APP_KEY, phone,
					countryCode, verificationCode, password,
					AppUtils.getCurDate(), new HttpDataCallBack() {

						@SuppressLint("CommitPrefEdits")
						@Override
						public void HttpSuccess(String _result) {
							// The fragment may have left its activity while the request ran.
							if (!isAdded())
								return;
							try {

								// Dismissed before parsing, so a malformed reply or missing
								// "result" key still closes the dialog; the catch then shows
								// server_failed.
								dismiss();
								JSONObject jsonObject = new JSONObject(_result);
								int result = jsonObject.getInt("result");
								// 0 shows the server's own msg, 1 is success, 2 carries a status
								// code; any other value only closes the dialog.
								switch (result) {
								case 0:
									String msg = jsonObject.getString("msg");
									Toast.makeText(getActivity(), msg,
											Toast.LENGTH_SHORT).show();
									break;
								case 1:
									Toast.makeText(getActivity(), "注册成功！",
											Toast.LENGTH_SHORT).show();
									// The phone number is saved before finish() so it can be read
									// back from the "userinfo" preferences after this screen
									// closes.
									SharedPreferences preferences = getActivity()
											.getSharedPreferences("userinfo",
													Activity.MODE_PRIVATE);
									SharedPreferences.Editor editor = preferences
											.edit();
									editor.putString("user_phone", phone);
									editor.commit();
									getActivity().finish();
									break;
								case 2:
									int status = jsonObject.getInt("status");
									// 468 shows a wrong-code message and 467 a too-many-checks
									// message; other status values under result 2 show nothing.
									if (status == 468) {
										Toast.makeText(getActivity(),
												"验证码错误！",
												Toast.LENGTH_SHORT).show();
									} else if (status == 467) {
										Toast.makeText(getActivity(),
												"请求校验验证码频繁,请稍后尝试！",
												Toast.LENGTH_SHORT).show();
									}
									break;
								}

							} catch (Exception e) {
								e.printStackTrace();
								// A malformed reply, or one that lacks a field, still gets an answer.
								Toast.makeText(getActivity(), getResources().getString(R.string.server_failed), Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void HttpFail(int ErrCode) {
							// Same guard as the success path: no dialog or toast once the fragment
							// has been detached.
							if (!isAdded())
								return;
							dismiss();
							Toast.makeText(
									getActivity(),
									getResources().getString(
											R.string.server_failed),
									Toast.LENGTH_SHORT).show();
						}
					});
			break;
		}
	}

	/**
	 * Guards against a call made before initView has created the dialog.
	 */
	private void dismiss() {

		if (dialog != null)
			dialog.dismiss();
	}

	// 获取短信验证码
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {

		// Runs once per second for 60 seconds, keeping tv_getcode disabled; integer division
		// truncates, so 42500 ms left shows as "42" followed by the again_get_time text.
		@Override
		public void onTick(long millisUntilFinished) {
			tv_getcode.setEnabled(false);
			tv_getcode.setText(millisUntilFinished / 1000
					+ getResources().getString(R.string.again_get_time));

		}

		@Override
		public void onFinish() {
			// Called both when the 60 seconds run out and directly from the SMS failure path, so
			// the get-code view becomes clickable again in either case.
			tv_getcode.setEnabled(true);
			tv_getcode.setText(getResources().getString(R.string.again));

		}
	};
}
