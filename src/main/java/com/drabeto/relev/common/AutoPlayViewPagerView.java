/*
 * Shows a fixed set of tip pages, each an image with a text, and pages through them on a timer.
 * startPlay attaches the adapter and posts a delayed message to AutoPlayHandler. Each message
 * advances one page through playNext and posts the next message, until the play count reaches the
 * page count. At that point playEnd reports to the end callback instead of posting again.
 * mPlayCount and mIsCirclePlay are shared by the handler and the callback setters.
 */
package com.drabeto.relev.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeto.relev.view.R;

public class AutoPlayViewPagerView extends ViewPager {
	public static final int AUTO_PLAY_DURATION = 5000;
	private static final int CMD_PLAY_NEXT = 1;
	private static final String TAG = "ViewPager";
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	/**
	 * Indexed by page position together with mTipImages, so it must hold at least as many entries
	 * as mTipImages.
	 */
	private String[] mTipTexts = new String[]{
			"    禁止将设备与以下电子器材合并使用：心脏起搏器；人工心肺；心电监护仪。",  
			"    以下人群应遵医嘱使用：孕妇，恶性肿瘤患者，血压异常患者，皮肤知觉障碍患者，感染症状患者，其它正在接受治疗或身体不适的患者。", 
			"    请勿使用以下部位：心脏附近，面部，头部，口腔内部，阴部和皮肤疾病患处。" };
	private int[] mTipImages = new int[]{R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};
	private AutoPagerAdapter mPagerAdapter = null;
	private AutoPlayHandler mAutoPlayHandler = null;
	private boolean mIsCirclePlay = false;
	/**
	 * Counts timer ticks since the last callback was set; startPlay does not reset it.
	 */
	private int mPlayCount = 0;
	private AutoPlayEndCallback mAutoPlayEndCallback = null;
	private AutoPlayNextCallback mAutoPlayNextCallback = null;
	
	public AutoPlayViewPagerView(Context context) {
		super(context);
		mContext = context;
		if (mInflater==null) {
			mInflater = LayoutInflater.from(mContext);
		}
	}
	public AutoPlayViewPagerView(Context context, AttributeSet attrs){
		super(context, attrs);
		mContext = context;
		if (mInflater==null) {
			mInflater = LayoutInflater.from(mContext);
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	/**
	 * The Handler is built with the default constructor, so it binds to the calling thread's
	 * Looper, and this must be called on a thread that has one. Clearing pending CMD_PLAY_NEXT
	 * before posting keeps a repeated call from running two timer chains at once.
	 */
	public void startPlay(){
		if (mPagerAdapter==null) {
			mPagerAdapter = new AutoPagerAdapter();
		}
		if (mAutoPlayHandler==null) {
			mAutoPlayHandler = new AutoPlayHandler();
		}
		if (mPagerAdapter!=null){
			removeAllViews();
			setAdapter(mPagerAdapter);
			mAutoPlayHandler.removeMessages(CMD_PLAY_NEXT);
			mAutoPlayHandler.sendEmptyMessageDelayed(CMD_PLAY_NEXT, AUTO_PLAY_DURATION);
		}
	}
	
	/**
	 * Creates the handler if needed so removeMessages always has a target, even before startPlay.
	 */
	public void stopPlay(){
		if (mAutoPlayHandler==null) {
			mAutoPlayHandler = new AutoPlayHandler();
		}
		mAutoPlayHandler.removeMessages(CMD_PLAY_NEXT);
	}
	
	/**
	 * Both setters restart the count, so the end fires a full cycle after the next ticks.
	 */
	public void setAutoPlayEndCallback(AutoPlayEndCallback callback){
		mPlayCount = 0;
		mIsCirclePlay = false;
		
		mAutoPlayEndCallback = callback;
	}
	
	public void setAutoPlayNextCallback(AutoPlayNextCallback callback){
		mPlayCount = 0;
		mIsCirclePlay = false;
		
		mAutoPlayNextCallback = callback;
	}

	/**
	 * Wraps from the last page to the first: with 3 pages, index 2 goes to 0. The next callback
	 * receives the count already incremented by the handler, so the first advance reports 1.
	 */
	public void playNext(){
		int currentIndex = getCurrentItem();
		int scrollIndex;
		if (currentIndex>=getPhotoCount()-1){
			scrollIndex = 0;
		} else {
			scrollIndex = currentIndex + 1;
		}
		setCurrentItem(scrollIndex, true);
		
		if (mAutoPlayNextCallback!=null){
			mAutoPlayNextCallback.autoplayNext(mPlayCount);
		}
	}

	private void playEnd(){
		if (!mIsCirclePlay){
			if (mAutoPlayEndCallback!=null){
				mAutoPlayEndCallback.autoplayEnd();
			}
		}
	}
	
	public boolean isNoPhoto(){
		return false;
	}
	
	public int getPhotoCount(){
		return mTipImages.length;
	}
	
	private class AutoPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mTipImages.length;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return view==object;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = mInflater.inflate(R.layout.guide_tips_item_layout, container, false);
			initViewData(view, position);
			container.addView(view);
			return view;
		}
		private void initViewData(View view, int position){
			ImageView imageView = (ImageView)view.findViewById(R.id.tips_iv);
			TextView textView = (TextView)view.findViewById(R.id.tips_text);
			imageView.setImageResource(mTipImages[position]);
			textView.setText(mTipTexts[position]);
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
	}
	private class AutoPlayHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Trace with 3 pages and mIsCirclePlay false: ticks 1 and 2 show pages 1 and 2. Tick 3
			// meets 3<=3 and calls playEnd, about 15 seconds after startPlay. No further message
			// is posted after that.
			mPlayCount ++;
			int nTotalCount = getPhotoCount();
			if ((nTotalCount<=mPlayCount && !mIsCirclePlay) || nTotalCount <=0){
//				自動播放終了
				playEnd();
			} else {
				playNext();
				Log.d(TAG, "AutoPlayView playNext");
				mAutoPlayHandler.sendEmptyMessageDelayed(CMD_PLAY_NEXT, AUTO_PLAY_DURATION);
			}
		}
	}
	public interface AutoPlayEndCallback {
		void autoplayEnd();
	}
	public interface AutoPlayNextCallback{
		void autoplayNext(int playCount);
	}

}
