/*
 * Scans a QR code from the camera preview, asks the server for the device address that belongs to
 * the scanned code, and connects to it. The camera opens only once the activity is resumed and the
 * preview surface exists, and frames are requested one at a time until one decodes. The loading
 * dialog stays up through the request and the connection. A server or parse failure closes it and
 * shows a message, while the FIND_SERVICE broadcast closes it, saves the device address and opens
 * the success screen.
 */
package com.drabeto.relev.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.drabeto.relev.activity.ConnectSuccessActivity;
import com.drabeto.relev.base.BaseActivity;
import com.drabeto.relev.base.VanchApplication;
import com.drabeto.relev.common.CustomOkDialog;
import com.drabeto.relev.common.LoadDialog;
import com.drabeto.relev.config.IntentAction;
import com.drabeto.relev.https.HttpDataCallBack;
import com.drabeto.relev.https.RelevHttp;
import com.drabeto.relev.model.CurMedDev;
import com.drabeto.relev.utils.AppUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码扫描连接界面
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    // 正在运行的扫描界面，连接成功界面和提示框用它关闭本界面
    public static CaptureActivity tag;
    private SurfaceHolder holder;
    private boolean hasSurface = false;
    private Camera camera;
    /**
     * Holds the "activity" extra this screen was started with, which is forwarded unchanged to the
     * success screen.
     */
    private String status = "";
    private LoadDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_capture);
        setCenterTitle(getString(R.string.conn_device));
        setLeftBack(R.drawable.title_back);
        tag = this;
        status = getIntent().getStringExtra("activity");
        dialog = new LoadDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        holder = ((SurfaceView)findViewById(R.id.preview_view)).getHolder();
        holder.addCallback(this);
    }

    @Override
    public void onBackLisenter() {
        super.onBackLisenter();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 注册服务回调接口
        registerReceiver(mGattUpdateReceiver, new IntentFilter(IntentAction.FIND_SERVICE));
        // Opens the camera only if the surface is already there; otherwise surfaceCreated opens it
        // once the surface appears.
        if (hasSurface) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume; the camera is released and nulled so it is not
        // held while the screen is away.
        unregisterReceiver(mGattUpdateReceiver);
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if it still points at this instance, so the reference
        // held by a newer scan screen is kept.
        if (tag == this) {
            tag = null;
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        openCamera();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    // 打开摄像头并开始预览，取一帧识别
    private void openCamera() {
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            // Turns the preview 90 degrees for portrait display; the frames delivered to
            // onPreviewFrame are not rotated.
            camera.setDisplayOrientation(90);
            camera.setOneShotPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // Any failure here, including Camera.open throwing, shows a toast and closes the
            // screen.
            showToast("无法打开摄像头");
            finish();
        }
    }

    // 识别预览帧（NV21）中的二维码，二维码内容即设备序列号
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Uses the whole preview frame; the luminance plane comes first in the byte array, and
        // that plane is what this source reads.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // On success no new callback is requested, so scanning stops after the first decoded
            // code.
            getMacAddress(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
        } catch (ReaderException e) {
            // 未识别到二维码，继续取下一帧
            camera.setOneShotPreviewCallback(this);
        }
    }

    // 根据序列号获取设备地址并连接
    private void getMacAddress(String serial) {
        dialog.show();
        dialog.setLoadContent(getString(R.string.connecting));
        RelevHttp.GetMacAddress(serial, "android", new HttpDataCallBack() {
            @Override
            public void HttpSuccess(String json) {
                try {
                    JSONObject jsobject = new JSONObject(json);
                    // A result of 1 carries macAddress; any other result carries msg, which is
                    // shown to the user.
                    if (jsobject.getInt("result") == 1) {
                        // 先断开当前已连接的设备
                        if (VanchApplication.mCurBluetoothDevice != null) {
                            VanchApplication.disconnect();
                        }
                        // The loading dialog stays open here; the broadcast receiver dismisses it
                        // once the service is found.
                        VanchApplication.connect(jsobject.getString("macAddress"));
                    } else {
                        showFailDialog(jsobject.getString("msg"));
                    }
                } catch (JSONException e) {
                    showFailDialog(getString(R.string.server_failed));
                }
            }

            @Override
            public void HttpFail(int failCode) {
                showFailDialog(getString(R.string.server_failed));
            }
        });
    }

    private void showFailDialog(String content) {
        dialog.dismiss();
        // The loading dialog is closed first, so only the message dialog remains.
        new CustomOkDialog(this, content, "capture").show();
    }

    // 找到服务后保存设备地址并打开连接成功界面
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dialog.dismiss();
            // Saves the address of the current device from CurMedDev and marks it as connected in
            // the device preferences.
            AppUtils.putSharedPreferences(getApplicationContext(), CurMedDev.getCurMedDev().address);
            Intent intent1 = new Intent();
            intent1.putExtra("activity", status);
            intent1.setClass(CaptureActivity.this, ConnectSuccessActivity.class);
            startActivity(intent1);
        }
    };
}
