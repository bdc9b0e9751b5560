// Stand-in for the RELEV BLE device, answering the app's GATT protocol under Robolectric.
package com.drabeto.relev.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.drabeto.relev.config.DeviceUUID;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the RELEV BLE device (the stimulator) under Robolectric. It shows up in LE scans as
 * "RELEV", accepts connectGatt, offers the services of DeviceUUID and answers every write on the
 * app's GATT callback (onCharacteristicChanged), from what it was sent and what it holds.
 */
public class RelevDevice {

    public static final String ADDRESS = "AA:BB:CC:DD:EE:01";
    public static final String NAME = "RELEV";
    public static final int RSSI = -60;
    public static final int BATTERY = 80;
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int RW = BluetoothGattCharacteristic.PROPERTY_WRITE
            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_READ;

    private final BluetoothDevice device;
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final BluetoothGattCharacteristic notify, otaNotify, version;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    private int state;          // 0 空闲, 1 运行, 2 暂停
    private int runIndex, intensity;
    private long startedAt, elapsedMs;
    private int loading = -1;   // 正在接收方案的练习序号
    private final Map<Integer, byte[]> hashes = new HashMap<>();
    private final Map<Integer, List<byte[]>> plans = new HashMap<>();
    private byte[] ota = new byte[0];
    private int otaBatch, otaGot;
    private boolean otaRun;

    public RelevDevice() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setEnabled(true);
        device = adapter.getRemoteDevice(ADDRESS);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(NAME);
        shadow.setGattConnectionInterceptor(this::connected);
        add(DeviceUUID.uuid, DeviceUUID.UUID_READ_WRITE, RW);
        notify = add(DeviceUUID.uuid, DeviceUUID.UUID_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        add(DeviceUUID.OTA_uuid, DeviceUUID.OTA_UUID_READ_WRITE, RW);
        otaNotify = add(DeviceUUID.OTA_uuid, DeviceUUID.OTA_UUID_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        version = add(DeviceUUID.Version_uuid, DeviceUUID.VERSION_UUID_READ_WRITE, BluetoothGattCharacteristic.PROPERTY_READ);
        setVersion("RELEV V1.0");
    }

    private BluetoothGattCharacteristic add(UUID serviceUuid, UUID uuid, int properties) {
        BluetoothGattService service = null;
        for (BluetoothGattService s : services) {
            if (s.getUuid().equals(serviceUuid)) service = s;
        }
        if (service == null) {
            service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            services.add(service);
        }
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        // Each notify characteristic gets a CCC descriptor, but nothing here reads it: replies go
        // out whether or not the app has enabled notifications, while a BLE peripheral notifies
        // only after the client has written that descriptor.
        if (properties == BluetoothGattCharacteristic.PROPERTY_NOTIFY) {
            c.addDescriptor(new BluetoothGattDescriptor(CCC,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(c);
        return c;
    }

    /** Delivers this device as a scan result to every LeScanCallback registered on the adapter. */
    public void advertise() {
        ShadowBluetoothAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        byte[] record = {6, 0x09, 'R', 'E', 'L', 'E', 'V'};
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(adapter.getLeScanCallbacks())) {
            callback.onLeScan(device, RSSI, record);
        }
    }

    // connectGatt: 接管回调, 连接在 connectGatt 返回之后才报告(应用此时才保存 gatt)
    private synchronized void connected(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(newGatt);
        for (BluetoothGattService s : services) shadow.addDiscoverableService(s);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Link(app));
        gatt = newGatt;
        loading = -1;
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        new Handler(looper).post(() -> shadow.notifyConnection(ADDRESS));
    }

    /** Passes every callback on to the app's and answers each characteristic write. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback to;

        Link(BluetoothGattCallback to) {
            this.to = to;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            to.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            to.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            to.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            to.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            to.onCharacteristicWrite(g, c, status);
            received(g, c.getUuid(), c.getValue());
        }
    }

    private synchronized void received(BluetoothGatt g, UUID uuid, byte[] v) {
        if (v == null || v.length == 0) return;
        if (uuid.equals(DeviceUUID.OTA_UUID_READ_WRITE)) {
            ota(g, v);
            return;
        }
        if (loading >= 0 && v.length > 3) {// 方案数据包
            plans.get(loading).add(v.clone());
            reply(g, notify, 0x11, loading);
            return;
        }
        loading = -1;
        int cmd = v[0] & 0xFF, index = v.length > 1 ? v[1] : 0;
        switch (cmd) {
            case 0x05:// 运行状态
                reply(g, notify, status());
                break;
            case 0x10:// 方案头: 序号, hash
                loading = index;
                hashes.put(index, Arrays.copyOfRange(v, 2, 6));
                plans.put(index, new ArrayList<byte[]>());
                reply(g, notify, 0x10, index);
                break;
            case 0x15:// 已存方案的校验和
                List<byte[]> plan = plans.get(index);
                if (plan == null || plan.isEmpty()) {
                    reply(g, notify, 0x15, 0x00);
                } else {
                    int sum = 0;
                    for (byte[] p : plan) for (byte b : p) sum += b & 0xFF;
                    reply(g, notify, 0x15, index, 0, 0, 0, sum >> 8, sum);
                }
                break;
            case 0x01:// 开始
                runIndex = index;
                state = 1;
                elapsedMs = 0;
                startedAt = SystemClock.uptimeMillis();
                break;
            case 0x02:// 暂停
                pause();
                break;
            case 0x03:// 恢复
                if (state == 2) {
                    state = 1;
                    startedAt = SystemClock.uptimeMillis();
                }
                break;
            case 0x04:// 停止
                state = 0;
                elapsedMs = 0;
                intensity = 0;
                break;
            case 0x06:// 强度
                intensity = v[2] & 0xFF;
                break;
            case 0x35:// 电量
                reply(g, notify, 0x35, 0, 0, BATTERY, 0);
                break;
            case 0x11:// 早期版本: 该序号所存方案的 hash
                byte[] h = hashes.get(index);
                if (h == null) reply(g, notify, 0x11, index);
                else reply(g, notify, 0x11, index, h[0], h[1], h[2], h[3]);
                break;
        }
        if (cmd >= 0x01 && cmd <= 0x04) reply(g, notify, cmd, index);
    }

    private byte[] status() {
        byte[] hash = hashes.containsKey(runIndex) ? hashes.get(runIndex) : new byte[4];
        int total = 0;// 方案时长: 各包第 5 字节(分钟)之和
        if (plans.containsKey(runIndex)) {
            for (byte[] p : plans.get(runIndex)) total += p.length > 5 ? 60 * p[5] : 0;
        }
        int elapsed = (int) ((elapsedMs + (state == 1 ? SystemClock.uptimeMillis() - startedAt : 0)) / 1000);
        if (state != 0 && total > 0 && elapsed >= total) {// 方案运行完毕
            state = 0;
            elapsedMs = 0;
            elapsed = 0;
        }
        return bytes(0x05, 0, state, runIndex, hash[0], hash[1], intensity, 0, 0,
                total >> 8, total, elapsed >> 8, elapsed);
    }

    private void pause() {
        if (state == 1) {
            state = 2;
            elapsedMs += SystemClock.uptimeMillis() - startedAt;
        }
    }

    // OTA: 头(块数, 校验和, 每批块数) -> 0x11; 每批数据块 -> 0x12; 最后 0x12 运行新固件
    private void ota(BluetoothGatt g, byte[] v) {
        if (v[0] == 0x10) {
            int count = (v[1] & 0xFF) | (v[2] & 0xFF) << 8 | (v[3] & 0xFF) << 16 | (v[4] & 0xFF) << 24;
            ota = new byte[count * 16];
            otaBatch = v[9] & 0xFF;
            otaGot = 0;
            otaRun = false;
            reply(g, otaNotify, 0x11);
        } else if (v[0] == 0x11) {
            int id = (v[1] & 0xFF) | (v[2] & 0xFF) << 8 | (v[3] & 0xFF) << 16;
            System.arraycopy(v, 4, ota, id * 16, 16);
            if (++otaGot == otaBatch || id == ota.length / 16 - 1) {
                otaGot = 0;
                reply(g, otaNotify, 0x12);
            }
        } else if (v[0] == 0x12) {
            otaRun = true;
        }
    }

    private void reply(BluetoothGatt g, BluetoothGattCharacteristic c, int... values) {
        reply(g, c, bytes(values));
    }

    private void reply(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
        c.setValue(value);
        // The notification reaches the app at once, on the thread that made the write and from
        // inside its onCharacteristicWrite callback. On a phone, notifications arrive later on a
        // binder thread.
        app.onCharacteristicChanged(g, c);
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }

    /** Electrode drop: the device pauses and reports 0x40 0x01. */
    public synchronized void dropElectrode() {
        pause();
        reply(gatt, notify, 0x40, 0x01);
    }

    /** The device ends its run and reports 0x43 0x01. */
    public synchronized void reportStop() {
        state = 0;
        elapsedMs = 0;
        reply(gatt, notify, 0x43, 0x01);
    }

    /** The link drops: STATE_DISCONNECTED to the app's callback. */
    public synchronized void disconnect() {
        ((ShadowBluetoothGatt) Shadow.extract(gatt)).notifyDisconnection(ADDRESS);
    }

    public synchronized void setVersion(String text) {
        version.setValue(text.getBytes(StandardCharsets.UTF_8));
    }

    public synchronized int state() {
        return state;
    }

    public synchronized int intensity() {
        return intensity;
    }

    public synchronized List<byte[]> plan(int index) {
        return plans.get(index);
    }

    public synchronized byte[] otaData() {
        return ota.clone();
    }

    public synchronized boolean otaRun() {
        return otaRun;
    }

    /**
     * Runs the main looper until it and every other live looper thread (the app's BLE threads)
     * are idle. Call on the test's main thread.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 30000;
        for (int quiet = 0; quiet < 2 && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            boolean idle = ShadowLooper.shadowMainLooper().isIdle();
            for (Looper l : ShadowLooper.getAllLoopers()) {
                if (l != Looper.getMainLooper() && l.getThread().isAlive()
                        && !((ShadowLooper) Shadow.extract(l)).isIdle()) idle = false;
            }
            quiet = idle ? quiet + 1 : 0;
            if (!idle) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
