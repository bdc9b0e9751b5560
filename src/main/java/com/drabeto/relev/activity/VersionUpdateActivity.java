/*
 * Handles the settings screen that updates both the app and the connected device's firmware.
 * Tapping the app row asks the server for the newest version code. If that code beats the
 * installed one, the screen stores the URL and changelog in VanchApplication.versionInfo and opens
 * UpdateVersionDialog. Tapping the firmware row, when connected, calls
 * VanchApplication.readVersion; a GET_VERSION broadcast then carries the device's current value,
 * which is compared with the server's manufacturer name to decide whether to download a new image.
 * The download runs on a worker thread, then message 0 on handler loads the file and starts a
 * BluetoothLeOTAV2 transfer whose listener drives the progress and result dialogs.
 */
package com.drabeto.relev.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeto.relev.base.BaseActivity;
import com.drabeto.relev.base.VanchApplication;
import com.drabeto.relev.common.CustomOkDialog;
import com.drabeto.relev.common.LoadDialog;
import com.drabeto.relev.common.UpdateVersionDialog;
import com.drabeto.relev.config.ConnectState;
import com.drabeto.relev.config.IntentAction;
import com.drabeto.relev.download.HttpDownloader;
import com.drabeto.relev.https.HttpDataCallBack;
import com.drabeto.relev.https.RelevHttp;
import com.drabeto.relev.model.VersionInfo;
import com.drabeto.relev.ota.BluetoothLeOTAV2;
import com.drabeto.relev.ota.OnOTAListenser;
import com.drabeto.relev.utils.AppUtils;
import com.drabeto.relev.view.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新
 * 
 * */
public class VersionUpdateActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout app_update_layout,firmware_update_layout;
	
	private byte[] sendByte,ota_senddata;
	private int BYTES_IN_ONE_PACKET = 16;
    private String down_ota_file_path = "";
    private String manufacturer_name = "";
    private byte[] fileBytes;
    /**
     * Horizontal progress dialog built in the GET_VERSION receiver; the download thread, handler
     * and OTA listener all use it, and it is created before the download thread starts.
     */
    ProgressDialog dialog; 
    ProgressDialog dialog2;
    private TextView process;
    /**
     * Name of the firmware file under the sdcard folder; set only after isInsideSdcard accepts it,
     * then used both for the download and for reading the file back in handler.
     */
    private String file_name = "";
    private LoadDialog loadDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.version_update_layout);
		// Stores this activity in the static VanchApplication.context, replacing whatever was
		// there.
		VanchApplication.context = VersionUpdateActivity.this;
		initViews();
		// Registered here and unregistered in onDestroy, so GET_VERSION broadcasts reach this
		// screen for its whole lifetime, including while paused.
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
	}
	private void initViews(){
		// Spinner for version checks; outside touches do not close it and key presses go to
		// AppUtils.keylistener.
		loadDialog = new LoadDialog(this);
		loadDialog.setCanceledOnTouchOutside(false);
		loadDialog.setOnKeyListener(AppUtils.keylistener);
		setCenterTitle(getResources().getString(R.string.version_update));//设置标题
		setLeftBack(R.drawable.title_back);
		
		app_update_layout = (RelativeLayout)findViewById(R.id.app_update_layout);
		app_update_layout.setOnClickListener(this);
		
		firmware_update_layout = (RelativeLayout)findViewById(R.id.firmware_update_layout);
		firmware_update_layout.setOnClickListener(this);
	}
	
	@Override
	public void onBackLisenter() {
		super.onBackLisenter();
		finish();
	}
	
	 // 获取当前版本号
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionName
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        if (versionName == null || versionName.length() <= 0) {
          return "";
          }
        } catch (Exception e) {
        }
        return versionName;
       }
    
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.app_update_layout:
			//应用版本更新
			showLoadDialog();
			// Server JSON must hold info.version_code, and only a strictly greater value than the
			// installed versionCode counts as an update: server 12 against installed 11 opens the
			// dialog, 11 against 11 shows the latest-version toast.
			RelevHttp.GetVersionUpdate(new HttpDataCallBack() {
				
				@Override
				public void HttpSuccess(String data) {
					try {
						JSONObject jo = new JSONObject(data);
						int code = jo.getJSONObject("info").getInt("version_code");
						PackageManager pm = getPackageManager();
			            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
						int versioncode = pi.versionCode;
						if(code > versioncode){
								//有新版本
							dismissLoadDialog();
							// Replaces the shared static VersionInfo with one holding this
							// download URL and changelog.
							VanchApplication.versionInfo = new VersionInfo();
							String downLoadUrl = jo.getJSONObject("info").getString("apk_load_url");
							String changelog = jo.getJSONObject("info").getString("update_content");
							VanchApplication.versionInfo.setUpdateLog(changelog);
							VanchApplication.versionInfo.setUrl(downLoadUrl);
							UpdateVersionDialog dialog = new UpdateVersionDialog(
									VersionUpdateActivity.this);
							dialog.show();
						}else{
							dismissLoadDialog();
							Toast.makeText(VersionUpdateActivity.this, getResources().getString(R.string.software_latest_version), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						dismissLoadDialog();
						Toast.makeText(VersionUpdateActivity.this, getResources().getString(R.string.server_failed), Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void HttpFail(int ErrCode) {
					dismissLoadDialog();
					Toast.makeText(VersionUpdateActivity.this, getResources().getString(R.string.server_failed), Toast.LENGTH_SHORT).show();
				}
			});
			break;
		case R.id.firmware_update_layout:
			//固件更新，读取当前版本
			showLoadDialog();
			// Firmware checks need a live connection; without one the spinner closes at once and
			// the user is asked to connect.
			if(VanchApplication.connectStatus != ConnectState.STATE_CONNECTED){
				dismissLoadDialog();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.connect_relev), Toast.LENGTH_LONG).show();
				return;
			}
			// The spinner stays open here; it is next dismissed by the server callbacks run from
			// mGattUpdateReceiver.
			VanchApplication.readVersion();					
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mGattUpdateReceiver);
	}
	

	private long mFileSize = 0;
	private int mTotalPackets = 0;
	private int mPacketNumber = 0;
	private int pNums = 0;
	
	/**
	 * Left-pads str with '0' until it reaches strLength, e.g. ("7", 3) gives "007"; strings
	 * already that long or longer return unchanged.
	 */
	public static String addZeroForNum(String str, int strLength) {
		int strLen = str.length();
		if (strLen < strLength) {
			while (strLen < strLength) {
				StringBuffer sb = new StringBuffer();
				sb.append("0").append(str);// 左补0
				str = sb.toString();
				strLen = str.length();
			}
		}
		return str;
	}
	
	/**
	 * 将指定字符串src，以每两个字符分割转换为16进制形式
	 * @param src String
	 * @return byte[]
	 */
	public static byte[] HexString2Bytes(String src){
	    byte[] ret = null;
	    if(src == null || src.length() == 0){
	        return null;
	    }
	    // Each pair of characters becomes one byte, so "0A1B" yields {0x0A, 0x1B}; an odd trailing
	    // character is dropped by the integer division, and a non-hex character makes Byte.decode
	    // throw NumberFormatException.
	    ret = new byte[src.length()/2];
	    byte[] tmp = src.getBytes();
	    for(int i=0; i<tmp.length/2; i++){
	        ret[i] = uniteBytes(tmp[i*2], tmp[i*2+1]);
	    }
	    return ret;
	}

	/**
	 * 将两个ASCII字符合成一个字节；
	 * 如："EF"--> 0xEF
	 * @param src0 byte
	 * @param src1 byte
	 * @return byte
	 */
	public static byte uniteBytes(byte src0, byte src1) {
	    // Each character is decoded as one hex digit (0 to 15), so Byte.decode stays in range; the
	    // high digit is shifted into the top nibble and XOR merges the two, e.g. 'E','F' gives
	    // 0xE0 ^ 0x0F = 0xEF.
	    Byte _b0 = Byte.decode("0x" + new String(new byte[]{src0}));
	    _b0 = (byte)(_b0.byteValue() << 4);
	    byte _b1 = Byte.decode("0x" + new String(new byte[]{src1})).byteValue();
	    byte ret = (byte)(_b0 ^ _b1);
	    return ret;
	}
	
	/**
	 * Frames b as 0x10, the payload, four zero bytes, then 0x0a, giving b.length + 6 bytes; a
	 * 2-byte payload fills offsets 0, 1-2, 3-6 and 7.
	 */
	public byte[] getSendByte(byte[] b){
		byte[] index = {0x10};
		byte[] packNum = {0x0a};
		byte[] crcSum = new byte[4];
		byte[] send = new byte[index.length+b.length+packNum.length+crcSum.length];
		
		System.arraycopy(index, 0, send, 0, index.length);
		System.arraycopy(b, 0, send, index.length, b.length);
		System.arraycopy(crcSum, 0, send, b.length+1, crcSum.length);
		System.arraycopy(packNum, 0, send, crcSum.length+b.length+1, packNum.length);
		return send;
	}
	
	/**
	 * Created during field initialisation on the main thread, so message 0 is handled there: the
	 * whole downloaded file is read into memory before the OTA transfer starts.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			int what = msg.what;
			try {
				if(what==0){
					// Reads back the file the download thread saved, under the name already
					// checked by isInsideSdcard.
					String str2 = "//sdcard//"+file_name;
					File file1 = new File(str2);
					mFileSize = file1.length();
					BufferedInputStream bis;
					bis = new BufferedInputStream(new FileInputStream(file1));
					ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = bis.read(buffer)) != -1) {
						baos.write(buffer, 0, len);
					}
					bis.close();
					fileBytes = baos.toByteArray();
					// The connection is checked again because it may have dropped while the file
					// was downloading.
					if(VanchApplication.connectStatus != ConnectState.STATE_CONNECTED ){
						dialog.dismiss();
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.connect_relev), Toast.LENGTH_LONG).show();
						return false;
					}
					
					// The OTA handler gets the file path and the device address; sendCount and
					// sendInterval are static, so these values apply to every BluetoothLeOTAV2
					// instance.
					mOtaV2Handler = new BluetoothLeOTAV2(VersionUpdateActivity.this,str2,VanchApplication.mCurBluetoothDevice.getAddress(), mOtaV2Listenser);
					BluetoothLeOTAV2.sendCount = 10;
					BluetoothLeOTAV2.sendInterval = 30;
					mOtaV2Handler.setListenser(mOtaV2Listenser);
					// sendHeader starts the transfer; progress and completion come back through
					// mOtaV2Listenser.
					mOtaV2Handler.sendHeader();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
			return false;
		}
	});
	
	/**
	 * Bound to the main looper because it is created with the activity, so runnables posted to it
	 * can touch the dialogs.
	 */
	private Handler mHandler = new Handler();
	
	private BluetoothLeOTAV2 mOtaV2Handler = null ;
    /**
     * Each callback posts its work to mHandler so dialog updates run on the main thread whichever
     * thread calls it.
     */
    private OnOTAListenser mOtaV2Listenser = new OnOTAListenser() {
		@Override//进度
		public void onUpload(final String key, int state,  final int progress) { 
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					dialog.setProgress(progress);
				}
			});
		}
		@Override//OTA结束
		public void onEnd(String string) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Only STATE_CONTENT_END counts as success; either way the stored connection
					// state becomes disconnected and a result dialog is shown.
					if(mOtaV2Handler.getState() == BluetoothLeOTAV2.STATE_CONTENT_END) {
						dialog.dismiss();
						VanchApplication.connectStatus = ConnectState.STATE_DISCONNECT;
						CustomOkDialog customDialog = new CustomOkDialog(VersionUpdateActivity.this,getResources().getString(R.string.upgrad_success),"update");
						customDialog.show();
					}else {
						dialog.dismiss();
						VanchApplication.connectStatus = ConnectState.STATE_DISCONNECT;
						CustomOkDialog customDialog = new CustomOkDialog(VersionUpdateActivity.this,getResources().getString(R.string.upgrad_failed),"update");
						customDialog.show();
					}
				}
			});
		}
	};
	
   private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(IntentAction.GET_VERSION);
		return intentFilter;
	}
   
   private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// The "value" extra holds the device's reply bytes, later compared as a String with
			// the server's manufacturerName.
			if(IntentAction.GET_VERSION.equals(action)){
				final byte[] value = intent.getByteArrayExtra("value");
				RelevHttp.DownLoadBinFile(new HttpDataCallBack() {
					@Override
					public void HttpSuccess(String data) {
						try {
								dismissLoadDialog();
								JSONObject jsonObject = new JSONObject(data);
								String result = jsonObject.getString("result");
								// Only result 1 continues; any other value leaves the spinner
								// closed with no message.
								if(Integer.parseInt(result) == 1){
									JSONObject otaInfo = jsonObject.getJSONObject("otaInfo");
									String otaFileName = otaInfo.getString("fileName");
									// Rejects names that would resolve outside the sdcard folder,
									// such as "../x", before they are used as a file path.
									if(!isInsideSdcard(otaFileName)){
										Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_failed), Toast.LENGTH_LONG).show();
										return;
									}
									file_name = otaFileName;
									down_ota_file_path = otaInfo.getString("path");
									manufacturer_name = otaInfo.getString("manufacturerName");
									// Equal strings mean the device already runs the server's
									// firmware; otherwise the image is downloaded and flashed.
									if(new String(value).equals(manufacturer_name)){
										Toast.makeText(getApplicationContext(), getResources().getString(R.string.firmware_latest_version), Toast.LENGTH_LONG).show();
									}else{
										dialog = new ProgressDialog(VersionUpdateActivity.this);  
								        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  
								        dialog.setCancelable(false);
								        dialog.setTitle(getResources().getString(R.string.upgrading_firmware));   
								        /**
								         * 显示下载对话框
								         */
								        dialog.show();
										// Downloads off the main thread; success hands over to
										// handler with message 0, while a -1 result closes the
										// progress dialog through mHandler.
										new Thread(new Runnable() {
											public void run() {
												HttpDownloader httpDownloader = new HttpDownloader();
												int result = httpDownloader.downFile(
														down_ota_file_path, "/",
														file_name);
												if (result != -1) {
													handler.sendEmptyMessage(0);
												} else {
													mHandler.post(new Runnable() {
														@Override
														public void run() {
															dialog.dismiss();
															Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_failed), Toast.LENGTH_LONG).show();
														}
													});
												}
											}
												}).start();
									}
									
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
					}
					@Override
					public void HttpFail(int ErrCode) {
						dismissLoadDialog();
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_failed), Toast.LENGTH_LONG).show();
					}
				});
			} 
		}
	};
	
	/**
	 * Resolves the base folder and base/name to canonical paths and requires the target to start
	 * with base plus a separator, so the base itself, null or empty names and paths climbing out
	 * with .. all give false, as does an IOException.
	 */
	private static boolean isInsideSdcard(String name){
		if(name == null || name.length() == 0){
			return false;
		}
		try {
			File base = new File("//sdcard//").getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	private void showLoadDialog(){
		loadDialog.show();
		loadDialog.setLoadContent(getResources().getString(R.string.detect));
	}
	private void dismissLoadDialog(){
		if(loadDialog != null){
			loadDialog.dismiss();
		}
	}

}
