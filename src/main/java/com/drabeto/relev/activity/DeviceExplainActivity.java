/*
 * Swipeable gallery of seven illustration pages with a row of dot indicators below it. onCreate
 * builds one LinearLayout page per image id from getImg, then adds one dot per page to the
 * indicator group. GuidePageAdapter hands these prebuilt pages to the ViewPager, and
 * GuidePageChangeListener moves the selected dot as the user swipes.
 */
package com.drabeto.relev.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drabeto.relev.base.BaseActivity;
import com.drabeto.relev.utils.AppUtils;
import com.drabeto.relev.view.R;

import java.util.ArrayList;
import java.util.List;

/**
 * relev插画说明
 */

public class DeviceExplainActivity extends BaseActivity {
	private ViewPager viewPager;
	private ViewGroup group;
	private ImageView imageView;
	private ImageView[] imageViews;
	private ArrayList<View> pageViews;
	private ArrayAdapter<View> pp;
	private ViewGroup main;
	private List<Integer> imgList = new ArrayList<Integer>();
	/**
	 * Shared array refilled by each getImg call; its length of 7 fixes the number of pages.
	 */
	int[] img=new int[7];


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_device_explain);
		setCenterTitle(getResources().getString(R.string.tv_device_explain));
		setLeftBack(R.drawable.title_back);
		pageViews = new ArrayList<View>();
		// getImg() rewrites the same array on every call, so the loop bound stays 7 and each index
		// gets its matching image.
		for (int i = 0; i < getImg().length; i++) {
			LinearLayout layout = new LinearLayout(this);
			ViewGroup.LayoutParams pageParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ImageView imageView = new ImageView(DeviceExplainActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(getImg()[i]);
			layout.addView(imageView, pageParams);
			pageViews.add(layout);
		}
		group = (ViewGroup) findViewById(R.id.viewGroup);
		viewPager = (ViewPager) findViewById(R.id.guidePages);
		// One dot per page, so dot indices match the page positions passed to onPageSelected.
		imageViews = new ImageView[pageViews.size()];
		// Each dot is 8dp square with a 10dp left margin, converted to pixels for this screen.
		LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(AppUtils.dp2px(8, DeviceExplainActivity.this),
				AppUtils.dp2px(8, DeviceExplainActivity.this));
		dotParams.setMargins(AppUtils.dp2px(10, DeviceExplainActivity.this), 0, 0, 0);
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(DeviceExplainActivity.this);
			imageView.setLayoutParams(dotParams);
			imageViews[i] = imageView;
			if (i == 0) {
				// 默认选中第一张 图片
				imageViews[i].setBackgroundResource(R.drawable.point_select);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.point);
			}
			group.addView(imageViews[i], dotParams);
		}
		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	@Override
	public void onBackLisenter() {
		super.onBackLisenter();
		finish();
	}

	private int[] getImg(){
		// Only the locale's country is checked: CN or TW selects instructions1–7, and every other
		// country, including an empty one, selects explain1–7.
		if (getResources().getConfiguration().locale.getCountry().equals("CN")
				|| (getResources().getConfiguration().locale.getCountry().equals("TW"))) {
			img[0]=R.drawable.instructions1;
			img[1]=R.drawable.instructions2;
			img[2]=R.drawable.instructions3;
			img[3]=R.drawable.instructions4;
			img[4]=R.drawable.instructions5;
			img[5]=R.drawable.instructions6;
			img[6]=R.drawable.instructions7;
		}else{
			img[0]=R.drawable.explain1;
			img[1]=R.drawable.explain2;
			img[2]=R.drawable.explain3;
			img[3]=R.drawable.explain4;
			img[4]=R.drawable.explain5;
			img[5]=R.drawable.explain6;
			img[6]=R.drawable.explain7;
		}
		return img;
	}
	// 指引页面数据适配器
	class GuidePageAdapter extends PagerAdapter {


		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return view == object;
		}

		/**
		 * Pages stay in pageViews and are only detached here, so the same view is re-added when
		 * the user swipes back.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

	}

	// 指引页面Change事件监听器
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < imageViews.length; i++) {
				// Marks the selected dot and resets every other one; e.g. position 2 of 7 leaves
				// dot 2 selected and dots 0, 1 and 3–6 plain.
				imageViews[position].setBackgroundResource(R.drawable.point_select);
				if (position != i) {
					imageViews[i].setBackgroundResource(R.drawable.point);
				}
			}
		}

	}
	
}
