/*
 * Offers two ways to connect a device: one button opens the QR scanning screen and the other opens
 * the device list, each tagged with this activity's name. On creation it asks the system to enable
 * Bluetooth when the adapter is missing or off.
 */
package com.drabeto.relev.view;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drabeto.relev.activity.DeviceScanActivity;
import com.drabeto.relev.base.BaseActivity;

public class ScanGuideActivity extends BaseActivity {
    private TextView hand_movement_conn, tv_scan;
    private BluetoothAdapter mBluetoothAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_scan_guide);
        setCenterTitle(getString(R.string.conn_device));
        setLeftBack(R.drawable.title_back);
        initView();
    }

    private void initView() {
        tv_scan = (TextView)findViewById(R.id.tv_scan);
        hand_movement_conn = (TextView)findViewById(R.id.hand_movement_conn);

        BluetoothManager bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // The request is made when the adapter is null as well as when it is off, and the buttons
        // are set up whatever the user answers.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        }

        setClickListeners();
    }

    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackLisenter() {
        super.onBackLisenter();
        // The title-bar back action closes this screen after the base handling.
        finish();
    }

    private void setClickListeners() {
        tv_scan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Intent intent = new Intent();
                // The "activity" extra names the caller, so the opened screen can tell where it
                // was started from.
                intent.putExtra("activity", "ScanGuideActivity");
                intent.setClass(ScanGuideActivity.this, CaptureActivity.class);
                startActivity(intent);
            }
        });
        hand_movement_conn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Intent intent = new Intent();
                intent.putExtra("activity", "ScanGuideActivity");
                intent.setClass(ScanGuideActivity.this, DeviceScanActivity.class);
                startActivity(intent);
            }
        });
    }
}
