/*
 * Collects an email address and feedback text, checks them, and sends them with the current date
 * through RelevHttp.SubmitFeedBack. Validation runs in order: email present, content present, then
 * email format, and the first failure shows its own toast. If the reply's result field is "true",
 * the form layout is hidden and a result layout is shown in its place. A "false" result or a
 * failed request shows a toast instead.
 */
package com.drabeto.relev.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.drabeto.relev.base.BaseActivity;
import com.drabeto.relev.https.HttpDataCallBack;
import com.drabeto.relev.https.RelevHttp;
import com.drabeto.relev.utils.AppUtils;
import com.drabeto.relev.view.R;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout activity_feed_back;
	private LinearLayout result_layout;
	private EditText et_email;
	private EditText feed_back_et;
	private Button btn_submit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_feed_back);
		setCenterTitle(getResources().getString(R.string.feed_back));
		setLeftBack(R.drawable.title_back);
		initView();
	}
	private void initView(){
		activity_feed_back=(LinearLayout)findViewById(R.id.activity_feed_back);
		result_layout=(LinearLayout)findViewById(R.id.result_layout);
		feed_back_et=(EditText)findViewById(R.id.feedback_content);
		et_email=(EditText)findViewById(R.id.et_email);
		btn_submit=(Button)findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		// keep the parent from stealing touch events while the text field is scrolled
		feed_back_et.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each touch on the field first claims the gesture, and only ACTION_UP releases
				// it, so the parent can intercept again on the next gesture. Returning false
				// leaves normal EditText handling in place.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				// Masking with ACTION_MASK strips the pointer-index bits, so multi-pointer
				// variants compare as plain actions.
				switch(event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
				return false;
			}
		});
	}
	
	@Override
	public void onBackLisenter() {
		super.onBackLisenter();
		finish();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		String email=et_email.getText().toString();
		String content=feed_back_et.getText().toString();
		switch(v.getId()){
		case R.id.btn_submit:	
			if(!email.equals("") && email!=null){
				if(!content.equals("") && content!=null){
					// This branch is reached only when both fields are non-empty. AppUtils.isEmail
					// then decides whether the request is sent at all.
					if(!AppUtils.isEmail(email)){
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.email_tips), Toast.LENGTH_LONG).show();
					}else{
						RelevHttp.SubmitFeedBack(email, content, AppUtils.getCurDate(), new HttpDataCallBack() {							
							@Override
							public void HttpSuccess(String _result) {
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(_result);
									// getString throws when the result key is missing; the catch
									// below handles that and the form is left unchanged. A value
									// other than "true" or "false" also changes nothing.
									String result=jsonObject.getString("result");
									if(result.equals("true")){
										activity_feed_back.setVisibility(View.GONE);
										result_layout.setVisibility(View.VISIBLE);
									}else if(result.equals("false")){
										Toast.makeText(getApplicationContext(), getResources().getString(R.string.commit_failed), Toast.LENGTH_LONG).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}								
							}						
							@Override
							public void HttpFail(int ErrCode) {
								// ErrCode is not inspected, so every failure shows the same server
								// message.
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_failed), Toast.LENGTH_LONG).show();
							}
						});
					}
				}else{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.feedback_question_can_not_be_empty), Toast.LENGTH_LONG).show();
				}				
			}else{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.mail_can_not_be_empty), Toast.LENGTH_LONG).show();
			}
			break;
		}
		
	}
	
}
