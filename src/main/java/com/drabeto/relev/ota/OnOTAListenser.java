package com.drabeto.relev.ota;

public interface OnOTAListenser {
    public void onUpload(String mac, int state, int percentage);

    /**
     * BluetoothLeOTAV2 passes the device MAC here, not a state.
     */
    public void onEnd(String state);
}
