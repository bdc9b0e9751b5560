/*
 * Runs each GET or POST on a new thread and hands the outcome to the callback on the main thread.
 * A request is a POST exactly when form parameters are given. The body is read only for HTTP 200,
 * and the callback gets HttpSuccess with that body, or HttpFail with the status code, or -1 when
 * the connection throws.
 */
package com.drabeto.relev.https;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求在子线程中执行，结果回到主线程
 */
public class HttpConnection {

	/** GET请求 */
	public static void getStringFromUrl(String url, HttpDataCallBack call) {
		request(url, null, call);
	}

	/** POST请求，参数放在请求体中 */
	public static void sendPost(String url, String params, HttpDataCallBack call) {
		request(url, params, call);
	}

	private static void request(final String url, final String params, final HttpDataCallBack call) {
		// Created before the thread starts and bound to the main looper, so callbacks run on the
		// UI thread whichever thread made the call.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				int code;
				String body = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					if (params != null) {
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						OutputStream out = conn.getOutputStream();
						out.write(params.getBytes("UTF-8"));
						out.close();
					}
					code = conn.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK) {
						body = readString(conn.getInputStream());
					}
					conn.disconnect();
				} catch (IOException e) {
					code = -1;
				}
				final int failCode = code;
				final String data = body;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Success depends only on having a body: a 404 reaches HttpFail with 404,
						// a timeout reaches it with -1, and a 200 with an empty body still counts
						// as success.
						if (data != null) {
							call.HttpSuccess(data);
						} else {
							call.HttpFail(failCode);
						}
					}
				});
			}
		}.start();
	}

	private static String readString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
