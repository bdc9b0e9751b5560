/*
 * Shows the welcome layout for 1.5 seconds, then opens MainActivity and closes itself. onCreate
 * sends SHOW_HOMEPAGE at once. Handling it schedules a delayed task that starts the main page and
 * then sends FINISH_WELCOME. The handler holds the activity only through a weak reference, and
 * each step is skipped once the activity is gone, finishing or destroyed.
 */
package com.drabeto.relev.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class WelcomeHomeActivity extends Activity {

	/** 欢迎页显示的时间 */
	private static final int WECLOME_PAGE_TIME = 1500;

	/** 表明欢迎页结束 */
	private static final int FINISH_WELCOME = 2;

	/** 表明显示主页 */
	private static final int SHOW_HOMEPAGE = 1;

	Handler welcomeHandler = new WelcomeHandler(this);


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome_home);

		// 设置欢迎页停留的时间
		welcomeHandler.obtainMessage(SHOW_HOMEPAGE).sendToTarget();
		MobclickAgent.setDebugMode(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	static class WelcomeHandler extends Handler{
		WeakReference<WelcomeHomeActivity> welcomeWeakReference;
		WelcomeHandler(WelcomeHomeActivity welcome){
			 welcomeWeakReference=new WeakReference<WelcomeHomeActivity>(welcome);
		}
		/**
		 * True when the activity was collected, is finishing or has been destroyed.
		 */
		boolean isFinish(){
			return welcomeWeakReference==null||welcomeWeakReference.get()==null||welcomeWeakReference.get().isFinishing()||welcomeWeakReference.get().isDestroyed();
		}
		@Override
		public void handleMessage(Message msg) {
			final WelcomeHomeActivity welcome = welcomeWeakReference.get();
			if(isFinish())return;
			switch (msg.what) {
			// 显示主页
			case SHOW_HOMEPAGE:
				// 停留欢迎页delay时间
				postDelayed(new Runnable() {

					@Override
					public void run() {
						// Checked again because the activity can close during the 1500 ms delay.
						if(isFinish())return;
						Intent intent = new Intent();
						intent.setClass(welcome, MainActivity.class);
						// 跳转到主页
						welcome.startActivity(intent);
						// 结束欢迎页
						obtainMessage(FINISH_WELCOME).sendToTarget();
					}
				}, WECLOME_PAGE_TIME);
				break;

			case FINISH_WELCOME:
				welcome.finish();
				break;

			default:
				break;
			}
		}
	}

	
}
