/*
 * Scans for BLE devices named RELEV and lets the user connect to one from a list. onResume
 * registers for FIND_SERVICE and either asks the system to enable Bluetooth or clears the list and
 * starts a scan; each match is added to or updated in DeviceListAdapter on the UI thread. Tapping
 * an item shows a loading dialog, drops any current connection, connects through VanchApplication
 * and arms a 15-second timeout. A FIND_SERVICE broadcast saves the address and opens
 * ConnectSuccessActivity with the same "activity" extra; onPause stops the scan, the receiver and
 * the timeout.
 */
package com.drabeto.relev.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drabeto.relev.adapter.DeviceListAdapter;
import com.drabeto.relev.base.BaseActivity;
import com.drabeto.relev.base.VanchApplication;
import com.drabeto.relev.common.ExtendedBluetoothDevice;
import com.drabeto.relev.common.LoadDialog;
import com.drabeto.relev.common.NetConnDialog;
import com.drabeto.relev.config.ConnectState;
import com.drabeto.relev.config.IntentAction;
import com.drabeto.relev.model.CurMedDev;
import com.drabeto.relev.utils.AppUtils;
import com.drabeto.relev.view.R;

/**
 * 蓝牙连接界面
 * 
 */
public class DeviceScanActivity extends BaseActivity {
	private static final int REQUEST_ENABLE_BT = 1;
	private LinearLayout device_list_empty;
	private ListView deviceListView;
	private DeviceListAdapter deviceListAdapter = null;
	/**
	 * Stays true until the footer is first added, so the footer is attached at most once per
	 * activity instance.
	 */
	private boolean flag = true;
	private View find_connect = null;
	/**
	 * Caller name from the "activity" extra, passed on to ConnectSuccessActivity and checked when
	 * a service is found.
	 */
	private String status = "";
	// 蓝牙相关配置
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mCurBluetoothGatt;
	private boolean mScanning;
	/**
	 * Main-thread handler used only to schedule and cancel the connection timeout.
	 */
	private Handler handler = new Handler();
	private LoadDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载指定布局文件
		setContentLayout(R.layout.activity_device_scan);
		// 设置标题
		setCenterTitle(getString(R.string.hand_movement_conn));
		setLeftBack(R.drawable.title_back);
		initView();
		// 初始化蓝牙配置
		// 初始化蓝牙适配器
		BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
		mBluetoothAdapter = manager.getAdapter();
	}

	private void initView() {
		dialog = new LoadDialog(this);
		// An outside touch cannot dismiss the loading dialog; it closes when a service is found or
		// when the timeout fires.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(AppUtils.keylistener);
		status = getIntent().getStringExtra("activity");
		// Inflated once and reused as the list footer after the first match.
		find_connect = getLayoutInflater().inflate(R.layout.find_connect_layout, null);
		device_list_empty = (LinearLayout) findViewById(R.id.device_list_empty);
		deviceListView = (ListView) findViewById(R.id.device_list);
		deviceListAdapter = new DeviceListAdapter(DeviceScanActivity.this);
		deviceListView.setAdapter(deviceListAdapter);
		// 点击列表连接设备
		deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.show();
				dialog.setLoadContent(getResources().getString(R.string.connecting));
				// 先断开当前已连接的设备
				if (VanchApplication.mCurBluetoothDevice != null) {
					VanchApplication.disconnect();
				}
				final ExtendedBluetoothDevice device = deviceListAdapter.getDevice(position);
				// The scan RSSI is stored so ConnectSuccessActivity can show a signal level when
				// no 5-byte power reply arrives.
				VanchApplication.curRssi = device.rssi;
				VanchApplication.connect(device.device.getAddress());
				// The timeout check runs 15 s after the tap unless onPause removes it first.
				handler.postDelayed(runnable, 15000);
			}
		});
	}

	@Override
	public void onBackLisenter() {
		super.onBackLisenter();
		finish();
	}

	// 广播接受服务数据
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// 找到服务
			if (IntentAction.FIND_SERVICE.equals(action)) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// Saves the address held by CurMedDev, not the address of the tapped list item.
				AppUtils.putSharedPreferences(getApplicationContext(), CurMedDev.getCurMedDev().address);
				Intent intent1 = new Intent();
				intent1.putExtra("activity", status);
				intent1.setClass(getApplicationContext(), ConnectSuccessActivity.class);
				startActivity(intent1);
				// Only when opened from MyFragment does this screen close; other callers return
				// here when leaving the success screen.
				if (status.equals("MyFragment")) {
					finish();
				}
			}

		}
	};

	// 蓝牙功能相关代码片段
	// Device scan callback.
	private final BluetoothAdapter.LeScanCallback mLEScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
			// Exact name match: unnamed devices and any other name are ignored.
			if (device.getName() != null && device.getName().equals("RELEV")) {
				// The adapter, the list and the visibility changes are touched only through
				// runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						deviceListView.setVisibility(View.VISIBLE);
						device_list_empty.setVisibility(View.GONE);
						// 显示符合搜索条件的适配数据
						deviceListAdapter.addOrUpdateDevice(new ExtendedBluetoothDevice(device, device.getName(), rssi));
						addFooterView(find_connect);
					}
				});
			}

		}

	};

	// 连接超时仍未连上时断开并提示失败原因
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// A connection made in time makes this a no-op; otherwise it drops the attempt and
			// shows a failure dialog that cannot be cancelled and lists possible reasons.
			if (VanchApplication.connectStatus != ConnectState.STATE_CONNECTED) {
				if (dialog != null) {
					dialog.dismiss();
				}
				VanchApplication.disconnect();
				NetConnDialog failDialog = new NetConnDialog(DeviceScanActivity.this,
						getResources().getString(R.string.connection_failed),
						getResources().getString(R.string.possible_reason)
								+ getResources().getString(R.string.bluetooth_isnot_stable)
								+ getResources().getString(R.string.has_been_connected)
								+ getResources().getString(R.string.is_electricity));
				failDialog.setCanceledOnTouchOutside(false);
				failDialog.setCancelable(false);
				failDialog.show();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// 注册服务回调接口
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		// 判断蓝牙是否打开
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		} else {
			// 清空扫描列表
			deviceListAdapter.clearDevices();
			// 扫描蓝牙设备
			scanLeDevice(true, mLEScanCallback);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// 注销蓝牙动作反馈接口
		unregisterReceiver(mGattUpdateReceiver);
		// 取消超时机制
		handler.removeCallbacks(runnable);
		// Stopping uses the same callback instance that started the scan.
		scanLeDevice(false, mLEScanCallback);
	}

	// 蓝牙请求回调函数
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_ENABLE_BT:
			if (resultCode != RESULT_OK) {
				// 用户未开启蓝牙则关闭界面
				finish();
			}
			// When the user accepts, the onResume that follows finds Bluetooth enabled and starts
			// the scan.
			break;
		default:
			break;
		}
	}

	// 扫描蓝牙设备
	public void scanLeDevice(final boolean enable, BluetoothAdapter.LeScanCallback callback) {
		if (enable) {
			mScanning = true;
			mBluetoothAdapter.startLeScan(callback);
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(callback);
		}
	}

	private void addFooterView(View findConnect) {
		if (flag) {
			// The footer is added as not selectable, so taps on it never reach the item click
			// listener.
			deviceListView.addFooterView(findConnect, null, false/* 是否可选 */);
			flag = false;
		}
	}

	// 注册接受服务
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		// FIND_SERVICE is the only action this screen listens for.
		intentFilter.addAction(IntentAction.FIND_SERVICE);
		return intentFilter;
	}
}
