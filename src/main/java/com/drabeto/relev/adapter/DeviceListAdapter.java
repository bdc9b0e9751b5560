/*
 * Holds the devices found by a Bluetooth scan and shows each with its name, address and signal
 * strength in dBm. Scan results come in through addDevice or addOrUpdateDevice, which copy the new
 * name and rssi into an entry already in the list instead of adding a duplicate, then refresh the
 * list. The screen records separately which position is connected, so that row gets a connected
 * label.
 */
package com.drabeto.relev.adapter;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabeto.relev.common.ExtendedBluetoothDevice;
import com.drabeto.relev.view.R;

import java.util.ArrayList;

/**
 * 蓝牙扫描设备列表
 */
public class DeviceListAdapter extends BaseAdapter {

	private ArrayList<ExtendedBluetoothDevice> mDevices = new ArrayList<ExtendedBluetoothDevice>();

	private LayoutInflater mInflator;

	// 连接状态：1-已连接，2-连接失败；mConnectPos为对应的列表位置
	private int mConnectStatus = 0;
	private int mConnectPos = -1;

	public DeviceListAdapter(Activity c) {
		super();
		mInflator = c.getLayoutInflater();
	}

	// 同一地址的设备只更新名称和信号强度
	public void addOrUpdateDevice(ExtendedBluetoothDevice device) {
		// Matching uses ExtendedBluetoothDevice's equals, so the list keeps its first instance and
		// only copies the new name and rssi into it.
		int index = mDevices.indexOf(device);
		if (index >= 0) {
			mDevices.get(index).name = device.name;
			mDevices.get(index).rssi = device.rssi;
		} else {
			mDevices.add(device);
		}
		notifyDataSetChanged();
	}

	public void addDevice(BluetoothDevice device, int rssi) {
		addOrUpdateDevice(new ExtendedBluetoothDevice(device, device.getName(), rssi));
	}

	/**
	 * Only status 1 together with a matching position shows the connected label in getView; this
	 * call does not refresh the list itself.
	 */
	public void setDeviceConnectStatus(int status, int pos) {
		mConnectStatus = status;
		mConnectPos = pos;
	}

	public ExtendedBluetoothDevice getDevice(int position) {
		return mDevices.get(position);
	}

	public void clearDevices() {
		mDevices.clear();
		notifyDataSetChanged();
	}

	/**
	 * Unlike clearDevices, this does not notify the list view, so the old rows stay on screen
	 * until the next notify.
	 */
	public void clear() {
		mDevices.clear();
	}

	@Override
	public int getCount() {
		return mDevices.size();
	}

	@Override
	public Object getItem(int position) {
		return mDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = mInflator.inflate(R.layout.device_list_item, parent, false);
		}
		ExtendedBluetoothDevice device = mDevices.get(position);
		((TextView) view.findViewById(R.id.device_name)).setText(device.name);
		((TextView) view.findViewById(R.id.device_address)).setText(device.device.getAddress());
		((TextView) view.findViewById(R.id.device_rssi)).setText(device.rssi + "dBm");
		((TextView) view.findViewById(R.id.device_status))
				.setText(mConnectStatus == 1 && mConnectPos == position ? "已连接" : "");
		return view;
	}
}
