/*
 * Receives OTA progress as a state and a percent per device address, then the end.
 */
package com.drabeto.relev.ota;

public interface OnOTAListenser {
    public void onUpload(String mac, int state, int percentage);

    public void onEnd(String mac);
}
