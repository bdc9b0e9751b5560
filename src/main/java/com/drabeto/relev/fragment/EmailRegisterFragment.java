/*
 * Registers a new account from an email address and password. onClick handles three taps: the eye
 * icon toggles password visibility, the terms link opens the terms-of-service screen through
 * ActivityJump, and the register button checks the input, shows a loading dialog and calls
 * RelevHttp.UserEmailRegister. A successful reply stores the email under "user_email" in the
 * "userinfo" preferences file and then finishes the host activity. EmailLoginFragment reads that
 * key in onResume to prefill its field. initView must have run in onCreateView before any click,
 * since the handlers use the views and dialog it sets.
 */
package com.drabeto.relev.fragment;

import android.content.Context;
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

import com.drabeto.relev.common.ActivityJump;
import com.drabeto.relev.common.LoadDialog;
import com.drabeto.relev.https.HttpDataCallBack;
import com.drabeto.relev.https.RelevHttp;
import com.drabeto.relev.utils.AppUtils;
import com.drabeto.relev.view.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 邮箱注册
 */

public class EmailRegisterFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle keys shared by newInstance and onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private EditText et_mail_reg;
    private EditText et_mail_password_reg;
    private Button btn_email_reg;

    private String mParam1;
    private String mParam2;
    private View view;
    private LoadDialog dialog;
    private ImageView img_hidepass;
    private TextView email_tips;
    private TextView tv_agree;
    /**
     * False while the password is masked, so the first tap on the eye icon reveals it.
     */
    private boolean flag=false;

    public EmailRegisterFragment() {}


    /**
     * Values passed through setArguments survive system recreation, which calls the empty
     * constructor.
     */
    public static EmailRegisterFragment newInstance(String param1, String param2) {
        EmailRegisterFragment fragment = new EmailRegisterFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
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
        view = inflater.inflate(R.layout.fragment_email_register, container, false);
        // initView looks up views inside the layout just inflated, so it must come after inflate.
        initView();
        return view;
    }

    private void initView() {
        // Touches outside do not close the dialog, so it stays up until a callback dismisses it.
        dialog = new LoadDialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(AppUtils.keylistener);
        et_mail_reg=(EditText) view.findViewById(R.id.et_mail_reg);
        et_mail_password_reg=(EditText) view.findViewById(R.id.et_mail_password_reg);
        img_hidepass=(ImageView) view.findViewById(R.id.img_hidepass);
        img_hidepass.setOnClickListener(this);
        email_tips=(TextView) view.findViewById(R.id.email_tips);
        btn_email_reg=(Button) view.findViewById(R.id.btn_email_reg);
        tv_agree=(TextView) view.findViewById(R.id.tv_agree);
        tv_agree.setOnClickListener(this);
        btn_email_reg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both fields are read on every click, including the eye icon and the terms link. They are
        // final so the callback below can capture email.
        final String email=et_mail_reg.getText().toString();
        final String password=et_mail_password_reg.getText().toString();
        switch (v.getId()) {
            case R.id.img_hidepass:
                //设置密码可视
                if (!flag) {
                    et_mail_password_reg.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    img_hidepass.setBackgroundResource(R.drawable.show_pass);
                } else {
                    //设置成隐藏密码
                    et_mail_password_reg
                            .setTransformationMethod(PasswordTransformationMethod.getInstance());
                    img_hidepass.setBackgroundResource(R.drawable.hidden_pass);
                }
                // The flag is flipped after the branch, so it describes what the field now shows.
                flag = !flag;
                Editable etable = et_mail_password_reg.getText();
                // Moves the cursor to the end of the text after the display change.
                Selection.setSelection(etable, etable.length());
                et_mail_password_reg.postInvalidate();
                break;
            case R.id.btn_email_reg:
                // The first failing check shows its tip and returns without sending a request.
                if (TextUtils.isEmpty(email)) {
                    email_tips.setVisibility(View.VISIBLE);
                    email_tips.setText(getResources().getString(R.string.email_no_emtry));
                    return;
                }
                if (!AppUtils.isEmail(email)) {
                    email_tips.setVisibility(View.VISIBLE);
                    email_tips.setText(getResources().getString(R.string.correct_email));
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    email_tips.setVisibility(View.VISIBLE);
                    email_tips.setText(getResources().getString(R.string.pwd_no_emtry));
                    return;
                }
                // Accepts 6 to 18 characters inclusive. A 5-character password shows the length
                // tip, 18 characters pass, and 19 are rejected.
                if (password.length()<6||password.length()>18) {
                    email_tips.setVisibility(View.VISIBLE);
                    email_tips.setText(getResources().getString(R.string.pwd_length));
                    return;
                }
                dialog.show();
                dialog.setLoadContent(getResources().getString(R.string.register));
                // Old tips are cleared only once every check has passed.
                email_tips.setVisibility(View.GONE);
                RelevHttp.UserEmailRegister(
                        email,
                        password,
                        AppUtils.getCurDate(),
                        new HttpDataCallBack() {
                            @Override
                            public void HttpSuccess(String _result) {
                                // The fragment may have left its activity while the request ran.
                                if (!isAdded())
                                    return;
                                try {
                                    // The dialog is closed before parsing, so it goes away even if
                                    // the reply cannot be read.
                                    dismiss();
                                    JSONObject jsonObject = new JSONObject(_result);
                                    int result = jsonObject.getInt("result");
                                    // msg is read before the branch, so a reply lacking it goes to
                                    // the catch block whatever its result.
                                    String msg = jsonObject.getString("msg");
                                    if (result == 0) {
                                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                    } else if (result == 1) {
                                        // On success the server message is shown before the screen
                                        // closes.
                                        Toast.makeText(getActivity(), msg,Toast.LENGTH_SHORT).show();
                                        SharedPreferences sp = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor edit = sp.edit();
                                        // Stores the registered email so the login screen can
                                        // prefill it. This is the only key written here.
                                        edit.putString("user_email", email);
                                        edit.commit();
                                        // Ends the host activity once the email has been saved.
                                        getActivity().finish();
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
            case R.id.tv_agree:
                //跳转服务条款
                ActivityJump.jumpToTermOfServiceActivity(getActivity());
                break;
        }
    }
    /**
     * The null check covers a call made before initView creates the dialog.
     */
    private void dismiss(){
        if(dialog != null){
            dialog.dismiss();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking, paired with onPageEnd under the same name in onPause.
        MobclickAgent.onPageStart("EmailRegisterFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("EmailRegisterFragment");
    }
}
