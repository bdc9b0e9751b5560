/*
 * Resets a phone account's password in two steps: an SMS verification code requested through
 * SMSSDK for country code 86, then RelevHttp.ForgetPhonePassword with the phone, code and new
 * password. onClick drives both steps. It checks the input in a fixed order and shows the first
 * problem in error_tips. It starts a 60-second countdown that disables the code button, and it
 * shows the LoadDialog while the reset request runs. The SMSSDK handler built in onCreate is
 * registered in onResume and removed in onDestroy, where the timer is also cancelled. A result of
 * 1 finishes the hosting activity.
 */
package com.drabeto.relev.fragment;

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

import com.drabeto.relev.common.LoadDialog;
import com.drabeto.relev.config.GattAttributes;
import com.drabeto.relev.https.HttpDataCallBack;
import com.drabeto.relev.https.RelevHttp;
import com.drabeto.relev.utils.AppUtils;
import com.drabeto.relev.view.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class ForgetPhonePasswordFragment extends Fragment implements View.OnClickListener{

	/**
	 * Sent both to SMSSDK and to the reset request, while the number itself is checked with
	 * AppUtils.isChinaPhoneLegal.
	 */
	private String countryCode = "86";
	/** 手机号输入框 */
	private EditText et_phone_reg;
	/** 验证码输入框 */
	private EditText et_code_reg;
	/** 获取验证码按钮 */
	private TextView tv_getcode;
	/** 密码输入框 */
	private EditText et_reg_pwd;
	/** 隐藏/显示 按钮 */
	private ImageView img_hidepass;
	/** 完成按钮 */
	private Button btn_reg;
	
	/** 错误提示 */
	private TextView error_tips;
	/** 注册协议 */
	private TextView tv_agree;
	/** 手机号 */
	private String phone = "";
	/** 验证码 */
	private String verificationCode = "";
	/** 密码 */
	private String password = "";
	
	/**
	 * True while the password is shown as plain text; it starts false to match the masked field,
	 * and each img_hidepass click flips it.
	 */
	private boolean flag = false;
	
	private EventHandler handler;
	
	private LoadDialog dialog;
	
	private View view;
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;

	/**
	 * Ticks every second for 60 seconds, keeping tv_getcode disabled and showing whole seconds
	 * left: 59999 ms left gives 59999 / 1000 = 59 followed by the again_get_time text. onFinish
	 * re-enables the button; the SMS error path calls it right after cancel so the user need not
	 * wait out the minute.
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {
		
		@Override
		public void onTick(long millisUntilFinished) {
			tv_getcode.setEnabled(false);
			tv_getcode.setText(millisUntilFinished / 1000 + getResources().getString(R.string.again_get_time));
		}
		
		@Override
		public void onFinish() {
			tv_getcode.setEnabled(true);
			tv_getcode.setText(getResources().getString(R.string.again));
		}
	};
	
	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment ForgetPhonePasswordFragment.
	 */
	public static ForgetPhonePasswordFragment newInstance(String param1, String param2) {
		// Arguments go into a Bundle rather than fields so onCreate can read them back when the
		// framework recreates the fragment with the empty constructor.
		ForgetPhonePasswordFragment fragment = new ForgetPhonePasswordFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public ForgetPhonePasswordFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
		
		// SMSSDK results are moved onto the UI thread with runOnUiThread. On a failure, data is
		// cast to Throwable and printed, the countdown ends and the user is told.
		handler = new EventHandler() {
			@Override
			public void afterEvent(final int event,final int result, final Object data) {
				getActivity().runOnUiThread(new Runnable() {
	                public void run() {
	                	// On success nothing on screen changes; the countdown started in onClick
	                	// keeps running until it ends.
	                	if (result == SMSSDK.RESULT_COMPLETE) {
	                		if(event == SMSSDK.EVENT_GET_VERIFICATION_CODE){
	                			boolean b = (Boolean) data;
	                		}
	                    } else{
	                    	// 处理错误的结果
	                    	((Throwable) data).printStackTrace();
	                    	// getResources and getActivity need an attached fragment, so the timer
	                    	// reset and toast are skipped once it has left its activity.
	                    	if (isAdded()) {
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
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.fragment_phone_register, container, false);
		initView();
		return view;
	}
	
	/**
	 * Reuses the registration layout: the agreement text is hidden and the password hint and
	 * submit label are changed for a password reset. Every lookup goes through view, so this must
	 * run after inflation in onCreateView. The dialog ignores outside touches and uses
	 * AppUtils.keylistener for key events.
	 */
	private void initView(){
		dialog = new LoadDialog(getActivity());
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(AppUtils.keylistener);
		tv_agree = (TextView) view.findViewById(R.id.tv_agree);
		tv_agree.setVisibility(View.GONE);
		error_tips = (TextView) view.findViewById(R.id.error_tips);
		et_phone_reg = (EditText) view.findViewById(R.id.et_phone_reg);
		et_code_reg = (EditText) view.findViewById(R.id.et_code_reg);
		tv_getcode = (TextView) view.findViewById(R.id.tv_getcode);
		et_reg_pwd = (EditText) view.findViewById(R.id.et_reg_pwd);
		et_reg_pwd.setHint(getResources().getString(R.string.enter_new_pwd));
		img_hidepass = (ImageView) view.findViewById(R.id.img_hidepass);
		img_hidepass.setOnClickListener(this);
		btn_reg = (Button) view.findViewById(R.id.btn_reg);
		btn_reg.setText(getResources().getString(R.string.finish_text));
		btn_reg.setOnClickListener(this);
		tv_getcode.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ForgetPhonePasswordFragment");
		// Verification-code results reach the handler only after this registration; onDestroy
		// removes it.
		SMSSDK.registerEventHandler(handler);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ForgetPhonePasswordFragment");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops ticks that would otherwise touch tv_getcode and getResources after the fragment is
		// destroyed.
		if(timer != null){
			timer.cancel();
		}
		SMSSDK.unregisterEventHandler(handler);
	}
	
	@Override
	public void onClick(View v) {
		// Read afresh on every click so both the code button and the finish button check the
		// current text.
		phone = et_phone_reg.getText().toString();
		switch (v.getId()) {
			case R.id.img_hidepass:
				if(!flag){
					et_reg_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					img_hidepass.setBackgroundResource(R.drawable.show_pass);
				}else{
					et_reg_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					img_hidepass.setBackgroundResource(R.drawable.hidden_pass);
				}
				
				flag = flag?false:true;
				
				// Puts the cursor after the last character so typing continues at the end after
				// the display switch.
				Editable etable = et_reg_pwd.getText();
				Selection.setSelection(etable, etable.length());
				et_reg_pwd.postInvalidate();
				break;
			case R.id.tv_getcode:
				// 获取手机验证码
				if(TextUtils.isEmpty(phone)){
					error_tips.setVisibility(View.VISIBLE);
					error_tips.setText(getResources().getString(R.string.phone_no_emtry));
				}else if(!AppUtils.isChinaPhoneLegal(phone)){
					error_tips.setVisibility(View.VISIBLE);
					error_tips.setText(getResources().getString(R.string.correct_phone));
				}else{
					error_tips.setVisibility(View.GONE);
					// The countdown starts before the request so the button is disabled at once;
					// a failed send ends it.
					timer.start();
					// 请求验证码，其中country表示国家代码，phone表示手机号码
					SMSSDK.getVerificationCode(countryCode, phone.trim(), new OnSendMessageHandler() {
						@Override
						public boolean onSendMessage(String country, String phone) {
							return false;
						}
					});
				}
				break;
			// Checks run in order and only the first failure is shown: empty phone, invalid phone,
			// empty code, empty password, then a length of 6 to 18 inclusive, so 5 characters
			// shows pwd_length while 6 or 18 go on to the request.
			case R.id.btn_reg:
				verificationCode = et_code_reg.getText().toString();
				password = et_reg_pwd.getText().toString();
				if(TextUtils.isEmpty(phone)){
					error_tips.setVisibility(View.VISIBLE);
					error_tips.setText(getResources().getString(R.string.phone_no_emtry));
				}else if(!AppUtils.isChinaPhoneLegal(phone)){
					error_tips.setVisibility(View.VISIBLE);
					error_tips.setText(getResources().getString(R.string.correct_phone));
				}else if(TextUtils.isEmpty(verificationCode)){
					error_tips.setVisibility(View.VISIBLE);
					error_tips.setText(getResources().getString(R.string.code_no_emtry));
				}else if(TextUtils.isEmpty(password)){
					error_tips.setVisibility(View.VISIBLE);
					error_tips.setText(getResources().getString(R.string.pwd_no_emtry));
				}else if(password.length() >= 6 && password.length() <= 18){
					dialog.show();
					dialog.setLoadContent(getResources().getString(R.string.modifying));
					error_tips.setVisibility(View.GONE);
					// The server checks the SMS code itself, so SMS_APP_KEY and the country code
					// travel with the phone, code and new password.
					RelevHttp.ForgetPhonePassword(GattAttributes.SMS_APP_KEY, phone, countryCode, verificationCode, password, new HttpDataCallBack() {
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
								
								// Result 0 shows the server's msg, and 1 shows success and closes
								// the activity. Result 2 reads status: 468 and 467 each get their
								// own toast, while any other status, or any other result, shows
								// nothing.
								switch (result) {
								case 0:
										//失败
									String msg = jsonObject.getString("msg");
									Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
									break;
								case 1:
									//成功
									Toast.makeText(getActivity(), "修改成功！", Toast.LENGTH_SHORT).show();
									
									getActivity().finish();
									
									
									break;
								case 2:
									//其他失败
									int status = jsonObject.getInt("status");
									if(status == 468){
										Toast.makeText(getActivity(), "验证码错误！", Toast.LENGTH_SHORT).show();
									}else if(status == 467){
										Toast.makeText(getActivity(), "请求校验验证码频繁,请稍后尝试！", Toast.LENGTH_SHORT).show();
									}
									break;
								default:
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
							if (!isAdded())
								return;
							dismiss();
							Toast.makeText(getActivity(), getResources().getString(R.string.server_failed), Toast.LENGTH_SHORT).show();
						}
					});
					
				}else{
					error_tips.setVisibility(View.VISIBLE);
					error_tips.setText(getResources().getString(R.string.pwd_length));
				}
				break;
	
			default:
				break;
		}
	}
	
	/**
	 * Null check, since dialog is only created in initView.
	 */
	private void dismiss(){
		if(dialog != null){
			dialog.dismiss();
		}
	}
}
