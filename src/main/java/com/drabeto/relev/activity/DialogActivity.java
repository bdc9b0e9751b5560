/*
 * Shows a tips screen for the treatment returned by
 * CurTreatment.getCurTreatment(CurTreatment.CUR_CLICK_TREAT_TYPE). The screen has a text and an
 * image chosen by the treatment's positon index, and either a single OK button or a pair of mode
 * buttons. Which controls appear depends on whether the treatment name equals the
 * R.string.dysmenorrheabeta text. Each button launches TreatmentProcessActivity with its own mode
 * extra and closes this screen.
 */
package com.drabeto.relev.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeto.relev.base.BaseActivity;
import com.drabeto.relev.model.CurTreatment;
import com.drabeto.relev.model.Treatment;
import com.drabeto.relev.view.R;

public class DialogActivity extends BaseActivity implements android.view.View.OnClickListener{
     private ImageView treat_tips_image;
     private TextView tv_tips_content;
     private TextView tv_rehabilitation;
     private TextView tv_acupuncture;
     private Treatment treatment;
     private LinearLayout ll_mode;
     private LinearLayout rl_ok;
     private TextView tv_ok;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentLayout(R.layout.tips_layout);	
			setLeftBack(R.drawable.title_back);
			setCenterTitle(getResources().getString(R.string.warm_tips));
			initView();	
	}	
	
	
	private void initView(){
		treat_tips_image=(ImageView)findViewById(R.id.treat_tips_image);
		tv_tips_content=(TextView)findViewById(R.id.tv_tips_content);
		tv_rehabilitation=(TextView)findViewById(R.id.tv_rehabilitation);
		tv_acupuncture=(TextView)findViewById(R.id.tv_acupuncture);
		ll_mode=(LinearLayout)findViewById(R.id.ll_mode);
		rl_ok=(LinearLayout)findViewById(R.id.rl_ok);
		tv_ok=(TextView)findViewById(R.id.tv_ok);
		tv_ok.setOnClickListener(this);
		tv_acupuncture.setOnClickListener(this);
		tv_rehabilitation.setOnClickListener(this);
		// The name test below and showContent both read this field, so it must be set before
		// either runs.
		treatment=CurTreatment.getCurTreatment(CurTreatment.CUR_CLICK_TREAT_TYPE);
		// The name is compared with the localized resource text, so the test follows the current
		// locale. A match shows only the OK row; any other name shows only the mode row.
		if(treatment.name.equals(getResources().getString(R.string.dysmenorrheabeta))){
			ll_mode.setVisibility(View.GONE);
			rl_ok.setVisibility(View.VISIBLE);
		}else{
			ll_mode.setVisibility(View.VISIBLE);
			rl_ok.setVisibility(View.GONE);
		}
		showContent();
	}
	
	@Override
	public void onBackLisenter() {
		super.onBackLisenter();
		finish();
	}
	
	/**
	 * point_content and point_image are parallel arrays indexed by treatment.positon. For positon
	 * 2 the text is content[2] and the image is resIds[2], so the index must be in range for both
	 * arrays.
	 */
	private void showContent(){
        String[] content=getResources().getStringArray(R.array.point_content);
    	TypedArray ar = getResources()
				.obtainTypedArray(R.array.point_image);
		int len = ar.length();
		int[] resIds = new int[len];
		for (int i = 0; i < len; i++) {
			// getResourceId returns the default 0 for an entry that is not a resource reference.
			resIds[i] = ar.getResourceId(i, 0);
		}
		// The TypedArray is recycled only after all IDs are copied into resIds, since it must not
		// be read after recycling.
		ar.recycle();
        setContentAndImage(content[treatment.positon],resIds[treatment.positon]);     
	}
	
	private void setContentAndImage(String content,int image){
			tv_tips_content.setText(content);
            treat_tips_image.setBackgroundResource(image);
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		// All three cases send isDrop false and differ only in the mode extra: 1 for tv_ok, 0 for
		// tv_rehabilitation and 2 for tv_acupuncture. Calling finish() after startActivity keeps
		// this screen off the back stack.
		Intent intent=new Intent();
		switch(v.getId()){
		case R.id.tv_ok:
			intent.putExtra("mode",1);
			intent.putExtra("isDrop",false);
			intent.setClass(getApplication(), TreatmentProcessActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.tv_rehabilitation:   // 康复模式
			intent.putExtra("mode",0);
			intent.putExtra("isDrop",false);
			intent.setClass(getApplication(), TreatmentProcessActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.tv_acupuncture:   // 针灸模式
			intent.putExtra("mode",2);
			intent.putExtra("isDrop",false);
			intent.setClass(getApplication(), TreatmentProcessActivity.class);
			startActivity(intent);
			finish();
			break;
        default:
        	break;
		}
		
	}
	
}
