/*
 * Shows the name and address of the connected Bluetooth device and, while the screen is visible,
 * polls it once a second for a power reading. onResume registers a receiver and sends message 1 to
 * the handler, which starts a Timer; the timer task sends message 0 every second, and message 0
 * writes GET_POWER through VanchApplication. GET_POWER broadcasts then update either the battery
 * or the signal display. The "activity" intent extra names the caller and decides the button's
 * label and action and whether leaving disconnects. onPause unregisters the receiver and cancels
 * the timer.
 */
package com.drabeto.relev.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabeto.relev.base.BaseActivity;
import com.drabeto.relev.base.VanchApplication;
import com.drabeto.relev.common.ActivityCollector;
import com.drabeto.relev.config.GattAttributes;
import com.drabeto.relev.config.IntentAction;
import com.drabeto.relev.view.CaptureActivity;
import com.drabeto.relev.view.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 连接成功及设备信息界面
 */
public class ConnectSuccessActivity extends BaseActivity {
	private TextView tv_signal_connected, device_name_connected,tv_mac_address,tv_finish_or_disconnect;
	private ImageView img_signal_connected,img_power_connected;
	private RelativeLayout finish_layout;
	/**
	 * Caller name from the "activity" intent extra; "MyFragment", "ScanGuideActivity" and
	 * "MainActivity" are the only values the code branches on.
	 */
	private String status = "";
	/**
	 * timer and task are created together in startTimer and cleared together in onPause.
	 */
	private Timer timer = null;
	private TimerTask task = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_connect_success);
		setLeftBack(R.drawable.title_back);
		setCenterTitle(getResources().getString(R.string.connected_device));
		initView();
	}

	private void initView() {
		status = getIntent().getStringExtra("activity");
		tv_signal_connected = (TextView) findViewById(R.id.tv_signal_connected);
		device_name_connected = (TextView) findViewById(R.id.device_name_connected);
		tv_mac_address= (TextView) findViewById(R.id.tv_mac_address);
		img_signal_connected = (ImageView) findViewById(R.id.img_signal_connected);
		img_power_connected = (ImageView) findViewById(R.id.img_power_connected);
		finish_layout = (RelativeLayout) findViewById(R.id.finish_layout);
		tv_finish_or_disconnect=(TextView) findViewById(R.id.tv_finish_or_disconnect);
		// Reads the device held statically on VanchApplication, so this screen expects a device to
		// have been set by the connection step before it opens.
		device_name_connected.setText(VanchApplication.mCurBluetoothDevice.getName());
		tv_mac_address.setText("（"+VanchApplication.mCurBluetoothDevice.getAddress()+"）");
		// Any caller other than the three named leaves the button text from the layout unchanged.
		if (status.equals("MyFragment")) {
			tv_finish_or_disconnect.setText(getResources().getString(R.string.disconnect_text));
		} else if (status.equals("ScanGuideActivity") || status.equals("MainActivity")) {
			tv_finish_or_disconnect.setText(getResources().getString(R.string.finish_text));
		}
		setClickListeners();
	}

	@Override
	public void onBackLisenter() {
		super.onBackLisenter();
		// Only the scan-guide flow drops the connection when leaving; other callers keep the
		// device connected.
		if (status.equals("ScanGuideActivity")) {
			VanchApplication.disconnect();
		}
		finish();
	}

	public void setClickListeners() {
		// 结束或者断开连接按钮
		finish_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disconnects and reopens the scanner tagged "MyFragment", which closes itself
				// once a new device is found and returns to this screen.
				if (status.equals("MyFragment")) {
					VanchApplication.disconnect();
					Intent intent = new Intent();
					intent.putExtra("activity", "MyFragment");
					intent.setClass(getApplicationContext(), DeviceScanActivity.class);
					startActivity(intent);
					finish();
				} else if (status.equals("ScanGuideActivity")) {
					// Opens the tips screen, then closes every activity held by ActivityCollector,
					// and the capture screen too when its static reference is set.
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), WarmTipsActivity.class);
					startActivity(intent);
					ActivityCollector.finishAll();
					if (CaptureActivity.tag != null) {
						CaptureActivity.tag.finish();
					}
				} else if (status.equals("MainActivity")) {
					finish();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a held back key is handled; returning true consumes it so the
		// default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (status.equals("ScanGuideActivity")) {
				VanchApplication.disconnect();
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// 返回当前设备信息
		private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();			
				if (IntentAction.GET_POWER.equals(action)) {
					byte[] byteValue = intent.getByteArrayExtra("value");
					// A 5-byte value is read as a power reply with the percentage at index 3; any
					// other length falls back to showing the last stored RSSI.
					if (byteValue.length==5) {						
						img_signal_connected.setVisibility(View.GONE);
						img_power_connected.setVisibility(View.VISIBLE);
						// Example: a value whose byte 3 is 80 shows the power label followed by
						// "80%" and sets image level 80.
						tv_signal_connected.setText(getResources().getString(R.string.power) + byteValue[3] + "%");
						img_power_connected.setImageLevel(byteValue[3]);
					}else{
						img_signal_connected.setVisibility(View.VISIBLE);
						img_power_connected.setVisibility(View.GONE);
						tv_signal_connected.setText(getResources().getString(R.string.signal) + VanchApplication.curRssi + "db");
						// Maps RSSI to an image level of 0–100 as (127 + rssi) * 100 / 147; e.g.
						// -60 dBm gives 6700 / 147 ≈ 45.6, cast to 45; -127 gives 0 and 20 gives
						// 100.
						int signalLevel = (int) ((127+ VanchApplication.curRssi) * 100 / 147.0f);
						img_signal_connected.setImageLevel(signalLevel);
					}
				}
			}
		};

		@Override
		protected void onResume() {
			super.onResume();
			// Registering here and unregistering in onPause limits updates to the visible screen;
			// message 1 starts the polling timer.
			registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
			handler.sendEmptyMessage(1);
		}

		@Override
		protected void onPause() {
			super.onPause();
			unregisterReceiver(mGattUpdateReceiver);
			// Both are cancelled and set to null so the next onResume builds a fresh Timer, since
			// a cancelled Timer cannot be scheduled again.
			if (timer != null) {
				timer.cancel();
				timer = null;
				task.cancel();
				task = null;
			}
		}
		// 注册接受服务
		private static IntentFilter makeGattUpdateIntentFilter() {
			final IntentFilter intentFilter = new IntentFilter();
			// NO_SERVICE is subscribed as well, but onReceive acts only on GET_POWER.
			intentFilter.addAction(IntentAction.NO_SERVICE);
			intentFilter.addAction(IntentAction.GET_POWER);
			return intentFilter;
		}
		
		/**
		 * Created on the main thread, so messages posted from the Timer thread run on the UI
		 * thread: 0 sends a power request, 1 starts the timer and then falls through to the
		 * default break.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					VanchApplication.write(GattAttributes.GET_POWER);
					break;
				case 1:
					startTimer();
				default:
					break;
				}
			}
		};
		private void startTimer() {
			timer = new Timer();
			task = new MyTimerTask();
			// First run immediately (delay 0), then every 1000 ms at a fixed rate.
			timer.scheduleAtFixedRate(task, 0, 1000);
		}
		private class MyTimerTask extends TimerTask {
			@Override
			public void run() {
				// Runs on the Timer's own thread, so it only posts message 0 and leaves the write
				// to the handler.
				handler.sendEmptyMessage(0);
			}
		}

}
