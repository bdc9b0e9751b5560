/*
 * Runs the app's Bluetooth Low Energy link to one medical device and keeps all link state in
 * static fields shared by the activities. A looper thread owns a handler that processes scan
 * results, GATT notifications and status messages one at a time. A scan result whose address
 * matches the saved one is connected. Once its services are found, write(nCurStatus) sends the
 * command for the current step. Each notification then moves nCurStatus on and calls write again,
 * so every device reply triggers the next command. Results reach the UI as broadcasts. The class
 * also caches screen metrics and a preferences file.
 */
package com.drabeto.relev.view;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;

import com.drabeto.relev.base.BaseApplication;
import com.drabeto.relev.common.CurTreatment;
import com.drabeto.relev.config.GattAttributes;
import com.drabeto.relev.config.IntentAction;
import com.drabeto.relev.config.TreatmentData;
import com.drabeto.relev.fragment.TreatProcessActivity;
import com.drabeto.relev.model.CurMedDev;
import com.drabeto.relev.model.VersionInfo;
import com.umeng.analytics.MobclickAgent;

import im.fir.sdk.FIR;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 
 * 蓝牙通信
 * 
 */
public class VanchApplication extends BaseApplication {

	public static VersionInfo versionInfo = null;

	/**
	 * Set when a scanned device matches the saved address, cleared on disconnect.
	 */
	public static BluetoothDevice mCurBluetoothDevice = null;

	/**
	 * Signal strength reported by the scan that matched mCurBluetoothDevice.
	 */
	public static int curRssi = 0;

	/**
	 * Replaced by connect(), closed and set to null on disconnect.
	 */
	public static BluetoothGatt mCurBluetoothGatt = null;// 蓝牙gatt

	/** 当前存在的蓝牙特征 **/
	public static BluetoothGattCharacteristic mCharacteristic = null;

	/**
	 * Passed to setCharacteristicNotification after every successful command write.
	 */
	public static BluetoothGattCharacteristic mCharacteristicNotify = null;

	public static BluetoothGattService mnotyGattService = null;

	/**
	 * Created lazily; holds notifications longer than 4 bytes received while nCurStatus is
	 * STATUS_INT.
	 */
	public static List<byte[]> byteList = null;

	public static boolean isFristScanning = true; // 标识是否第一次打开

	/**
	 * Selects between treatment-screen and other broadcast actions, and whether the STATUS_INT
	 * sequence ends with DOWNLOAD_FINISH or moves on to step 2.
	 */
	public static boolean isTreatProcess = false;// 是否处于治疗过程，默认否

	/**
	 * Set true only after the characteristics are cached, false on disconnect.
	 */
	public static boolean isConnect = false; // 是否连接 蓝牙状态

	/** app入口 **/
	private static VanchApplication mApplicationInstance = null;

	/** 蓝牙管理员 **/
	public static BluetoothAdapter bluetoothAdapter = null;

	/** 上下文 **/
	public static Context context = null;

	/**
	 * Address passed to the last connectGatt call; cleared on disconnect.
	 */
	public static String mBluetoothDeviceAddress = null;

	// 获取哈希值
	public static boolean getHashValue = false;

	// 是否正在扫描
	private static boolean isScanning = false;

	// 蓝牙是否开着
	public static boolean isOpenBluetooth = true;

	// 扫描超时
	public static int SCAN_PERIOD = 10000;

	// 请求打开蓝牙
	public static final int REQUEST_ENABLE_BT = 1;

	/** 开始扫描 **/
	public static final int CMD_START_SCAN = 8;

	/** 扫描到指定蓝牙 **/
	public static final int CMD_DEVICE_SCANNED = 9;

	/** 蓝牙数据改变 **/
	public static final int CMD_ON_CHANGE = 10;

	/**
	 * Current command step: write() sets it, and the next notification is read according to it.
	 * Steps that finish on one reply reset it to 0; 2 is used as a literal step.
	 */
	public static int nCurStatus = 1;

	/**
	 * Rows of the chosen plan, sent one row per device reply during STATUS_DOWNLOAD.
	 */
	private static byte[][] treatementData = null;

	/**
	 * Byte 4 of this hash is copied into index 1 of every download row and set-index frame.
	 */
	private static byte[] mCurTreatmentHash = null;

	/**
	 * Position in indexs for the next STATUS_INT query.
	 */
	private static int nSeq = 0;

	private static int nTotal = 1;

	/**
	 * Index of the next row to send; nTotal is the row count.
	 */
	private static int mseq = 0;

	/**
	 * 0 selects data3, 1 data2, 2 data1; any other value keeps the previously chosen rows.
	 */
	public static int plan_index;

	/**
	 * Octal literals, equal to 1, 2 and 3; one is sent per STATUS_INT step.
	 */
	private static byte[] indexs = new byte[] { 01, 02, 03 };

	private static final UUID uuid = UUID.fromString(GattAttributes.BL_BLE_Service);
	private static final UUID UUID_READ_WRITE = UUID.fromString(GattAttributes.BL_BLE_READ_WRITE);
	private static final UUID UUID_NOTIFY = UUID.fromString(GattAttributes.BL_BLE_NOTIFY);

	/**
	 * Stays null until BLEThread has run, so the static methods that post to it need the thread
	 * started first.
	 */
	private static BLEHanlder mBLEHanlder = null;

	private int width;

	private int height;

	private int density;

	/**
	 * Screen metrics are read on the first initScreenParams call only.
	 */
	private boolean isInitScreenParam = false;
	
	public SharedPreferences pre;
	
	private BLEThread mBLEThread = null;

	@Override
	public void onCreate() {
		// The instance is stored before the Bluetooth thread starts, so the static getters work
		// from then on.
		super.onCreate();

		// 初始化 FIR
		FIR.init(this);

		mApplicationInstance = this;
		// Turns off the analytics SDK's automatic activity duration tracking.
		MobclickAgent.openActivityDurationTrack(false);

		getSharedPreferences();
		// 初始化蓝牙并启动处理线程
		connectBluetooth();
	}

	/**
	 * Calling again refreshes the adapter but never starts a second looper thread.
	 */
	public void connectBluetooth() {
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		if (mBLEThread == null) {
			mBLEThread = new BLEThread();
			mBLEThread.start();
		}
	}

	/**
	 * Same instance as getInstance(); null before onCreate has run.
	 */
	public static VanchApplication getApplicationInstance() {
		return mApplicationInstance;
	}

	public static VanchApplication getInstance() {
		return mApplicationInstance;
	}

	/**
	 * Lazily opens the "ble_preference_" file; the saved device address lives in a separate
	 * "device" file.
	 */
	public SharedPreferences getSharedPreferences() {
		if (pre == null) {
			pre = this.getSharedPreferences("ble_preference_", Context.MODE_PRIVATE);
		}
		return pre;
	}

	/**
	 * Later displays are ignored; the getters return 0 until this has run once.
	 */
	public void initScreenParams(Display display) {
		if (!isInitScreenParam) {
			isInitScreenParam = true;
			DisplayMetrics metric = new DisplayMetrics();
			display.getMetrics(metric);
			width = metric.widthPixels; // 屏幕宽度（像素）
			height = metric.heightPixels; // 屏幕高度（像素）
			density = metric.densityDpi;
		}
	}

	public int getScreenWidth() {
		return width;
	}

	public int getScreenHeight() {
		return height;
	}

	public int getScreenDensity() {
		return density;
	}

	/** 蓝牙消息处理线程 */
	private class BLEThread extends Thread {
		@Override
		public void run() {
			// prepare must come before the Handler is built so the handler binds to this thread's
			// looper; loop then blocks and processes messages for the life of the process.
			Looper.prepare();
			mBLEHanlder = new BLEHanlder();
			Looper.loop();
		}
	}

	/** 蓝牙操作代理 */
	@SuppressLint("HandlerLeak")
	private class BLEHanlder extends Handler {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			// Handles one message at a time on the BLE thread, so state changes made here don't
			// interleave.
			switch (msg.what) {
			case CMD_START_SCAN:
				scanLeDevice(true);
				break;

			case GattAttributes.NO_SERVICE:
				broadcastUpdate(IntentAction.NO_SERVICE);
				break;

			case GattAttributes.FIND_SERVICE:
				if (isTreatProcess) {
					broadcastUpdate(IntentAction.TREATMENT_FIND_SERVICE);
				} else {
					broadcastUpdate(IntentAction.FIND_SERVICE);
				}

				break;

			case GattAttributes.NOT_FIND_DEVICE:

				// Both scan states share one action and are told apart by the showDialogStatus
				// extra.
				broadcastUpdate(IntentAction.SCANING_DEVICE, GattAttributes.NOT_FIND_DEVICE);
				break;
			case GattAttributes.SCANNING_DEVICE:

				broadcastUpdate(IntentAction.SCANING_DEVICE, GattAttributes.SCANNING_DEVICE);
				break;
			case GattAttributes.DOWNLOAD_FINISH: // 下载完成
				broadcastUpdate(IntentAction.DOWNLOAD_FINISH);
				break;
			case CMD_DEVICE_SCANNED:// 找到设备
				// Map built by mLeScanCallback; rssi arrives as a boxed Integer and is parsed back
				// through toString.
				Map<String, Object> map = (HashMap<String, Object>) msg.obj;
				final BluetoothDevice dev = (BluetoothDevice) map.get("device");
				int rssi = Integer.parseInt(map.get("rssi").toString());

				SharedPreferences sp = getSharedPreferences("device", MODE_PRIVATE);
				// Defaults to "", so no device is connected while no address has been saved.
				String device_address = sp.getString("dev_address", "");
				if (dev.getAddress().equals(device_address)) {// 设备地址一致
				// 连接设备
					VanchApplication.scanLeDevice(false);
					VanchApplication.connect(dev.getAddress());
					// 记录当前医疗设备
					CurMedDev.setCurMedDev(dev);
					mCurBluetoothDevice = dev;
					curRssi = rssi;
				}

				break;
			case CMD_ON_CHANGE:
				byte[] data = (byte[]) msg.obj;
				// A null value is treated as empty, so only the status-based branches below can
				// apply.
				if (data == null) {
					data = new byte[0];
				}

				// Frames starting 0x40 0x01 or 0x43 0x01 are handled whatever the current step is,
				// and they leave nCurStatus unchanged.
				if (data.length > 1 && data[0] == 0x40 && (data[1] == 0x01)) {
					if (isTreatProcess) {
						broadcastUpdate(IntentAction.POLE_DROP);
					} else {// 跳转到治疗页面
						// With no current treatment, nothing is opened.
						if (CurTreatment.getCurTreatment() != null) {
							Bundle bundle = new Bundle();
							bundle.putByteArray("hashValue", CurTreatment.getCurTreatment().hashValue);
							bundle.putInt("position", CurTreatment.getCurTreatment().positon);
							bundle.putString("isCur", "yes");
							bundle.putString("isDrop", "yes");
							bundle.putInt("strong", CurTreatment.getCurTreatment().strong);

							Intent intent = new Intent();
							intent.setClass(context, TreatProcessActivity.class);
							intent.putExtras(bundle);
							context.startActivity(intent);
						}

					}
				} else if (data.length > 1 && data[0] == 0x43 && (data[1] == 0x01)) {// 停止治疗
					broadcastUpdate(IntentAction.TREATMENT_STOP);
				} else if (nCurStatus == GattAttributes.STATUS_INT) {
					// nCurStatus is kept here, so the write below sends the next index query.
					if (byteList == null) {
						byteList = new ArrayList<byte[]>();
					}

					if (data.length > 4) {
						byteList.add(data);
					}
				} else if (nCurStatus == 2) {// 获取强度
					nCurStatus = 0;
					if (isTreatProcess) {
						broadcastUpdate(IntentAction.RUN_STATUS, data);
					} else {
						broadcastUpdate(IntentAction.SEACH_RUN_STATUS, data);
					}

				} else if (nCurStatus == GattAttributes.STATUD_SET_INDEX_INFO) {
					nCurStatus = GattAttributes.STATUS_DOWNLOAD;
				} else if (nCurStatus == GattAttributes.CRC_INDEX_DATA) {
					nCurStatus = 0;

					broadcastUpdate(IntentAction.CRC_INDEX_DATA, data);
				} else if (nCurStatus == GattAttributes.STATUS_START) {// 开始治疗
					nCurStatus = 0;
					broadcastUpdate(IntentAction.PLAN_START);

				} else if (nCurStatus == GattAttributes.STATUS_PAUSE) {// 暂停
					nCurStatus = 0;
					broadcastUpdate(IntentAction.PLAN_PAUSE);
				} else if (nCurStatus == GattAttributes.STATUS_RESUME) {// 恢复
					nCurStatus = 0;
					broadcastUpdate(IntentAction.PLAN_RESUME);
				} else if (nCurStatus == GattAttributes.STATUS_STOP) {// 停止
					nCurStatus = 0;
					broadcastUpdate(IntentAction.PLAN_STOP);
				}
				// Every notification ends here, so a reply to one command triggers the next
				// command of multi-step states such as STATUS_INT and STATUS_DOWNLOAD.
				write(nCurStatus);

				break;
			}
		}
	}

	/**
	 * 
	 * 扫描发现蓝牙设备
	 */
	@SuppressLint("InlinedApi")
	public static BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		// Called by the adapter for each scan result; the work is handed to the BLE thread.
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

			Map<String, Object> deviceMap = new HashMap<String, Object>();
			deviceMap.put("device", device);
			deviceMap.put("rssi", rssi);

			// 处理扫描到了蓝牙事件
			mBLEHanlder.obtainMessage(CMD_DEVICE_SCANNED, deviceMap).sendToTarget();
		}
	};

	public static void scanLeDevice(final boolean enable) {
		// Each start posts a stop that runs SCAN_PERIOD (10000 ms) later and stops only while
		// isScanning is still true.
		if (enable) { // 扫描开始
			// 设置扫描时间，超时结束
			mBLEHanlder.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isScanning) {
						bluetoothAdapter.stopLeScan(mLeScanCallback);
					}

				}
			}, SCAN_PERIOD);
			isScanning = true;
			bluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			isScanning = false;
			bluetoothAdapter.stopLeScan(mLeScanCallback);
		}

	}

	/**
	 * 
	 * 发送目标以访问蓝牙Gatt服务器。 在连接回调是成功的，然后用它来与设备进行通信
	 */
	public final static BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		// 连接发生改变时的状态
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Blocks the GATT callback thread for 500 ms before service discovery starts.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// 已连接到GATT服务器，开始发现服务
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mCurBluetoothGatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				isConnect = false;
				mCurBluetoothDevice = null;
				// When no GATT was open, nothing is closed and neither a rescan nor NO_SERVICE is
				// sent.
				if (mCurBluetoothGatt != null) {
					mBluetoothDeviceAddress = null;
					mCurBluetoothGatt.close();
					mCurBluetoothGatt = null;
					if (bluetoothAdapter.isEnabled()) {
						mBLEHanlder.sendEmptyMessage(CMD_START_SCAN);
					}

					mBLEHanlder.sendEmptyMessage(GattAttributes.NO_SERVICE);
				}
			}
		}

		@Override
		// 远程设备上的服务和特点的调用结果
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {

				mnotyGattService = mCurBluetoothGatt.getService(uuid);
				mCharacteristic = mnotyGattService.getCharacteristic(UUID_READ_WRITE);
				mCharacteristicNotify = mnotyGattService.getCharacteristic(UUID_NOTIFY);
				// 特征值取得之后再通知，收到广播即写命令时不会为空
				isConnect = true;
				mBLEHanlder.sendEmptyMessage(GattAttributes.FIND_SERVICE);
				// Resumes the command sequence at whatever step nCurStatus holds.
				write(nCurStatus);
			}
		}

		@Override
		// 读特征操作的结果
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

		}

		@Override
		//写特征操作的结果
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		}

		@Override
		//当远程设备操作特性通知
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// 传递本次通知的值，下一次通知会覆盖特征的值
			mBLEHanlder.obtainMessage(CMD_ON_CHANGE, characteristic.getValue()).sendToTarget();
		}

	};

	// 此方法连接到在地址指定的GATT服务列表器件
	public static boolean connect(final String address) {
		// Local variable that shadows the static isConnect; true means connectGatt was issued, not
		// that the link is up.
		boolean isConnect = false;
		if (bluetoothAdapter == null || address == null) {
			return isConnect;
		} else {
			final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
			if (device != null) {
				// 先关闭之前的连接，再直接连接（autoConnect 为 false）
				if (mCurBluetoothGatt != null) {
					mCurBluetoothGatt.close();
				}
				mCurBluetoothGatt = device.connectGatt(context, false, mGattCallback);
				mBluetoothDeviceAddress = address;
				isConnect = true;
			}
		}
		return isConnect;
	}

	/**
	 * 写入特征值
	 */
	public static boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
		// Needs mCurBluetoothGatt to be open; returns the platform's flag for whether the write
		// was started.
		characteristic.setValue(value);
		return mCurBluetoothGatt.writeCharacteristic(characteristic);
	}

	/**
	 * 这个方法是用来开启通知的
	 */
	public static void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if ((bluetoothAdapter == null || mCurBluetoothGatt == null)) {
			return;
		}
		// enabled only sets the local flag; every descriptor of the characteristic is always
		// written with ENABLE_NOTIFICATION_VALUE.
		mCurBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
		for (BluetoothGattDescriptor dp : descriptors) {
			dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			mCurBluetoothGatt.writeDescriptor(dp);
		}

		// Blocks the calling thread for 500 ms after each call.
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends the command frame for nStatus and, except in STATUS_DOWNLOAD, records it as nCurStatus
	 * so the device's reply is read against it.
	 */
	public static void write(int nStatus) {
		byte[] byteValue;
		switch (nStatus) {
		case GattAttributes.STATUS_INT:
			nCurStatus = nStatus;

			// Trace: nSeq 0 sends {0x11, 0x01}, 1 sends {0x11, 0x02}, 2 sends {0x11, 0x03}; the
			// fourth call ends the sequence.
			if (nSeq <= indexs.length - 1) {
				byteValue = new byte[] { 0x11, 0x01 };
				byteValue[1] = indexs[nSeq];
				nSeq++;
				if (writeCharacteristic(mCharacteristic, byteValue)) {
					setCharacteristicNotification(mCharacteristicNotify, true);
				}

			} else {
				// Resets nSeq so the next STATUS_INT pass starts again at index 0.
				getHashValue = true;
				nSeq = 0;

				if (isTreatProcess) {
					nCurStatus = 0;
					mBLEHanlder.sendEmptyMessage(GattAttributes.DOWNLOAD_FINISH);
				} else {
					// Step 2 is sent at once by a recursive call, with no device reply in between.
					nCurStatus = 2;
					write(nCurStatus);
				}
			}
			break;
		case 2: // 获取需下载的数据
			nCurStatus = nStatus;
			byteValue = new byte[] { 0x05, 0x01 };
			if (writeCharacteristic(mCharacteristic, byteValue)) {
				setCharacteristicNotification(mCharacteristicNotify, true);
			}
			break;
		case GattAttributes.STATUD_SET_INDEX_INFO: // 开始下载
			nCurStatus = nStatus;

			if (plan_index == 0) {
				treatementData = TreatmentData.data3;
			} else if (plan_index == 1) {
				treatementData = TreatmentData.data2;
			} else if (plan_index == 2) {
				treatementData = TreatmentData.data1;
			}

			nTotal = treatementData.length;

			mseq = 0;

			// Needs a current treatment whose hash has at least 5 bytes.
			mCurTreatmentHash = CurTreatment.getCurTreatment().hashValue;

			// The frame sent is {0x10, h4, h0, h1, h2, h3}, because the 0x7 is overwritten.
			byteValue = new byte[] { 0x10, 0x7, mCurTreatmentHash[0], mCurTreatmentHash[1], mCurTreatmentHash[2], mCurTreatmentHash[3] };// hashCode
			byteValue[1] = mCurTreatmentHash[4];
			if (writeCharacteristic(mCharacteristic, byteValue)) {
				setCharacteristicNotification(mCharacteristicNotify, true);
			}
			break;
		case GattAttributes.STATUS_DOWNLOAD:
// 下载
			byteValue = new byte[] {};
			// The row array is shared with TreatmentData, so setting index 1 changes that stored
			// row too. Trace with nTotal 3: rows 0 and 1 advance mseq; row 2 resets it to 0 and
			// returns to STATUS_INT, so the next reply restarts the index queries.
			if (mseq < nTotal - 1) {
				byteValue = treatementData[mseq];
				byteValue[1] = mCurTreatmentHash[4];
				mCharacteristic.setValue(byteValue);
				mseq++;
			} else if (mseq == nTotal - 1) {
				byteValue = treatementData[mseq];
				byteValue[1] = mCurTreatmentHash[4];
				mCharacteristic.setValue(byteValue);
				mseq = 0;

				nCurStatus = GattAttributes.STATUS_INT;
			}

			if (writeCharacteristic(mCharacteristic, byteValue)) {
				setCharacteristicNotification(mCharacteristicNotify, true);
			}
			break;
		// The start, pause, resume, stop and CRC cases each send {opcode, hash[4]} and wait for
		// one reply.
		case GattAttributes.STATUS_START: // 开始治疗
			nCurStatus = nStatus;
			byteValue = new byte[] { 0x01, CurTreatment.getCurTreatment().hashValue[4] };
			mCharacteristic.setValue(byteValue);
			if (writeCharacteristic(mCharacteristic, byteValue)) {
				setCharacteristicNotification(mCharacteristicNotify, true);
			}
			break;

		case GattAttributes.STATUS_PAUSE: // 暂停
			nCurStatus = nStatus;
			byteValue = new byte[] { 0x02, CurTreatment.getCurTreatment().hashValue[4] };
			mCharacteristic.setValue(byteValue);
			if (writeCharacteristic(mCharacteristic, byteValue)) {
				setCharacteristicNotification(mCharacteristicNotify, true);
			}
			break;

		case GattAttributes.STATUS_RESUME:// 恢复
			nCurStatus = nStatus;
			byteValue = new byte[] { 0x03, CurTreatment.getCurTreatment().hashValue[4] };
			mCharacteristic.setValue(byteValue);
			if (writeCharacteristic(mCharacteristic, byteValue)) {
				setCharacteristicNotification(mCharacteristicNotify, true);
			}
			break;

		case GattAttributes.STATUS_STOP:// 停止
			nCurStatus = nStatus;
			byteValue = new byte[] { 0x04, CurTreatment.getCurTreatment().hashValue[4] };
			mCharacteristic.setValue(byteValue);
			if (writeCharacteristic(mCharacteristic, byteValue)) {
				setCharacteristicNotification(mCharacteristicNotify, true);
			}
			break;
		case GattAttributes.CRC_INDEX_DATA:// 获取CRC_indexes
			nCurStatus = nStatus;
			byteValue = new byte[] { 0x15, CurTreatment.getCurTreatment().hashValue[4] };
			mCharacteristic.setValue(byteValue);
			if (writeCharacteristic(mCharacteristic, byteValue)) {
				setCharacteristicNotification(mCharacteristicNotify, true);
			}
			break;
		}

	}

	// 调节强度

	public static void write(int nStatus, int value) {
		byte[] byteValue;
		if (nStatus == GattAttributes.STATUS_SET_RATE) {// 调节强度
			byteValue = new byte[] { 0x06, CurTreatment.getCurTreatment().hashValue[4], (byte) value };
			mCharacteristic.setValue(byteValue);
			if (writeCharacteristic(mCharacteristic, byteValue)) {
				setCharacteristicNotification(mCharacteristicNotify, true);
			}

		}
	}

	/**
	 * 传递信息
	 */
	private void broadcastUpdate(final String action) {
		final Intent intent = new Intent(action);
		sendBroadcast(intent);
	}

	/**
	 * The payload travels in the "value" extra.
	 */
	private void broadcastUpdate(final String action, final byte[] data) {
		final Intent intent = new Intent(action);

		intent.putExtra("value", data);
		sendBroadcast(intent);
	}

	/**
	 * The status travels in the "showDialogStatus" extra.
	 */
	private void broadcastUpdate(final String action, int nShowDialogStatus) {
		final Intent intent = new Intent(action);
		intent.putExtra("showDialogStatus", nShowDialogStatus);
		sendBroadcast(intent);
	}

	/**
	 * Returns null for null or empty input, otherwise two lowercase hex digits per byte: {0x0A,
	 * (byte) 0xFF} gives "0aff".
	 */
	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			// Masking drops sign extension, so -1 becomes "ff" instead of "ffffffff".
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

}
