/*
 * Tests the firmware update from the version screens down to BluetoothLeOTAV2. The header and
 * padded 16-byte blocks must reach the simulated device, and the right dialog or toast must end
 * each failing path. Some tests wrap the link's GATT callback to record or answer writes,
 * forwarding the rest to the original callback. Others drive BluetoothLeOTAV2 directly on a
 * temporary file with a chosen sendCount. The downloaded file and its folder are removed after
 * every test.
 */
package com.drabeto.relev.ota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import com.drabeto.relev.config.DeviceUUID;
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
		// The folder goes too, since firmwareDownloadFailsOrDeviceDrops creates the file path as a
		// directory.
		DOWNLOADED.delete();
		DOWNLOADED.getParentFile().delete();
	}

	/** Version info's update row, then the firmware row of VersionUpdateActivity. */
	private static VersionUpdateActivity tapFirmwareRow() {
		VersionInfoActivity info = Robolectric.buildActivity(VersionInfoActivity.class).setup().get();
		info.findViewById(R.id.update_app).performClick();
		VersionUpdateActivity update = next(info, VersionUpdateActivity.class);
		update.findViewById(R.id.firmware_update_layout).performClick();
		return update;
	}

	private static byte[] padded(byte[] file) {
		// The length is rounded up to whole 16-byte blocks, and the added bytes are filled with
		// 0xff. For example, 35 bytes become (35 + 15) / 16 × 16 = 48, so bytes 35 to 47 are 0xff.
		byte[] b = Arrays.copyOf(file, (file.length + 15) / 16 * 16);
		Arrays.fill(b, file.length, b.length, (byte) 0xff);
		return b;
	}

	private static ProgressDialog progressDialog() {
		// Keeps the last ProgressDialog among all dialogs shown, or null when there has been none.
		return (ProgressDialog) ShadowDialog.getShownDialogs().stream()
				.filter(ProgressDialog.class::isInstance).reduce((a, b) -> b).orElse(null);
	}

	@Test
	public void firmwareUpdate() throws Exception {
		RelevDevice device = connectedDevice();
		tapFirmwareRow();
		until(() -> progressDialog() != null);
		ProgressDialog progress = progressDialog();
		until(() -> device.otaRun() && ShadowDialog.getLatestDialog() instanceof CustomOkDialog);
		assertEquals("固件升级成功！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
		// The device must end up holding the backend's firmware file, padded to whole blocks.
		assertArrayEquals(padded(Files.readAllBytes(Paths.get("stubs/backend/relev_fw_v1.1.bin"))), device.otaData());
		assertEquals(100, progress.getProgress());
		assertFalse(progress.isShowing());
	}

	@Test
	public void firmwareVersionSameOrNotConnected() {
		tapFirmwareRow();
		assertEquals("请先连接RELEV设备！", ShadowToast.getTextOfLatestToast());
		RelevDevice device = connectedDevice();
		// With the device reporting V1.1, the update stops at the version check: no progress
		// dialog is shown and no bytes are sent.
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
		// Each write to the characteristic is recorded and then passed on to the app's own
		// callback, so the transfer goes on as usual. A copy keeps each record as it was at that
		// moment.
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
			// The bytes follow a fixed pattern, and the checksum adds them as unsigned values, 0
			// to 255 each.
			file[i] = (byte) (i * 37 + 200);
			sum += file[i] & 0xff;
		}
		File path = File.createTempFile("relev", ".bin");
		path.deleteOnExit();
		Files.write(path.toPath(), file);
		BluetoothLeOTAV2.sendCount = 2;
		new BluetoothLeOTAV2(app, path.getPath(), RelevDevice.ADDRESS, null).sendHeader();
		until(device::otaRun);
		// The first write is the header. 35 bytes pad to 48, so the block count is 48 / 16 = 3.
		// The checksum's low and high bytes follow, and the last byte is sendCount, 2.
		assertArrayEquals(new byte[] { 0x10, 3, 0, 0, 0, (byte) sum, (byte) (sum >> 8), 0, 0, 2 }, writes.get(0));
		assertArrayEquals(padded(file), device.otaData());
	}

	/** The device answers the header with its error reply 0x14: the update ends as a failure. */
	@Test
	public void firmwareUpdateDeviceError() {
		connectedDevice();
		ShadowBluetoothGatt gatt = shadowOf(VanchApplication.mCurBluetoothGatt);
		BluetoothGattCallback link = gatt.getGattCallback();
		gatt.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				// Writes to other characteristics still go to the link. A write to the OTA
				// read/write characteristic is answered at once with the 0x14 reply on the notify
				// characteristic, delivered through VanchApplication.mGattCallback.
				if (!c.getUuid().equals(DeviceUUID.OTA_UUID_READ_WRITE)) {
					link.onCharacteristicWrite(g, c, status);
					return;
				}
				BluetoothGattCharacteristic notify = g.getService(DeviceUUID.OTA_uuid).getCharacteristic(DeviceUUID.OTA_UUID_NOTIFY);
				notify.setValue(new byte[] { 0x14 });
				VanchApplication.mGattCallback.onCharacteristicChanged(g, notify);
			}

			@Override
			public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
				link.onCharacteristicRead(g, c, value, status);
			}
		});
		tapFirmwareRow();
		until(() -> ShadowDialog.getLatestDialog() instanceof CustomOkDialog);
		assertEquals("固件升级失败！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
		assertFalse(progressDialog().isShowing());
	}

	/** A firmware file that cannot be opened ends the transfer as an error. */
	@Test
	public void otaFileMissing() {
		connectedDevice();
		// An array holds the flag so the anonymous listener can set it.
		boolean[] ended = new boolean[1];
		BluetoothLeOTAV2 ota = new BluetoothLeOTAV2(app, "/sdcard/no_such_fw.bin", RelevDevice.ADDRESS, new OnOTAListenser() {
			@Override
			public void onUpload(String mac, int state, int percentage) {
			}

			@Override
			public void onEnd(String mac) {
				ended[0] = true;
			}
		});
		ota.sendHeader();
		until(() -> ended[0]);
		assertEquals(BluetoothLeOTAV2.STATE_SEND_ERROR, ota.getState());
	}

	/** The firmware download fails, then the device drops before it ends: the progress dialog goes each time. */
	@Test
	public void firmwareDownloadFailsOrDeviceDrops() {
		RelevDevice device = connectedDevice();
		// The directory sits where the download wants its file.
		assertTrue(DOWNLOADED.mkdirs());// the download cannot write its file
		VersionUpdateActivity update = tapFirmwareRow();
		until(() -> "服务器连接失败，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(progressDialog().isShowing());
		DOWNLOADED.delete();
		// After the directory is removed, a second tap starts again. The disconnect must end that
		// run with the not-connected toast and hide its progress dialog.
		update.findViewById(R.id.firmware_update_layout).performClick();
		device.disconnect();
		until(() -> "请先连接RELEV设备！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(progressDialog().isShowing());
	}

	/** After a pause and resume the screen still handles the version read once: one download, one update. */
	@Test
	public void firmwareUpdateAfterPauseAndResume() {
		RelevDevice device = connectedDevice();
		VersionUpdateActivity update = Robolectric.buildActivity(VersionUpdateActivity.class).setup().pause().resume().get();
		update.findViewById(R.id.firmware_update_layout).performClick();
		until(() -> device.otaRun() && ShadowDialog.getLatestDialog() instanceof CustomOkDialog);
		// A pause and resume before the tap must still lead to a single ProgressDialog for the
		// whole update.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(ProgressDialog.class::isInstance).count());
	}

	/** 8192 bytes: the checksum pass ends with one read past the file; the blocks still start at byte 0. */
	@Test
	public void otaFileOfWholeChecksumReads() throws Exception {
		RelevDevice device = connectedDevice();
		byte[] file = new byte[8192];
		for (int i = 0; i < file.length; i++) {
			file[i] = (byte) (i * 37 + 200);
		}
		File path = File.createTempFile("relev", ".bin");
		path.deleteOnExit();
		Files.write(path.toPath(), file);
		// With sendCount 4, the first batch is 4 blocks. Stopping on the first content-sending
		// report ends the transfer there.
		BluetoothLeOTAV2.sendCount = 4;
		// A one-element array lets the listener reach the object it is passed into.
		BluetoothLeOTAV2[] ota = new BluetoothLeOTAV2[1];
		ota[0] = new BluetoothLeOTAV2(app, path.getPath(), RelevDevice.ADDRESS, new OnOTAListenser() {
			@Override
			public void onUpload(String mac, int state, int percentage) {
				if (state == BluetoothLeOTAV2.STATE_CONTENT_SENDING) {
					ota[0].stopOTA();// ends after the first batch
				}
			}

			@Override
			public void onEnd(String mac) {
			}
		});
		ota[0].sendHeader();
		until(() -> ota[0].getState() == BluetoothLeOTAV2.STATE_INTERRUPT);
		// 8192 is a whole number of blocks, so no padding is involved. The first 4 × 16 = 64 bytes
		// received must equal the file's first 64 bytes.
		assertArrayEquals(Arrays.copyOf(file, 4 * 16), Arrays.copyOf(device.otaData(), 4 * 16));
	}
}
