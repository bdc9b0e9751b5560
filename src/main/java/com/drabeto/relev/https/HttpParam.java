/*
 * Joins map entries into a form-encoded string whose order follows the HashMap's iteration order.
 */
package com.drabeto.relev.https;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpParam {

	/**
	 * 拼接请求参数 a=1&b=2，值按UTF-8编码
	 */
	public static String GetParams(HashMap<String, Object> list) {
		StringBuilder params = new StringBuilder();
		try {
			for (Map.Entry<String, Object> entry : list.entrySet()) {
				if (params.length() > 0) {
					params.append("&");
				}
				// Only values are encoded, with spaces as +, so {b="x y"} becomes b=x+y; keys go
				// in unchanged.
				params.append(entry.getKey()).append("=")
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return params.toString();
	}
}
