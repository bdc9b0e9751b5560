/*
 * Keeps one Bluetooth LE link as static state on the Android application object: scanning for a
 * saved address, connecting, finding three GATT services, writing command packets and turning
 * device notifications into broadcasts. GATT and scan callbacks only pack their data into messages
 * for mBLEHanlder, which runs on its own looper thread started in onCreate. The handler sends the
 * broadcasts and, after each notification, calls write(nCurStatus), so nCurStatus acts as a state
 * machine. Under it, each reply from the device triggers the next packet, such as the rows of a
 * data download. The static GATT client, characteristics, index, plan_index, hashValue and OTA
 * counters are shared by all of these methods. The writes need onCreate to have run and service
 * discovery to have set the characteristics.
 */
package com.drabeto.relev.base;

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
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import cn.smssdk.SMSSDK;

import com.drabeto.relev.activity.TreatmentProcessActivity;
import com.drabeto.relev.config.ConnectState;
import com.drabeto.relev.config.DeviceUUID;
import com.drabeto.relev.config.GattAttributes;
import com.drabeto.relev.config.IntentAction;
import com.drabeto.relev.config.TreatmentData;
import com.drabeto.relev.model.CurMedDev;
import com.drabeto.relev.model.CurTreatment;
import com.drabeto.relev.model.VersionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VanchApplication extends BaseApplication {

    /**
     * Message codes for mBLEHanlder; its switch also has a case for GattAttributes.FIND_SERVICE,
     * and Java rejects duplicate case labels, so these values must differ from that constant.
     */
    public static final int CMD_START_SCAN = 0;
    public static final int CMD_DEVICE_SCANNED = 1;
    public static final int CMD_DEVICE_CANNECTED = 2;
    public static final int CMD_ON_CHANGE = 3;
    public static final int CMD_DEVICE_DISCONNECTED = 4;
    public static final int CMD_READ_VERSION = 20;
    public static int USER_ID;
    /**
     * Set in onCreate; connect uses it to get the context for connectGatt.
     */
    private static VanchApplication mApplicationInstance;
    /**
     * Set true by scanLeDevice(true) and false by scanLeDevice(false); the delayed stop reads it
     * before calling stopLeScan.
     */
    private static boolean isScanning = false;
    /**
     * Chooses between the TREATMENT_ broadcast actions and the plain ones, and, for the 0x40 0x01
     * alert, between a broadcast and starting TreatmentProcessActivity.
     */
    public static boolean isTreatProcess = false;
    /**
     * 蓝牙操作对象
     */
    public static BluetoothAdapter mBluetoothAdapter;
    /**
     * 当前连接的设备
     */
    public static BluetoothDevice mCurBluetoothDevice = null;
    /**
     * 当前正在运行的gatt设备
     */
    public static BluetoothGatt mCurBluetoothGatt;
    /**
     * 当前连接设备地址
     */
    public static String mBluetoothDeviceAddress;
    /**
     * curRssi keeps the signal of the saved device when it is matched; rssi is overwritten by
     * every scan result.
     */
    public static int curRssi = 0;
    public static int rssi = 0;
    /**
     * Set by connect and copied into mCurBluetoothDevice only after service discovery succeeds.
     */
    private static BluetoothDevice bluetoothDevice = null;
    /**
     * Each scan result is appended, so a device seen in several scan results appears that many
     * times.
     */
    public static List<String> mac_address = new ArrayList<>();
    /**
     * Moves from DISCONNECT to CONNECTING in connect, to CONNECTED after discovery, and back to
     * DISCONNECT when the link drops.
     */
    public static int connectStatus = ConnectState.STATE_DISCONNECT;
    /**
     * Used by the handler to start TreatmentProcessActivity; it must be set before a 0x40 0x01
     * alert arrives while isTreatProcess is false.
     */
    public static Context context;
    /**
     * 当前状态
     */
    public static int nCurStatus = 0;
    /**
     * Rows of packet bytes loaded for plan_index by the index-info step; the download step sends
     * one row per call.
     */
    private static byte[][] treatementData = null;
    /**
     * Its first four bytes go into the index-info packet, so it must hold at least four bytes
     * before that step.
     */
    public static byte[] hashValue = null;
    /**
     * 包序号
     */
    private static int nSeq = 0;
    /**
     * 总共多少
     */
    private static int nTotal = 1;
    /**
     * Index of the next row of treatementData to send.
     */
    private static int mseq = 0;
    /**
     * 升级程序循环次数
     */
    public static int otaNum = 1;
    /**
     * 升级程序测
     */
    public static int otaSize = 0;
    /**
     * 练习序号
     */
    public static byte index = 0;
    /**
     * 计划index;
     */
    public static int plan_index = 0;
    /**
     * 固件用的特征char
     */
    public static BluetoothGattService otamnotyGattService;
    /**
     * The OTA characteristics are looked up in onServicesDiscovered and stay null until it
     * succeeds.
     */
    public static BluetoothGattCharacteristic otamCharacteristic;
    public static BluetoothGattCharacteristic otamCharacteristicNotify;

    /**
     * 版本号
     */
    public static BluetoothGattService versionmnotyGattService;
    public static BluetoothGattCharacteristic versionmCharacteristic;

    /**
     * Main command channel: commands go to mCharacteristic and replies come as notifications on
     * mCharacteristicNotify.
     */
    public static BluetoothGattService mnotyGattService;
    public static BluetoothGattCharacteristic mCharacteristic;
    public static BluetoothGattCharacteristic mCharacteristicNotify;

    public static VersionInfo versionInfo = null;
    private BLEThread mBLEThread = null;
    /**
     * Static so the static callbacks and methods can post to it; it is assigned on BLEThread, and
     * handleMessage runs one message at a time on that thread.
     */
    private static BLEHanlder mBLEHanlder = null;

    /**
     * Runs once per process before any activity; it starts the SMS SDK with keys from
     * GattAttributes, takes the system Bluetooth adapter and starts the handler thread.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        SMSSDK.initSDK(this, GattAttributes.SMS_APP_KEY, GattAttributes.SMS_APP_SECRET);
        mApplicationInstance = this;
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // The null check keeps one handler thread for this application object.
        if (mBLEThread == null) {
            mBLEThread = new BLEThread();
            mBLEThread.start();
        }
    }

    /**
     * 蓝牙连接回调
     */
    public static final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // These callbacks run on a Bluetooth binder thread; they pass their data to mBLEHanlder,
        // except onServicesDiscovered, which also writes directly.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // 连接成功
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The client stays open after a drop; connect closes it before it opens a new one.
                connectStatus = ConnectState.STATE_DISCONNECT;
                mBLEHanlder.sendEmptyMessage(CMD_DEVICE_DISCONNECTED);
                CurTreatment.destroyCurTreatment(CurTreatment.CUR_TREAT_TYPE);
            }
        }

        /**
         * 连接自动调用
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // A failed discovery leaves connectStatus at CONNECTING and sends no broadcast.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The device saved by connect becomes the current one only once its services are
                // known.
                mCurBluetoothDevice = bluetoothDevice;
                mBluetoothDeviceAddress = bluetoothDevice.getAddress();

                CurMedDev.setCurMedDev(bluetoothDevice);

                // All three services are needed here, as each getService result is used at once to
                // fetch characteristics.
                mnotyGattService = mCurBluetoothGatt.getService(DeviceUUID.uuid);
                mCharacteristic = mnotyGattService.getCharacteristic(DeviceUUID.UUID_READ_WRITE);
                mCharacteristicNotify = mnotyGattService.getCharacteristic(DeviceUUID.UUID_NOTIFY);

                otamnotyGattService = mCurBluetoothGatt.getService(DeviceUUID.OTA_uuid);
                otamCharacteristic = otamnotyGattService.getCharacteristic(DeviceUUID.OTA_UUID_READ_WRITE);
                otamCharacteristicNotify = otamnotyGattService.getCharacteristic(DeviceUUID.OTA_UUID_NOTIFY);

                versionmnotyGattService = mCurBluetoothGatt.getService(DeviceUUID.Version_uuid);
                versionmCharacteristic = versionmnotyGattService.getCharacteristic(DeviceUUID.VERSION_UUID_READ_WRITE);
                // The status and the broadcast follow the characteristic references, so a receiver
                // that writes at once finds them set.
                connectStatus = ConnectState.STATE_CONNECTED;
                // The handler turns this message into a FIND_SERVICE or TREATMENT_FIND_SERVICE
                // broadcast.
                mBLEHanlder.sendEmptyMessage(GattAttributes.FIND_SERVICE);
                // Resends the step that was pending when the link came up; for example, a
                // reconnect while nCurStatus is 2 resends the run-status query.
                write(nCurStatus);
            }
        }

        // The characteristic object, not a copy of its value, goes to the handler, which reads the
        // value when the message runs.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mBLEHanlder.obtainMessage(CMD_READ_VERSION, characteristic).sendToTarget();
            }
        }

        // Flow control does not use this callback: the next packet is sent when the device's reply
        // notification arrives.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // The value of this notification is passed, as the next one replaces the
            // characteristic's value before the BLE thread may handle this one.
            mBLEHanlder.obtainMessage(CMD_ON_CHANGE, characteristic.getValue()).sendToTarget();
        }

        // Descriptor results are not awaited; the notification setup methods pause for a fixed
        // time instead.
        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
        }
    };
    /**
     * 蓝牙设备搜索回调
     */
    public static BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        // Each result is wrapped in a map whose keys "device" and "rssi" must match those the
        // CMD_DEVICE_SCANNED case reads.
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi,
                             byte[] scanRecord) {
            Map<String, Object> deviceMap = new HashMap<>();
            deviceMap.put("device", device);
            deviceMap.put("rssi", rssi);
            mBLEHanlder.obtainMessage(CMD_DEVICE_SCANNED, deviceMap).sendToTarget();
        }
    };

    /**
     * 连接蓝牙
     */
    public static boolean connect(String address) {
        // Returns false when there is no adapter or no address, before any state changes.
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // Stored so onServicesDiscovered can record the device once discovery succeeds.
        bluetoothDevice = device;
        if (bluetoothDevice == null) {
            return false;
        }

        // autoConnect is false. Returning true means only that the connection was started;
        // connectStatus becomes CONNECTED only after service discovery succeeds. The client it
        // replaces is closed first, so each connect holds one client.
        if (mCurBluetoothGatt != null) {
            mCurBluetoothGatt.close();
        }
        mCurBluetoothGatt = device.connectGatt(VanchApplication.getApplicationInstance().getApplicationContext(), false, mGattCallback);
        connectStatus = ConnectState.STATE_CONNECTING;
        return true;
    }

    /**
     * 关闭蓝牙连接
     */
    public static void disconnect() {
        // Does nothing when no client was ever made.
        if (mBluetoothAdapter == null || mCurBluetoothGatt == null) {
            return;
        }

        // The current device is cleared at once, while connectStatus changes only when
        // onConnectionStateChange reports the drop.
        mCurBluetoothDevice = null;
        mCurBluetoothGatt.disconnect();
    }

    /**
     * 开始扫描设备
     */
    public static void scanLeDevice(boolean enable) {
        if (enable) {
            // Every enabling call replaces the pending 20-second stop, so enabling at 0 s and at
            // 10 s stops scanning at 30 s. The timer never clears isScanning itself.
            mBLEHanlder.removeCallbacksAndMessages(mLeScanCallback);
            // The callback object doubles as the token, so
            // removeCallbacksAndMessages(mLeScanCallback) finds and cancels this runnable.
            mBLEHanlder.postAtTime(new Runnable() {
                @Override
                public void run() {
                    // A scan already stopped by scanLeDevice(false) is not stopped a second time.
                    if (isScanning) {
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    }
                }
            }, mLeScanCallback, SystemClock.uptimeMillis() + 20 * 1000);
            isScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            isScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * 获取
     *
     * @return
     */
    public static VanchApplication getApplicationInstance() {
        // Returns null until onCreate has run.
        return mApplicationInstance;
    }

    /**
     * These overloads are instance methods, so the inner BLEHanlder reaches them through its outer
     * application object.
     */
    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    /**
     * 广播发送接收信息
     *
     * @param action
     * @param data
     */
    private void broadcastUpdate(final String action, final byte[] data) {
        final Intent intent = new Intent(action);

        // Receivers read the packet bytes under the key "value".
        intent.putExtra("value", data);

        sendBroadcast(intent);
    }

    private void broadcastUpdate(final String action, final String descriptor) {
        final Intent intent = new Intent(action);
        // Used for OTA progress, which is sent as a hex string under this key.
        intent.putExtra("com.eachpal.halo.test.extra_data", descriptor);
        sendBroadcast(intent);
    }

    /**
     * 向蓝牙写入数据
     *
     * @param characteristic
     * @param orders
     */
    public static boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] orders) {
        // Returns false for a null characteristic; otherwise it returns whether Android started
        // the write, not whether the device got it, and mCurBluetoothGatt must be set.
        if (characteristic == null) {
            return false;
        }
        // 赋值
        characteristic.setValue(orders);
        // 写入
        return mCurBluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * 监听蓝牙数据返回
     *
     * @param characteristic
     * @param enabled
     */
    public static void setCharacteristicNotification(
            BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothAdapter == null || mCurBluetoothGatt == null) {
            return;
        }
        // Enables delivery on the phone side; the descriptor writes below ask the device to send.
        mCurBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

        List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
        // Each descriptor of the characteristic receives ENABLE_NOTIFICATION_VALUE.
        for (BluetoothGattDescriptor dp : descriptors) {
            dp.setValue(
                    BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mCurBluetoothGatt.writeDescriptor(dp);
        }
        try {
            // Blocks the caller for 100 ms so the descriptor write can go out before the command
            // write that callers send next; Android's GATT client runs one operation at a time.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 升级程序监听蓝牙数据返回
     *
     * @param characteristic
     * @param enabled
     */
    public static void setOtaCharacteristicNotification(
            BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothAdapter == null || mCurBluetoothGatt == null) {
            return;
        }
        // Same setup as setCharacteristicNotification but with a 500 ms pause, used before
        // download rows and OTA packets.
        mCurBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

        List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
        for (BluetoothGattDescriptor dp : descriptors) {
            dp.setValue(
                    BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mCurBluetoothGatt.writeDescriptor(dp);
        }
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置单位(开启监听)
     *
     * @param status
     */
    public static void write(int status) {
        // Each command case sets nCurStatus, enables notifications and writes; the device's reply
        // reaches CMD_ON_CHANGE, which updates nCurStatus and calls this method again.
        switch (status) {
            // Query packet 0x05 0x01; a reply starting with 0x05 resets nCurStatus to 0 and is
            // broadcast as run status.
            case 2:// 读取运行状态
                nCurStatus = status;
                setCharacteristicNotification(mCharacteristicNotify, true);
                writeCharacteristic(mCharacteristic, new byte[]{(byte) 0x05, (byte) 0x01});
                break;
            case GattAttributes.STATUD_SET_INDEX_INFO:// 发送数据
                nCurStatus = status;
                // Loads the rows and resets mseq, so a new index-info step always restarts the
                // download from row 0.
                treatementData = TreatmentData.getTreatmentData(plan_index);
                nTotal = treatementData.length;
                mseq = 0;
                byte[] byteValue = new byte[]{(byte) 0x10, (byte) 0x07,
                        hashValue[0], hashValue[1], hashValue[2], hashValue[3]};
                // Byte 1 becomes index, replacing the 0x07 in the literal; a reply starting with
                // 0x10 moves nCurStatus to STATUS_DOWNLOAD and the first row is sent.
                byteValue[1] = index;
                setCharacteristicNotification(mCharacteristicNotify, true);
                writeCharacteristic(mCharacteristic, byteValue);
                break;
            case GattAttributes.STATUS_DOWNLOAD://发送运行数据
                byteValue = new byte[]{};
                // With nTotal 3, successive calls send rows 0, 1 and 2; after row 2 mseq returns
                // to 0 and nCurStatus becomes 6, so the next reply broadcasts DOWNLOAD_FINISH.
                // With nTotal 0 neither branch runs and an empty array is written.
                if (mseq < nTotal - 1) {
                    byteValue = treatementData[mseq];
                    // Writes index into the row array in place.
                    byteValue[1] = index;
                    mCharacteristic.setValue(byteValue);
                    mseq++;
                } else if (mseq == nTotal - 1) {
                    byteValue = treatementData[mseq];
                    byteValue[1] = index;
                    mCharacteristic.setValue(byteValue);
                    mseq = 0;
                    nCurStatus = 6;
                }
                setOtaCharacteristicNotification(mCharacteristicNotify, true);
                writeCharacteristic(mCharacteristic, byteValue);
                break;
            // Start, pause, resume and stop send opcodes 1 to 4 followed by index; a reply with
            // the same first byte resets nCurStatus to 0.
            case GattAttributes.STATUS_START://读取运行状态
                nCurStatus = status;
                byteValue = new byte[]{1, index};
                setCharacteristicNotification(mCharacteristicNotify, true);
                writeCharacteristic(mCharacteristic, byteValue);
                break;
            case GattAttributes.STATUS_PAUSE:
                nCurStatus = status;
                byteValue = new byte[]{2, index};
                setCharacteristicNotification(mCharacteristicNotify, true);
                writeCharacteristic(mCharacteristic, byteValue);
                break;
            case GattAttributes.STATUS_RESUME:
                nCurStatus = status;
                byteValue = new byte[]{3, index};
                setCharacteristicNotification(mCharacteristicNotify, true);
                writeCharacteristic(mCharacteristic, byteValue);
                break;
            case GattAttributes.STATUS_STOP:
                nCurStatus = status;
                byteValue = new byte[]{4, index};
                setCharacteristicNotification(mCharacteristicNotify, true);
                writeCharacteristic(mCharacteristic, byteValue);
                break;
            // A reply starting with 0x15 is broadcast as CRC_INDEX_DATA.
            case GattAttributes.CRC_INDEX_DATA://index crc结果返回
                nCurStatus = status;
                byteValue = new byte[]{(byte) 0x15, index};
                setCharacteristicNotification(mCharacteristicNotify, true);
                writeCharacteristic(mCharacteristic, byteValue);
                break;
            // A reply starting with 0x35 is broadcast as GET_POWER.
            case GattAttributes.GET_POWER://powervalue
                nCurStatus = status;
                byteValue = new byte[]{(byte) 0x35};
                setCharacteristicNotification(mCharacteristicNotify, true);
                writeCharacteristic(mCharacteristic, byteValue);
                break;
            case GattAttributes.STATUS_RUN_OTA://升级程序启动
                // nCurStatus 0 takes no OTA branch in the handler; this step also enables no
                // notifications.
                nCurStatus = 0;
                byteValue = new byte[]{0x12};
                // The write type stays set on the characteristic object, so later writes through
                // writeCharacteristic use it until another case changes it.
                otamCharacteristic.setWriteType(
                        BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                otamCharacteristic.setValue(byteValue);
                mCurBluetoothGatt.writeCharacteristic(otamCharacteristic);
                System.out.println("程序运行成功");
                break;

        }
    }


    /**
     * 设置单位(开启监听)
     *
     * @param status
     */
    public static void write(int status, int rate) {
        // Only STATUS_SET_RATE is handled; nCurStatus is left unchanged, so no follow-up step is
        // tied to this write.
        switch (status) {
            case GattAttributes.STATUS_SET_RATE:// 更改时间
                // The cast keeps the low 8 bits of rate, so 300 is sent as 44.
                byte[] byteValue = new byte[]{6, index, (byte) rate};

                mCharacteristic.setWriteType(
                        BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                mCharacteristic.setValue(byteValue);
                mCurBluetoothGatt.writeCharacteristic(mCharacteristic);
                break;
        }
    }

    /**
     * 向硬件写数据
     *
     * @param status
     * @param data
     */
    public static void write(int status, byte[] data) {
        // Set before the switch so the reply to the OTA header is matched against STATUS_OTA_HEAD;
        // the finish case then resets it to 0.
        nCurStatus = status;
        switch (status) {
            case GattAttributes.STATUS_OTA_HEAD://ota向蓝牙写头文件
                otamCharacteristic.setValue(data);
                // Uses whatever write type the OTA characteristic last had; notifications are
                // enabled only if the write was started.
                boolean result = writeCharacteristic(otamCharacteristic, data);
                if (result) {
                    setOtaCharacteristicNotification(otamCharacteristicNotify, true);
                    System.out.println("ota头文件成功");
                }
                break;
            case GattAttributes.STATUS_OTA://进入循环
                // With otaSize 25, chunks 10, 20 and 25 are written with a response and re-enable
                // notifications, and every other chunk goes without one.
                if (otaNum % 10 != 0 && otaNum != otaSize) {
                    otamCharacteristic.setWriteType(
                            BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    otamCharacteristic.setValue(data);
                    mCurBluetoothGatt.writeCharacteristic(otamCharacteristic);
                } else {
                    otamCharacteristic.setWriteType(
                            BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    otamCharacteristic.setValue(data);
                    result = writeCharacteristic(otamCharacteristic, data);
                    if (result) {
                        setOtaCharacteristicNotification(otamCharacteristicNotify, true);
                    }
                }
                otaNum++;
                break;
            case GattAttributes.STATUS_OTA_FINISH:// 升级程序
                // Resets the state so later notifications take no OTA branch.
                nCurStatus = 0;
                otamCharacteristic.setWriteType(
                        BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                otamCharacteristic.setValue(data);
                mCurBluetoothGatt.writeCharacteristic(otamCharacteristic);
                System.out.println("程序运行成功");
                break;
        }
    }

    /**
     * Returns null for null or empty input; otherwise two lowercase hex digits per byte, so {0x0A,
     * (byte) 0xFF} gives "0aff".
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking drops the sign extension, so (byte) 0xFF gives "ff" and not "ffffffff".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }


    /**
     * 消息处理类
     */
    private class BLEHanlder extends Handler {
        /**
         * Made with no looper argument on BLEThread, so every case runs on that thread.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CMD_START_SCAN: {
                    scanLeDevice(true);
                }
                break;
                case CMD_DEVICE_SCANNED: {
                    // The map comes from onLeScan; rssi is boxed as Object there, so it is read
                    // back through toString and parseInt.
                    Map<String, Object> map = (HashMap<String, Object>) msg.obj;
                    BluetoothDevice dev = (BluetoothDevice) map.get("device");
                    mac_address.add(dev.getAddress());
                    rssi = Integer.parseInt(map.get("rssi").toString());
                    // The saved address is read from the "device" preferences under "dev_address";
                    // a match stops the scan and connects.
                    SharedPreferences preferences = getSharedPreferences("device", MODE_PRIVATE);
                    String device_address = preferences.getString("dev_address", "");
                    if (dev.getAddress().equals(device_address)) {
                        scanLeDevice(false);
                        curRssi = rssi;
                        connect(dev.getAddress());
                    }
                }
                break;
                // Sent by onServicesDiscovered once the characteristics are set.
                case GattAttributes.FIND_SERVICE: {
                    if (isTreatProcess) {
                        broadcastUpdate(IntentAction.TREATMENT_FIND_SERVICE);
                    } else {
                        broadcastUpdate(IntentAction.FIND_SERVICE);
                    }
                }
                break;
                case CMD_ON_CHANGE: {
                    // The notification's first byte chooses the branch, and data[1] is read for
                    // the 0x43 and 0x40 alerts, so those packets must have at least two bytes.
                    byte[] data = (byte[]) msg.obj;
                    // Prefix checks come before state checks, so a reply starting with 0x05 during
                    // an OTA update counts as run status.
                    if (data[0] == (byte) 0x05) {
                        nCurStatus = 0;
                        if (isTreatProcess) {
                            broadcastUpdate(IntentAction.SEACH_RUN_STATUS, data);
                        } else {
                            broadcastUpdate(IntentAction.RUN_STATUS, data);
                        }
                    } else if (data[0] == (byte) 0x15) {
                        nCurStatus = 0;
                        broadcastUpdate(IntentAction.CRC_INDEX_DATA, data);
                    } else if (data[0] == 0x01) {
                        nCurStatus = 0;
                    } else if (data[0] == 0x02) {
                        nCurStatus = 0;
                    } else if (data[0] == 0x03) {
                        nCurStatus = 0;
                    } else if (data[0] == 0x04) {
                        nCurStatus = 0;
                    } else if (data[0] == (byte) 0x10) {
                        nCurStatus = GattAttributes.STATUS_DOWNLOAD;
                    } else if (nCurStatus == 6) {
                        nCurStatus = 0;
                        broadcastUpdate(IntentAction.DOWNLOAD_FINISH);
                    } else if (data[0] == 0x43 && data[1] == 0x01) {
                        broadcastUpdate(IntentAction.TREATMENT_STOP);
                    } else if (data[0] == 0x40 && data[1] == 0x01) {
                        if (isTreatProcess) {
                            broadcastUpdate(IntentAction.POLE_DROP);
                        } else {
                            Intent intent = new Intent();
                            // Opens TreatmentProcessActivity with mode -2 and isDrop true through
                            // the static context.
                            intent.putExtra("mode", -2);
                            intent.putExtra("isDrop", true);
                            intent.setClass(context, TreatmentProcessActivity.class);
                            context.startActivity(intent);
                        }
                    } else if (data[0] == 0x35) {
                        nCurStatus = 0;
                        broadcastUpdate(IntentAction.GET_POWER, data);
                    } else if (nCurStatus == GattAttributes.STATUS_OTA_HEAD) {
                        nCurStatus = GattAttributes.STATUS_OTA;
                        broadcastUpdate(IntentAction.OTA_PROCESS, bytesToHexString(data));
                    } else if (nCurStatus == GattAttributes.STATUS_OTA) {
                        nCurStatus = GattAttributes.STATUS_OTA;
                        broadcastUpdate(IntentAction.OTA_PROCESS, bytesToHexString(data));
                    }
                    // Runs after every notification; for example, after a 0x10 reply nCurStatus is
                    // STATUS_DOWNLOAD, so this call sends the first download row.
                    write(nCurStatus);
                }
                break;
                // Sent from onConnectionStateChange when the link drops.
                case CMD_DEVICE_DISCONNECTED:
                    if (isTreatProcess) {
                        broadcastUpdate(IntentAction.TREATMENT_NO_SERVICE);
                    } else {
                        broadcastUpdate(IntentAction.NO_SERVICE);
                    }
                    break;
                case CMD_READ_VERSION: {
                    BluetoothGattCharacteristic versioncharacteristic = (BluetoothGattCharacteristic) msg.obj;
                    // The value is read here, on the handler thread, from the characteristic
                    // passed by onCharacteristicRead.
                    broadcastUpdate(IntentAction.GET_VERSION, versioncharacteristic.getValue());
                }
                break;
                default:
                    break;
            }
        }
    }

    private class BLEThread extends Thread {
        /**
         * prepare must run before new BLEHanlder(), as a Handler made with no looper argument
         * binds to the current thread's looper; loop then processes messages until the looper
         * quits.
         */
        public void run() {
            Looper.prepare();
            mBLEHanlder = new BLEHanlder();
            Looper.loop();
        }
    }

    public static void readVersion() {
        // Starts a read that needs discovery done; the value arrives through onCharacteristicRead
        // and CMD_READ_VERSION as a GET_VERSION broadcast.
        mCurBluetoothGatt.readCharacteristic(versionmCharacteristic);
    }

}
