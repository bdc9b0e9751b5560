/*
 * Copies the response body of a URL into a file under /sdcard in 4 KB chunks, returning 0 when the
 * copy finishes and -1 when any I/O step throws.
 */
package com.drabeto.relev.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {

	/**
	 * 下载文件到 /sdcard/ + path + fileName
	 *
	 * @return 0 成功，-1 失败
	 */
	public int downFile(String urlStr, String path, String fileName) {
		try {
			// path and fileName are joined as given, so path needs its own trailing separator, for
			// example "app/" plus "a.apk".
			File file = new File("//sdcard//" + path + fileName);
			file.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}
}
