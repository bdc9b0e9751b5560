/*
 * A base activity that sets a common layout: a title banner with back, centre and right views,
 * above a container where setContentLayout places a screen's own content. onCreate registers the
 * activity with ActivityCollector, makes the status bar translucent and tints it, then loads
 * Settings and wires the banner; onDestroy unregisters it. Banner clicks are routed to
 * onBackLisenter and onMoreLisenter, which do nothing unless overridden. Analytics pause and
 * resume calls follow the activity lifecycle.
 */
package com.drabeto.relev.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeto.relev.common.ActivityCollector;
import com.drabeto.relev.config.Settings;
import com.drabeto.relev.utils.SystemBarTintManager;
import com.drabeto.relev.view.R;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity implements
		View.OnClickListener {

	public Settings settings = null;

	private TextView title_banner_left_back, tv_center_title, tv_right_title;

	private RelativeLayout rl_title_banner;

	private LinearLayout ll_content;

	private View contentView;

	private Toast mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		//将activity加入栈中
		ActivityCollector.addActivity(this);
		
		// Each BaseActivity overwrites this static field when created, so it refers to the most
		// recently created one, which is not necessarily the one in front.
		VanchApplication.context = this;

		//透明状态栏
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		// The tint colours the status bar area that the translucent flag above leaves behind the
		// system bar.
		SystemBarTintManager tintManager = new SystemBarTintManager(this);

		tintManager.setStatusBarTintEnabled(true);

		tintManager.setTintColor(Color.parseColor("#7ed3f7"));

		settings=Settings.getInstance(getApplicationContext());
		// access the UI element
		
		initViews();
		// setContentView must run before initViews, and initViews before addLisenter. The listener
		// setup calls methods on the views that initViews looks up.
		addLisenter();
	}
	
	private void initViews() {

		title_banner_left_back = (TextView) findViewById(R.id.title_banner_left_back);
		tv_center_title = (TextView) findViewById(R.id.tv_title_banner_center);
		tv_right_title = (TextView) findViewById(R.id.title_banner_right);
		rl_title_banner = (RelativeLayout) findViewById(R.id.rl_title_banner);
		ll_content = (LinearLayout) findViewById(R.id.ll_content);

	}

	private void addLisenter() {
		// Visibility is checked once, here during onCreate. A back view shown later keeps no
		// listener, while the right view gets one regardless.
		if (title_banner_left_back.getVisibility() == View.VISIBLE) {
			title_banner_left_back.setOnClickListener(this);
		}
		tv_right_title.setOnClickListener(this);
	}

	public void setContentLayout(int layoutId) {

		// Inflating with a null parent ignores the layout root's size attributes. That is why
		// explicit match_parent params are set before the view is added.
		contentView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(layoutId, null);

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(lp);

		// A second call appends another layout after the first in ll_content, and contentView then
		// refers only to the newest one.
		if (null != ll_content) {
			ll_content.addView(contentView);
		}

	}

	
	//隐藏头部
	public void hideTitleBanner(){
		// The null checks keep these banner helpers from failing if the layout lacks the banner
		// view.
		if(rl_title_banner!=null){
			rl_title_banner.setVisibility(View.GONE);
		}
	}
	
	//返回头部
	public RelativeLayout getTitleBanner(){
		return rl_title_banner;
	}
	
	//显示头部
	public void showTitleBanner(){
		if(rl_title_banner!=null){
		  if(rl_title_banner.getVisibility() == View.GONE){
			  rl_title_banner.setVisibility(View.VISIBLE);
		  }
		}
	}

	/**
	 * 主体内容
	 * 
	 * @param view
	 */
	public void setContentLayout(View view) {

		// Unlike the layout-id version, this leaves contentView unchanged, so getLyContentView
		// will not return this view.
		if (null != ll_content) {
			ll_content.addView(view);
		}

	}

	public View getLyContentView() {
		return contentView;
	}

	public TextView getBack() {

		return title_banner_left_back;
	}

	public TextView getRightTitle() {

		return tv_right_title;
	}

	public TextView getCenterTitle() {

		return tv_center_title;
	}

	public void setCenterTitle(String title) {

		if (null != tv_center_title) {
			tv_center_title.setText(title);
		}
	}

	public void setRightTitle(String title) {

		if (null != tv_right_title) {

			tv_right_title.setVisibility(View.VISIBLE);

			tv_right_title.setText(title);
		}
	}

	public void setRightImg(int resid) {

		if (null != tv_right_title) {
			tv_right_title.setVisibility(View.VISIBLE);

			tv_right_title.setBackgroundResource(resid);
		}
	}

	public void setLeftBack(int resid) {

		if (null != title_banner_left_back) {

			title_banner_left_back.setBackgroundResource(resid);
		}
	}

	public void hideRightTitle() {

		if (null != tv_right_title) {
			tv_right_title.setVisibility(View.GONE);
		}
	}

	public void hidetv_center_title() {

		if (null != tv_center_title) {
			tv_center_title.setVisibility(View.GONE);
		}
	}

	public void hideLeftBack() {

		if (null != title_banner_left_back) {
			title_banner_left_back.setVisibility(View.GONE);
		}
	}

	public void onMoreLisenter() {

	}

	public void onBackLisenter() {

	}

	//获取状态栏的高度
	public int getStatusHeight() {
		// The result is the display height minus the height of the window's visible frame, read at
		// call time. For example, 1920 minus 1845 gives 75.
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		Rect localRect = new Rect();
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);
		return screenHeight - localRect.height();
	}

	
	//获取头部的高度
	public int getTitleHeight() {

		// This is 0 until the banner has been laid out, since View.getHeight reports 0 before
		// layout.
		return rl_title_banner.getHeight();
	}

	public void showToast(CharSequence toastText) {

		// One Toast is created lazily and reused, so a new message replaces the text of the toast
		// on screen instead of queuing another.
		if (mToast == null) {
			mToast = Toast.makeText(getApplicationContext(), null,
					Toast.LENGTH_SHORT);
		}

		mToast.setText(toastText);
		mToast.show();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		
		 // This removal pairs with addActivity in onCreate.
		 ActivityCollector.removeActivity(this);
	}

	@Override
	public void onClick(View v) {

		// Dispatch is by view id. The right view always has this activity as its listener, but the
		// back view has it only if it was visible in onCreate.
		if (v.getId() == R.id.title_banner_left_back) {
			onBackLisenter();
		} else if (v.getId() == R.id.title_banner_right) {
			onMoreLisenter();
		}
	}
	
	
	private static long lastClickTime;

	

	@Override
	protected void onPause() {
		super.onPause();
		// The analytics agent pairs this pause with the resume call in onResume for each visible
		// period.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
