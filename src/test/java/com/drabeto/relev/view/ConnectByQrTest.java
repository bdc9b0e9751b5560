/*
 * Drives the QR connection path from the welcome screen through the scan guide to the capture
 * screen. It then feeds synthetic camera preview frames straight into
 * CaptureActivity.onPreviewFrame. A frame holding a known serial leads to ConnectSuccessActivity
 * and a stored device address. A blank frame shows nothing, and an unknown serial shows a dialog
 * with the backend's "未找到该设备" message; pressing OK on that dialog finishes the capture screen.
 */
package com.drabeto.relev.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Camera;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.drabeto.relev.AppTestCase;
import com.drabeto.relev.activity.ConnectSuccessActivity;
import com.drabeto.relev.activity.WarmTipsActivity;
import com.drabeto.relev.common.CustomOkDialog;
import com.drabeto.relev.stubs.RelevDevice;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ConnectByQrTest extends AppTestCase {

	private CaptureActivity openCapture() {
		// The simulated device is created before any screen opens.
		new RelevDevice();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		welcome.findViewById(R.id.btn_conn_device).performClick();
		ScanGuideActivity guide = next(welcome, ScanGuideActivity.class);
		guide.findViewById(R.id.tv_scan).performClick();
		return next(guide, CaptureActivity.class);
	}

	/** A camera preview frame (NV21) showing a QR code of text, or nothing when text is null. */
	private static void frame(CaptureActivity capture, String text) throws Exception {
		// The frame is sized from the camera's preview size, so the bytes match what
		// onPreviewFrame expects for that camera.
		Camera camera = Camera.open();
		Camera.Size size = camera.getParameters().getPreviewSize();
		// For null text, the BitMatrix is all unset, which yields an all-white frame with no code
		// in it.
		BitMatrix code = text == null ? new BitMatrix(size.width, size.height)
				: new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		// The NV21 length is width×height luma bytes plus half as many interleaved chroma bytes.
		// For example, 640×480 gives 307200 + 153600 = 460800.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// Only the luma plane is filled and the chroma bytes stay 0. Index i maps row by row to x
		// = i % width and y = i / width.
		for (int i = 0; i < size.width * size.height; i++) {
			// A dark module becomes luma 0 and a light one becomes 255, stored as the byte -1.
			nv21[i] = (byte) (code.get(i % size.width, i / size.width) ? 0 : 255);
		}
		capture.onPreviewFrame(nv21, camera);
		// Each call opens and releases its own camera, so calling frame twice in one test works.
		camera.release();
	}

	@Test
	public void connectByQr() throws Exception {
		CaptureActivity capture = openCapture();
		// CaptureActivity.tag must hold the instance that was just opened.
		assertSame(capture, CaptureActivity.tag);
		frame(capture, "RV20180001");
		until(() -> shadowOf(capture).peekNextStartedActivity() != null);
		ConnectSuccessActivity success = next(capture, ConnectSuccessActivity.class);
		// callActivityOnPause runs the success screen's onPause before its intent and the
		// preferences are checked.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(success);
		// The "activity" extra names the screen the flow started from, and it is passed on through
		// capture to the success screen.
		assertEquals("ScanGuideActivity", success.getIntent().getStringExtra("activity"));
		assertEquals(RelevDevice.ADDRESS, app.getSharedPreferences("device", Context.MODE_PRIVATE).getString("dev_address", null));
		success.findViewById(R.id.finish_layout).performClick();
		next(success, WarmTipsActivity.class);
		// Leaving the success screen for the warm tips screen also finishes the capture screen.
		assertTrue(capture.isFinishing());
	}

	@Test
	public void blankFrameWaitsAndUnknownSerialIsReported() throws Exception {
		CaptureActivity capture = openCapture();
		frame(capture, null);
		// A frame without a code must not raise any dialog; this is asserted at once.
		assertNull(ShadowDialog.getLatestDialog());
		// The backend answers GetMacAddress with result 0 and "未找到该设备" when no line in devices.txt
		// has this serial.
		frame(capture, "RV20189999");
		until(() -> ShadowDialog.getLatestDialog() instanceof CustomOkDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("未找到该设备", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
		// The capture screen stays open until the dialog's OK is pressed, and then it finishes
		// without starting anything.
		assertFalse(capture.isFinishing());
		dialog.findViewById(R.id.tv_ok).performClick();
		assertTrue(capture.isFinishing());
		assertNull(shadowOf(capture).getNextStartedActivity());
	}
}
