/*
 * Keeps the selected Bluetooth device in one static BLEMedDev and mirrors it to private
 * SharedPreferences as JSON, so it survives restarts. setCurMedDev writes both copies, and
 * getCurMedDev loads from preferences only while nothing is cached.
 */
package com.drabeto.relev.model;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.drabeto.relev.base.BaseApplication;

public class CurMedDev {
	private final static String CURMEDDEV_SP_KEY = "selected_dev";
	
	static private BLEMedDev curBLEMedDev = null;

	static public void setCurMedDev(BluetoothDevice bdev)
	{
		if (curBLEMedDev == null) {
			curBLEMedDev =  new BLEMedDev();
		}
		
		curBLEMedDev.dev_id = 0;
		curBLEMedDev.address = bdev.getAddress();
		curBLEMedDev.name = bdev.getName();
		curBLEMedDev.status = bdev.getBondState();

		// commit writes synchronously before it returns. BaseApplication.instance must already be
		// set.
		BaseApplication.instance.getSharedPreferences("curDevice", Context.MODE_PRIVATE).edit().putString(CURMEDDEV_SP_KEY, curBLEMedDev.toJsonString()).commit();
	}
	
	static public BLEMedDev getCurMedDev() {
		if (curBLEMedDev == null) {
			// Whatever is stored is parsed into a new cached BLEMedDev; text that fails to parse
			// leaves its fields at their defaults.
			String preBLEMedDevStr = BaseApplication.instance.getSharedPreferences("curDevice", Context.MODE_PRIVATE).getString(CURMEDDEV_SP_KEY, "");
			if (preBLEMedDevStr != null) {
				curBLEMedDev = new BLEMedDev(preBLEMedDevStr);
			}
		}
		
		return curBLEMedDev;
	}
}
