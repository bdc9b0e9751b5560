package com.drabeto.relev.ota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.widget.TextView;

import com.drabeto.relev.AppTestCase;
import com.drabeto.relev.activity.VersionInfoActivity;
import com.drabeto.relev.activity.VersionUpdateActivity;
import com.drabeto.relev.base.VanchApplication;
import com.drabeto.relev.common.CustomOkDialog;
import com.drabeto.relev.stubs.RelevDevice;
import com.drabeto.relev.view.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FirmwareUpdateTest extends AppTestCase {

	/** Where download.HttpDownloader puts the firmware file ("//sdcard//" + name). */
	private static final File DOWNLOADED = new File("/sdcard/relev_fw_v1.1.bin");

	@After
	public void removeDownload() {
		DOWNLOADED.delete();
		DOWNLOADED.getParentFile().delete();
	}

	/** Version info's update row, then the firmware row of VersionUpdateActivity. */
	private static void tapFirmwareRow() {
		VersionInfoActivity info = Robolectric.buildActivity(VersionInfoActivity.class).setup().get();
		info.findViewById(R.id.update_app).performClick();
		next(info, VersionUpdateActivity.class).findViewById(R.id.firmware_update_layout).performClick();
	}

	private static byte[] padded(byte[] file) {
		byte[] b = Arrays.copyOf(file, (file.length + 15) / 16 * 16);
		Arrays.fill(b, file.length, b.length, (byte) 0xff);
		return b;
	}

	private static ProgressDialog progressDialog() {
		return (ProgressDialog) ShadowDialog.getShownDialogs().stream()
				.filter(ProgressDialog.class::isInstance).findFirst().orElse(null);
	}

	@Test
	public void firmwareUpdate() throws Exception {
		RelevDevice device = connectedDevice();
		tapFirmwareRow();
		until(() -> progressDialog() != null);
		ProgressDialog progress = progressDialog();
		until(() -> device.otaRun() && ShadowDialog.getLatestDialog() instanceof CustomOkDialog);
		assertEquals("固件升级成功！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
		assertArrayEquals(padded(Files.readAllBytes(Paths.get("stubs/backend/relev_fw_v1.1.bin"))), device.otaData());
		assertEquals(100, progress.getProgress());
		assertFalse(progress.isShowing());
	}

	@Test
	public void firmwareVersionSameOrNotConnected() {
		tapFirmwareRow();
		assertEquals("请先连接RELEV设备！", ShadowToast.getTextOfLatestToast());
		RelevDevice device = connectedDevice();
		device.setVersion("RELEV V1.1");
		tapFirmwareRow();
		until(() -> "固件已经是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
		RelevDevice.settle();
		assertNull(progressDialog());
		assertEquals(0, device.otaData().length);
	}

	@Test
	public void otaHeaderBlockCountAndChecksum() throws Exception {
		RelevDevice device = connectedDevice();
		List<byte[]> writes = new ArrayList<>();
		ShadowBluetoothGatt gatt = shadowOf(VanchApplication.mCurBluetoothGatt);
		BluetoothGattCallback link = gatt.getGattCallback();
		gatt.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				writes.add(c.getValue().clone());
				link.onCharacteristicWrite(g, c, status);
			}
		});
		byte[] file = new byte[35];
		int sum = 0;
		for (int i = 0; i < file.length; i++) {
			file[i] = (byte) (i * 37 + 200);
			sum += file[i] & 0xff;
		}
		File path = File.createTempFile("relev", ".bin");
		path.deleteOnExit();
		Files.write(path.toPath(), file);
		BluetoothLeOTAV2.sendCount = 2;
		new BluetoothLeOTAV2(app, path.getPath(), RelevDevice.ADDRESS, null).sendHeader();
		until(device::otaRun);
		assertArrayEquals(new byte[] { 0x10, 3, 0, 0, 0, (byte) sum, (byte) (sum >> 8), 0, 0, 2 }, writes.get(0));
		assertArrayEquals(padded(file), device.otaData());
	}
}
