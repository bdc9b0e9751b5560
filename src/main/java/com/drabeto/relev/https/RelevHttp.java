/*
 * Wraps each server call in a static method that puts its form fields into a map, turns the map
 * into parameter text with the inherited GetParams, and hands the request to HttpConnection. GET
 * calls append that text to an endpoint ending in ?, and POST calls pass it as a separate
 * argument. Calls without fields send the bare endpoint. The reply or failure reaches the caller
 * only through the HttpDataCallBack passed in. The map lives in the shared static field list,
 * which each call that sends fields replaces with a new one before filling it.
 */
package com.drabeto.relev.https;

import java.util.HashMap;

public class RelevHttp extends HttpParam {

	/**
	 * Every method that sends fields replaces this with a fresh map first, so values from an
	 * earlier call never carry into the next request.
	 */
	static HashMap<String, Object> list;

	public static void GetMacAddress(String serialNum, String phoneSystem, HttpDataCallBack call) {
		list = new HashMap<String, Object>();
		list.put("serialNum", serialNum);
		list.put("phoneSystem", phoneSystem);
		String params = GetParams(list);
		HttpConnection.getStringFromUrl(HttpURL.GET_MAC_ADDRESS_URL + params, call);
	}

	public static void DownLoadBinFile(HttpDataCallBack call) {
		HttpConnection.getStringFromUrl(HttpURL.DOWN_LOAD_OTA_BIN_FILE_URL, call);
	}

	public static void SubmitFeedBack(String feedback_email, String feedback_content,
			String feedback_date, HttpDataCallBack call) {
		list = new HashMap<String, Object>();
		list.put("feedback_email", feedback_email);
		list.put("feedback_content", feedback_content);
		list.put("feedback_date", feedback_date);
		String params = GetParams(list);
		HttpConnection.sendPost(HttpURL.QUESTION_FEED_BACK_URL, params, call);

	}

	public static void UserRegister(String appKey, String phone, String countryNum,
			String verificationCode, String password, String reg_date, HttpDataCallBack call) {
		list = new HashMap<String, Object>();
		list.put("appKey", appKey);
		list.put("phone", phone);
		list.put("countryNum", countryNum);
		list.put("verificationCode", verificationCode);
		list.put("password", password);
		// The registration time goes under the key date, not reg_date.
		list.put("date", reg_date);
		String params = GetParams(list);
		HttpConnection.sendPost(HttpURL.USER_REGISTER_URL, params, call);

	}

	public static void UserEmailRegister(String email, String password, String reg_date,
			HttpDataCallBack call) {
		list = new HashMap<String, Object>();
		list.put("email", email);
		list.put("password", password);
		list.put("date", reg_date);
		String params = GetParams(list);
		HttpConnection.sendPost(HttpURL.USER_EMAIL_REGISTER_URL, params, call);
	}

	/**
	 * The phone argument carries either a phone number or an email address, depending on type.
	 * type must not be null, and any value other than phone or email sends only password and type.
	 */
	public static void UserLogin(String phone, String password, String type, HttpDataCallBack call) {
		list = new HashMap<String, Object>();
		if (type.equals("phone")) {
			list.put("phone", phone);
		} else if (type.equals("email")) {
			list.put("email", phone);
		}
		list.put("password", password);
		list.put("type", type);
		String params = GetParams(list);
		HttpConnection.sendPost(HttpURL.USER_LOGIN_URL, params, call);
	}

	public static void GetBuyLink(HttpDataCallBack call) {
		HttpConnection.getStringFromUrl(HttpURL.GET_BUY_LINK_URL, call);
	}

	public static void SaveUserInfo(int user_id, String nick, String brith, String cause,
			String region, String sex, String height, String weight, HttpDataCallBack call) {
		list = new HashMap<String, Object>();
		// user_id goes into the map boxed as an Integer; the map holds Object values, so numbers
		// and strings sit side by side.
		list.put("user_id", user_id);
		list.put("nick", nick);
		list.put("brith", brith);
		list.put("cause", cause);
		list.put("region", region);
		list.put("sex", sex);
		list.put("height", height);
		list.put("weight", weight);
		String params = GetParams(list);
		HttpConnection.sendPost(HttpURL.SAVE_USER_INFO_URL, params, call);
	}

	public static void GetUserInfo(int user_id, HttpDataCallBack call) {
		list = new HashMap<String, Object>();
		// This endpoint takes the user id under the key id, not the user_id key that SaveUserInfo
		// uses.
		list.put("id", user_id);
		String params = GetParams(list);
		HttpConnection.getStringFromUrl(HttpURL.GET_USER_INFO_URL + params, call);

	}

	public static void ForgetPhonePassword(String appKey, String phone, String countryNum,
			String verificationCode, String password, HttpDataCallBack call) {
		list = new HashMap<String, Object>();
		list.put("appKey", appKey);
		list.put("phone", phone);
		list.put("countryNum", countryNum);
		list.put("verificationCode", verificationCode);
		list.put("password", password);
		String params = GetParams(list);
		HttpConnection.sendPost(HttpURL.FORGET_PASSWORD_PHONE_URL, params, call);
	}

	public static void ForgetEmailPassword(String email, String password, HttpDataCallBack call) {
		list = new HashMap<String, Object>();
		list.put("email", email);
		list.put("password", password);
		String params = GetParams(list);
		HttpConnection.sendPost(HttpURL.FORGET_PASSWORD_EMAIL_URL, params, call);
	}

	public static void GetDiscoverData(int page, int rows, HttpDataCallBack call) {
		list = new HashMap<String, Object>();
		// page and rows travel as query parameters appended after the ? of the discover URL.
		list.put("page", page);
		list.put("rows", rows);
		String params = GetParams(list);
		HttpConnection.getStringFromUrl(HttpURL.GET_DISCOVER_DATA_URL + params, call);
	}

	/** 获取最新版本信息(GET) */
	public static void GetVersionUpdate(HttpDataCallBack call) {
		HttpConnection.getStringFromUrl(HttpURL.GET_VERSION_UPDATE_URL, call);
	}
}
