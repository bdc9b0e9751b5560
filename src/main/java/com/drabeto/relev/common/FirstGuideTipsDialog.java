/*
 * A dialog fragment, 250 dp wide, that shows an auto-playing tips pager with two indicator dots.
 * The quit button appears once page index 2 is selected. Tapping close, or tapping the button
 * while it is visible, stores that the tips were read, stops the pager and dismisses the dialog.
 * All views are looked up and wired in onStart.
 */
package com.drabeto.relev.common;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drabeto.relev.view.R;
import com.drabeto.relev.view.VanchApplication;

public class FirstGuideTipsDialog extends BaseDialogFragment {
	/**
	 * The pager of this dialog, which the click listeners stop before dismissing.
	 */
	public AutoPlayViewPagerView mAutoPlayViewPager;
	
	private String mTitle = null;
	private String mButtonStr = null;
	private Button buttonView = null;
	
	/**
	 * With this constructor the title and button text stay null, so the text from the layout is
	 * kept.
	 */
	public FirstGuideTipsDialog(){}
	public FirstGuideTipsDialog (String title, String button) {
		mTitle = title;
		mButtonStr = button;
	}
	
	@Override
	protected int[] getDialogSize() {
		// 250 dp turned into pixels: at densityDpi 320 the scale is 2.0, which gives a width of
		// 500.
		int width = (int) (getScreenDpi(getResources()) * 250);
		return new int[] { width, ViewGroup.LayoutParams.WRAP_CONTENT };
	}

	@Override
	protected View getLayoutView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.first_guide_tips_dialog, container,
				true);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every onStart, so the listeners are set again and startPlay is called each time
		// the dialog becomes visible.
		findView();
	}

	private void findView() {
		final View root = getView();
		if (root == null) {
			return;
		}

		if (!TextUtils.isEmpty(mTitle)) {
			TextView titleView = (TextView) root.findViewById(R.id.title);
			titleView.setText(mTitle);
		}
		
		buttonView = (Button) root.findViewById(R.id.quit);
		if (!TextUtils.isEmpty(mButtonStr)) {
			buttonView.setText(mButtonStr);
		}
		mAutoPlayViewPager = (AutoPlayViewPagerView) root.findViewById(R.id.tips_pager);
		
		mAutoPlayViewPager.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				// Only pages 0 and 1 have dots. Selecting page 2 leaves the dots as they are.
				if (index == 1) {
					getView().findViewById(R.id.indicator_1).setBackgroundResource(R.drawable.indicator_unselected_point);
					getView().findViewById(R.id.indicator_2).setBackgroundResource(R.drawable.indicator_selected_point);
					
				} else if (index == 0) {
					getView().findViewById(R.id.indicator_1).setBackgroundResource(R.drawable.indicator_selected_point);
					getView().findViewById(R.id.indicator_2).setBackgroundResource(R.drawable.indicator_unselected_point);
				} 
				
				// 最后一页显示按钮
				if (index == 2) {
					buttonView.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	    
		mAutoPlayViewPager.startPlay();
		
		View vClose = root.findViewById(R.id.close);
		vClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				markReadGuideTips();
				mAutoPlayViewPager.stopPlay();
				dismiss();
			}
		});

		buttonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click takes effect only after page 2 has made the button visible.
				if (v.getVisibility() == View.VISIBLE) {
					markReadGuideTips();
					mAutoPlayViewPager.stopPlay();
					dismiss();
				}
			}
		});
	}
	
	public static void markReadGuideTips() {
    	SharedPreferences sp = VanchApplication.getInstance().getSharedPreferences();
		// commit() writes the preference synchronously before the dialog is dismissed.
		sp.edit().putBoolean("first_use_treatment_page", false).commit();
	}

	public static float getScreenDpi(Resources res) {
		DisplayMetrics dm = res.getDisplayMetrics();
		// densityDpi divided by the 160 dpi baseline gives the scale from dp to pixels.
		return dm.densityDpi / 160f;
	}
}
