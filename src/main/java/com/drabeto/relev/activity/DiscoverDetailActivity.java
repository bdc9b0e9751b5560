package com.drabeto.relev.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drabeto.relev.base.BaseActivity;
import com.drabeto.relev.common.LoadDialog;
import com.drabeto.relev.view.R;

public class DiscoverDetailActivity extends BaseActivity{
	private String url;
	private WebView discover_web_view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_discover_detail);
		setCenterTitle(getResources().getString(R.string.find_details));
		setLeftBack(R.drawable.title_back);
		initView();
	}

	private void initView(){
		url=this.getIntent().getStringExtra("url");
		discover_web_view=(WebView) findViewById(R.id.disccover_details_web_view);
		discover_web_view.getSettings().setBlockNetworkImage(false);
		discover_web_view.getSettings().setJavaScriptEnabled(true);
		
		discover_web_view.setWebViewClient(new WebViewClient() {		
			// One dialog serves every load in this WebView. It is shown on each page start, unless
			// the activity is finishing, and dismissed on each finish.
			LoadDialog dialog=new LoadDialog(DiscoverDetailActivity.this);			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from following links, so the view stays on the
				// first URL.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// A finishing activity would leak the dialog's window.
				if (isFinishing())
					return;
				dialog.show();
				dialog.setLoadContent(getResources().getString(R.string.loading));
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dialog.dismiss();
			}
		});
		discover_web_view.loadUrl(url);	
	}
	
	@Override
	public void onBackLisenter() {
		super.onBackLisenter();
		finish();
	}

	@Override
	protected void onPause() {
		// The page reloads each time the activity pauses, which fires onPageStarted and shows the
		// loading dialog again, unless the activity is finishing.
		discover_web_view.reload();
		super.onPause();
	}

	
}
