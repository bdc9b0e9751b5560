/*
 * Pairs a BluetoothDevice with a name and a signal strength that can be updated, and defines
 * equality by the device's hardware address.
 */
package com.drabeto.relev.common;

import android.bluetooth.BluetoothDevice;

//A bluetooth device with its name and rssi.

public class ExtendedBluetoothDevice {
	public final BluetoothDevice device;
	public String name;
	public int rssi;

	public ExtendedBluetoothDevice(final BluetoothDevice device,
			final String name, final int rssi) {
		this.device = device;
		this.name = name;
		this.rssi = rssi;
	}

	/**
	 * Once address is set, its equals matches any ExtendedBluetoothDevice whose device reports
	 * that address.
	 */
	public static class AddressComparator {
		public String address;

		@Override
		public boolean equals(final Object o) {
			if (o instanceof ExtendedBluetoothDevice) {
				final ExtendedBluetoothDevice that = (ExtendedBluetoothDevice) o;
				return address.equals(that.device.getAddress());
			} else {
				return super.equals(o);
			}
		}
	}

	@Override
	public boolean equals(final Object o) {
		if (o instanceof ExtendedBluetoothDevice) {
			final ExtendedBluetoothDevice that = (ExtendedBluetoothDevice) o;
			// name and rssi are ignored, so an entry with a new rssi still equals the stored one.
			return device.getAddress().equals(that.device.getAddress());
		} else {
			return super.equals(o);
		}
	}
}
