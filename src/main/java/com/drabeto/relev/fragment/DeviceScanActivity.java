/*
 * Lists nearby Bluetooth LE devices whose advertised name is exactly "RELEV" and connects to the
 * one the user taps. Each resume builds a fresh list adapter, registers mGattUpdateReceiver and,
 * if Bluetooth is on, starts an LE scan whose callback feeds addDeviceToList on the UI thread;
 * pause unregisters the receiver and stops the scan. A tap closes any earlier GATT link, stores
 * the device in VanchApplication and CurMedDev, and calls connect. It then arms a 7000 ms check
 * that reports failure unless isConnect has turned true. A FIND_SERVICE broadcast marks the tapped
 * row connected, saves its address to the "device" preferences and shows the connect footer.
 */
package com.drabeto.relev.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeto.relev.adapter.DeviceListAdapter;
import com.drabeto.relev.common.LoadDialog;
import com.drabeto.relev.config.IntentAction;
import com.drabeto.relev.model.CurMedDev;
import com.drabeto.relev.utils.AppUtils;
import com.drabeto.relev.utils.SystemBarTintManager;
import com.drabeto.relev.view.R;
import com.drabeto.relev.view.VanchApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 扫描主板蓝牙的界面
 */
@SuppressLint("NewApi")
public class DeviceScanActivity extends ListActivity implements View.OnClickListener{

	private BluetoothAdapter mBluetoothAdapter;
	private boolean mScanning;
	private Handler mHandler;

	private static final int REQUEST_ENABLE_BT = 1;
	private DeviceListAdapter mLeDeviceListAdapter;
	
	private LinearLayout no_connect;
	private View find_connect;
	private View connect;
	private TextView img_back;
	private TextView scan_qr_code;
	/**
	 * Row index of the last tapped device, read by the FIND_SERVICE handler to mark that row
	 * connected; -1 until the first tap.
	 */
	private int pos = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_list_activity);
		VanchApplication.context = this;
		
		//沉浸式状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);//打开标题栏
		tintManager.setTintColor(Color.parseColor("#40b7ef")); //设置标题栏的颜色
		
		mHandler = new Handler();
		// onResume calls isEnabled on this adapter without a null check, so VanchApplication must
		// hold it before this screen resumes.
		mBluetoothAdapter = VanchApplication.bluetoothAdapter;
		
		initView();
	}
	
	private void initView(){
		no_connect = (LinearLayout)findViewById(R.id.noconnect_layout);
		find_connect=getLayoutInflater().inflate(R.layout.find_connect_layout, null);
		connect = getLayoutInflater().inflate(R.layout.connect_layout, null);
		img_back = (TextView)findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		
		//初始化加载对话框
		loadDialog = new LoadDialog(this);
		loadDialog.setCanceledOnTouchOutside(false);
		loadDialog.setOnKeyListener(AppUtils.keylistener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());// 注册接受广播接收器
		MobclickAgent.onResume(this);// 友盟统计
		
		// A new adapter on every resume means the list starts empty each time the screen comes
		// back to the front, and flag lets the first result replace the footer left from before.
		mLeDeviceListAdapter = new DeviceListAdapter(this);
		setListAdapter(mLeDeviceListAdapter);
		flag = true;
		
		// Ensures Bluetooth is enabled on the device.  If Bluetooth is not
		// currently enabled,fire an intent to display a dialog asking the user to
		// grant permission to enable it.
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// If the user enables Bluetooth, onActivityResult runs before onResume, and that later
			// onResume finds the adapter enabled and starts the scan.
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}else{
			VanchApplication.scanLeDevice(false);
			
			//如果已经连接，把连接设备添加显示在列表中
			if(VanchApplication.isConnect){
				// The adapter built above is still empty before this add, so the connected device
				// is row 0, which is why the status call uses index 0.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						addDeviceToList(VanchApplication.mCurBluetoothDevice,VanchApplication.curRssi);
						mLeDeviceListAdapter.setDeviceConnectStatus(1,0);//已连接
						mLeDeviceListAdapter.notifyDataSetChanged();
						// flag was set true a few lines up, so this uses the one footer swap for
						// this resume, and later scan results cannot replace connect with
						// find_connect.
						addFooterView(connect);//空白区域显示"已连接"
					}
				});
			}
			scanLeDevice(true);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//用户拒绝开启蓝牙，关闭当前界面
		if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mGattUpdateReceiver);// 取消接受广播接收器
		MobclickAgent.onPause(this);// 友盟统计
		// Stopping the scan here keeps scan callbacks from adding rows while the screen is hidden;
		// onResume starts it again.
		scanLeDevice(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending 7000 ms connection check so it cannot show a toast or close GATT after
		// this screen is gone.
		mHandler.removeCallbacksAndMessages(null);
		scanLeDevice(false);
		mLeDeviceListAdapter.clear();
		mLeDeviceListAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Goes through getAdapter because, once a footer is present, the list holds a wrapper
		// around DeviceListAdapter.
		final BluetoothDevice device = getAdapter().getDevice(position).device;//根据position取出item信息
		if (device == null) {
			return;
		}
		// Closing first resets isConnect to false, so the 7000 ms check below can only pass if
		// this new connection succeeds, not an earlier one.
		closeGatt(); //关闭之前的连接
		if(VanchApplication.byteList!=null){//清空tts播报时的信息
			VanchApplication.byteList.clear();
			VanchApplication.byteList = null;
		}
		//显示加载对话框
		loadDialog.show();
		loadDialog.setLoadContent(getString(R.string.connecting));
		
		pos = position;//记录点击的item位置
		
		VanchApplication.nCurStatus = 1;//设置当前连接状态
		VanchApplication.isTreatProcess = false;//不为治疗过程
		//开启连接时清除治疗期间存储的连接设备
		putSharedPreferences("");
		CurMedDev.setCurMedDev(device);
		VanchApplication.mCurBluetoothDevice = device;
		VanchApplication.connect(device.getAddress());//连接设备
		
		//7秒未连接成功，提示连接失败
		mHandler.removeCallbacksAndMessages(null);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// If isConnect is still false 7000 ms after the tap, the dialog is dismissed and
				// the partly opened GATT is closed before the failure toast.
				if(!VanchApplication.isConnect){
					if(loadDialog!=null){
						loadDialog.dismiss();
					}
					closeGatt();
					Toast.makeText(DeviceScanActivity.this, "连接失败，请重新连接", Toast.LENGTH_LONG).show();
				}
			}
		}, 7000);
	}

	/**
	 * 开启/关闭蓝牙扫描
	 * @param enable
	 */
	private void scanLeDevice(final boolean enable) {
		if (enable) {
			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	
	// Device scan callback.
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
			
			// Devices that advertise no name are skipped, and the match is exact and
			// case-sensitive.
			if(device.getName()!=null&&device.getName().equals("RELEV")){//判断蓝牙广播名字为RELEV
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						addDeviceToList(device,rssi);
						// This runs for every scan result, but flag makes only the first one after
						// a resume or a NO_SERVICE broadcast swap the footer.
						addFooterView(find_connect);
					}
				});
			}
			
		}
	};
	
	/**
	 * addFooterView swaps the footer only while this is true; a NO_SERVICE broadcast or a resume
	 * sets it back so the next scan result can show find_connect again.
	 */
	private boolean flag = true;//最底部Vanch图标标志，true-添加，false-不添加
	/**
	 * Registered only between onResume and onPause, so connection results that arrive while the
	 * screen is hidden are not handled here.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (IntentAction.FIND_SERVICE.equals(action)) {
				
				//保存当前连接设备的地址
				putSharedPreferences(CurMedDev.getCurMedDev().address);
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getAdapter().setDeviceConnectStatus(1,pos);//已连接
						getListView().removeFooterView(find_connect);
						getListView().removeFooterView(connect);
						// Removing both footers before adding one leaves exactly one footer in the
						// list, and false makes it non-selectable; this swap ignores flag.
						getListView().addFooterView(connect,null,false);
					}
				});

				//Gatt连接成功，关闭加载对话框
				if(loadDialog!=null){
					loadDialog.dismiss();
				}
				
			} else if (IntentAction.NO_SERVICE.equals(action)) {//Gatt未连接成功
				
				mLeDeviceListAdapter.setDeviceConnectStatus(2, -2);//连接失败
				flag = true;

			}
		}
	};
	
	private void putSharedPreferences(String address){
		//获取SharedPreferences对象,用于存储用户选择过的扫描设备
		SharedPreferences sharedPreferences = getSharedPreferences("device",Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		editor.putString("dev_address", address);
		// commit writes synchronously, so the address is on disk before the receiver continues.
		editor.commit();
	}
	
	//添加蓝牙设备到列表中
	private void addDeviceToList(BluetoothDevice device,int rssi){
		// Hides the empty-state layout once any device is added; nothing in this class shows it
		// again.
		no_connect.setVisibility(View.GONE);
		getListView().setVisibility(View.VISIBLE);
		mLeDeviceListAdapter.addDevice(device,rssi);
		mLeDeviceListAdapter.notifyDataSetChanged();
	}
	
	private LoadDialog loadDialog = null;
	
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(IntentAction.FIND_SERVICE);
		intentFilter.addAction(IntentAction.NO_SERVICE);
		return intentFilter;
	}
	
	/**
	 * Acts only when a GATT object exists; otherwise the connection flags in VanchApplication are
	 * left unchanged.
	 */
	private void closeGatt(){
		if (VanchApplication.mCurBluetoothGatt != null) {
			VanchApplication.mBluetoothDeviceAddress = null;
			VanchApplication.mCurBluetoothGatt.close();
			VanchApplication.mCurBluetoothGatt = null;
			VanchApplication.getHashValue = false;
			VanchApplication.isConnect = false;
		}
	}
	
	@Override
	public void onClick(View v) {
		finish();
	}
	
	/**
	 * ListView添加footerView后适配器被HeaderViewListAdapter包装，取出原适配器
	 * 
	 * @return
	 */
	private DeviceListAdapter getAdapter() {

		// Casts to the wrapper that ListView places around the list adapter while footers exist,
		// then unwraps it to reach DeviceListAdapter.
		HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) getListView()
				.getAdapter();

		return (DeviceListAdapter) headerAdapter.getWrappedAdapter();
	}
	
	private void addFooterView(View view){
		// Clearing flag after one swap keeps repeated scan results from removing and re-adding the
		// footer each time.
		if(flag){
			getListView().removeFooterView(find_connect);
			getListView().removeFooterView(connect);
			getListView().addFooterView(view,null,false);
			flag = false;
		}
	}
	
	//返回按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen at once; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
