/*
 * Lists help entries through FeedBackAdapter, built from three parallel resource arrays: titles,
 * contents and images. onMoreLisenter opens FeedBackActivity.
 */
package com.drabeto.relev.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.widget.ListView;

import com.drabeto.relev.adapter.FeedBackAdapter;
import com.drabeto.relev.base.BaseActivity;
import com.drabeto.relev.model.FeedBackInfo;
import com.drabeto.relev.view.R;

import java.util.ArrayList;
import java.util.List;

public class HelpFeedBackActivity extends BaseActivity{
	private ListView feed_back_list;
    private FeedBackAdapter feedBackAdapter;
    private List<FeedBackInfo> feedBackList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_help_feed_back);
		setCenterTitle(getResources().getString(R.string.tv_help_feedback));
		setLeftBack(R.drawable.title_back);
		setRightImg(R.drawable.feedback_icon);
		initView();
	}
	
	private void initView(){
		feed_back_list=(ListView)findViewById(R.id.feed_back_list);
		feedBackAdapter = new FeedBackAdapter(getApplicationContext(), getData());
		feed_back_list.setAdapter(feedBackAdapter);		
	}
	
	
	@Override
	public void onMoreLisenter() {
		super.onMoreLisenter();
			Intent intent=new Intent();
			intent.setClass(this, FeedBackActivity.class);
			startActivity(intent);
	}
	
	@Override
	public void onBackLisenter() {
		super.onBackLisenter();
		finish();
	}
	
	/**
	 * The loop runs over the length of feed_back_title, so feed_back_content and feed_back_img
	 * need at least as many entries. With 5 titles, indexes 0 to 4 are read from all three arrays.
	 * Each entry starts with setDecelop(false), and the list is also kept in feedBackList.
	 */
	private List<FeedBackInfo> getData() {
		feedBackList = new ArrayList<FeedBackInfo>();
		String[] feedbackTitle=getResources().getStringArray(R.array.feed_back_title);
		String[] feedbackContent=getResources().getStringArray(R.array.feed_back_content);
		TypedArray ar = getResources()
				.obtainTypedArray(R.array.feed_back_img);
		int len = ar.length();
		int[] feedbackImg = new int[len];
		for (int i = 0; i < len; i++) {
			// An entry that is not a resource reference gives 0, and the TypedArray is recycled
			// once all IDs are copied.
			feedbackImg[i] = ar.getResourceId(i, 0);
		}
		ar.recycle();
		for(int i=0;i<feedbackTitle.length;i++){
			FeedBackInfo feedBackInfo=new FeedBackInfo();
			feedBackInfo.setTitle(feedbackTitle[i]);
			feedBackInfo.setContent(feedbackContent[i]);
			feedBackInfo.setImage(feedbackImg[i]);
			feedBackInfo.setDecelop(false);
			feedBackList.add(feedBackInfo);
		}	
		return feedBackList;
	}
	

}
