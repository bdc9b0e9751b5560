/*
 * Signs a user in with an email address and password, using a login layout whose phone field is
 * repurposed for email. Taps arrive at onClick: the eye icon toggles password visibility, the
 * forgot-password link opens ForgetPasswordActivity, and the login button checks the input, shows
 * a loading dialog and calls RelevHttp.UserLogin with an anonymous callback. When the result is 1,
 * the callback writes the returned user fields into the "userinfo" preferences file and moves to
 * PersonInfoActivity. onResume reads "user_email" back from that same file to prefill the field.
 * initView must run inside onCreateView before any click, because every handler uses the views and
 * dialog it assigns.
 */
package com.drabeto.relev.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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

import com.drabeto.relev.activity.ForgetPasswordActivity;
import com.drabeto.relev.activity.PersonInfoActivity;
import com.drabeto.relev.common.LoadDialog;
import com.drabeto.relev.https.HttpDataCallBack;
import com.drabeto.relev.https.RelevHttp;
import com.drabeto.relev.utils.AppUtils;
import com.drabeto.relev.view.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 邮箱登录
 */

public class EmailLoginFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private EditText et_password;
    //邮箱
    private EditText et_email;
    private Button btn_login;
    private TextView tv_forget_password;
    private View view;

    private String mParam1;
    private String mParam2;
    private LoadDialog dialog;
    private ImageView img_hidepass;
    private TextView login_tips;
    /**
     * Password visibility state: false while the text is masked, so the first tap on the eye icon
     * reveals it.
     */
    private boolean flag=false;

    public EmailLoginFragment() {}

    /**
     * Passes the two strings through setArguments rather than the constructor, so they are still
     * there when the system recreates the fragment with the empty constructor.
     */
    public static EmailLoginFragment newInstance(String param1, String param2) {
        EmailLoginFragment fragment = new EmailLoginFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is created with the plain constructor instead of
        // newInstance.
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
        // initView looks up views inside the layout just inflated, so it must come after the
        // inflate call.
        initView();
        return view;
    }

    private void initView() {
        // One dialog is created per view and reused for every login attempt. Touches outside it do
        // not close it, so it stays up until a callback dismisses it.
        dialog=new LoadDialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(AppUtils.keylistener);
        // The phone-login layout supplies this field, so only its hint is changed to ask for an
        // email.
        et_email=(EditText) view.findViewById(R.id.et_phone);
        et_email.setHint(getResources().getString(R.string.enter_email));
        et_password=(EditText) view.findViewById(R.id.et_password);
        img_hidepass=(ImageView) view.findViewById(R.id.img_hidepass);
        img_hidepass.setOnClickListener(this);
        btn_login=(Button) view.findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        login_tips=(TextView) view.findViewById(R.id.login_tips);
        tv_forget_password=(TextView) view.findViewById(R.id.tv_forget_password);
        tv_forget_password.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_hidepass:
                //设置密码可视
                if (!flag) {
                    // HideReturnsTransformationMethod shows the characters as typed instead of
                    // masking them.
                    et_password.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    img_hidepass.setBackgroundResource(R.drawable.show_pass);
                } else {
                    //设置成隐藏密码
                    et_password
                            .setTransformationMethod(PasswordTransformationMethod.getInstance());
                    img_hidepass.setBackgroundResource(R.drawable.hidden_pass);
                }
                // The flag is flipped after the branch is chosen, so it always names what the
                // field now shows.
                flag = !flag;
                // Moves the cursor to the end of the text, so typing continues after the last
                // character once the display mode changes.
                Editable etable = et_password.getText();
                Selection.setSelection(etable, etable.length());
                et_password.postInvalidate();
                break;
            //忘记密码
            case R.id.tv_forget_password:
                Intent intent=new Intent();
                intent.setClass(getActivity(),ForgetPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_login:
                // The inputs are read only when the login button is pressed, not for the other
                // clicks.
                final String email=et_email.getText().toString();
                final String password=et_password.getText().toString();
                // The checks run in order and the first failure wins: it shows a single tip and
                // sends no request. For example, an empty email with an empty password shows only
                // the empty-email message.
                if (TextUtils.isEmpty(email)) {
                    login_tips.setVisibility(View.VISIBLE);
                    login_tips.setText(getResources().getString(R.string.email_no_emtry));
                    return;
                }
                if (!AppUtils.isEmail(email)) {
                    login_tips.setVisibility(View.VISIBLE);
                    login_tips.setText(getResources().getString(R.string.correct_email));
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    login_tips.setVisibility(View.VISIBLE);
                    login_tips.setText(getResources().getString(R.string.pwd_no_emtry));
                    return;
                }
                // The old tip is hidden only once all checks pass and the request is about to go
                // out.
                dialog.show();
                dialog.setLoadContent(getResources().getString(R.string.logging));
                login_tips.setVisibility(View.GONE);
                // The string "email" is passed as the third argument, alongside the two
                // credentials.
                RelevHttp.UserLogin(
                        email,
                        password,
                        "email",
                        new HttpDataCallBack() {
                            @Override
                            public void HttpSuccess(String _result) {
                                // The fragment may have left its activity while the request ran.
                                if (!isAdded())
                                    return;
                                try {
                                    // The dialog is dismissed before parsing, so it closes even if
                                    // the reply turns out to be unreadable.
                                    dismiss();
                                    JSONObject jsonObject = new JSONObject(_result);
                                    int result = jsonObject.getInt("result");
                                    // Only results 1 and 0 are handled. Any other value closes the
                                    // dialog without showing a message.
                                    if(result == 1)
                                    {
                                        JSONObject userinfo = jsonObject.getJSONObject("userInfo");
                                        // EmailRegisterFragment writes to this same "userinfo"
                                        // file and onResume reads from it, so the key names here
                                        // must match theirs.
                                        SharedPreferences sp = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor edit = sp.edit();
                                        //编辑用户信息
                                        edit.putInt("user_id", userinfo.getInt("user_id"));
                                        edit.putString("user_nick", userinfo.getString("user_nick"));
                                        edit.putString("user_brith", userinfo.getString("user_brith"));
                                        edit.putString("user_pain_cause", userinfo.getString("user_pain_cause"));
                                        edit.putString("user_pain_region", userinfo.getString("user_pain_region"));
                                        edit.putString("user_sex", userinfo.getString("user_sex"));
                                        edit.putString("user_height", userinfo.getString("user_height"));
                                        edit.putString("user_weight", userinfo.getString("user_weight"));
                                        edit.putString("user_phone", userinfo.getString("user_phone"));
                                        edit.putString("user_email", userinfo.getString("user_email"));
                                        // isLogin marks the stored profile as a signed-in session.
                                        edit.putBoolean("isLogin", true);
                                        // commit writes synchronously, so the values are stored
                                        // before PersonInfoActivity starts.
                                        edit.commit();
                                        Intent intent =new Intent();
                                        intent.setClass(getActivity(), PersonInfoActivity.class);
                                        startActivity(intent);
                                        // Finishing the host removes the login screen once the
                                        // next activity has been started.
                                        getActivity().finish();
                                    }else if (result==0){
                                        // msg is read only in the failure branch, so a successful
                                        // reply does not need to carry it.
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
                break;

        }
    }
    /**
     * The null check covers a call made before initView has created the dialog.
     */
    private void dismiss(){
        if(dialog != null){
            dialog.dismiss();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking. Each onPageStart here is paired with an onPageEnd under the same
        // name in onPause.
        MobclickAgent.onPageStart("EmailLoginFragment");
        //读取上次登录时的邮箱
        SharedPreferences sp = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        if(!TextUtils.isEmpty(sp.getString("user_email","")))
        {
            et_email.setText(sp.getString("user_email", ""));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the analytics page span opened in onResume.
        MobclickAgent.onPageEnd("EmailLoginFragment");
    }
}
