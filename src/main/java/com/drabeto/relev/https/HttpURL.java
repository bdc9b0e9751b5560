/*
 * Holds the server endpoint addresses as string constants, all built from one base address.
 * SERVICE_URL joins the scheme, SERVICE_IP, PORT and SERVICE_NAME, and each endpoint adds its own
 * action path to it. Each one is a compile-time constant, so Java copies the text into every class
 * that uses it, and those classes must be recompiled after an edit here.
 */
package com.drabeto.relev.https;

public class HttpURL {
	
	public static final String PORT = "80";
	
	public static final String SERVICE_IP = "www.service.example";
	
	public static final String SERVICE_NAME = "Backend";
	
	/**
	 * PORT is text and is joined as it stands: with PORT "80" and SERVICE_NAME "Backend", the base
	 * ends in ":80/Backend" with no trailing slash, so each endpoint path starts with a slash.
	 */
	public final static String SERVICE_URL = "http://" + SERVICE_IP+":" + PORT+ "/" + SERVICE_NAME;
	
	/** 请求最新版本信息地址 */
	public final static String GET_VERSION_UPDATE_URL = SERVICE_URL + "/VersionUpdate.action";

	/** 请求下载OTA升级包地址 */
	public final static String DOWN_LOAD_OTA_BIN_FILE_URL = SERVICE_URL + "/DownLoadBinFile.action";

	public final static String GET_MAC_ADDRESS_URL = SERVICE_URL + "/GetMacAddress?";

	/** 提交用户反馈地址 */
	public final static String QUESTION_FEED_BACK_URL = SERVICE_URL + "/SubmitFeedBack.action?";
	
	/** 用户手机注册地址 */
	public final static String USER_REGISTER_URL = SERVICE_URL + "/UserRegister.action?";
	
	/** 用户邮箱注册地址 */
	public final static String USER_EMAIL_REGISTER_URL = SERVICE_URL + "/UserEmailRegister.action?";
	
	/** 用户登录地址 */
	public final static String USER_LOGIN_URL = SERVICE_URL + "/UserLogin.action?";
	
	/** 购买商品地址*/
	public final static String GET_BUY_LINK_URL = SERVICE_URL + "/GetBuyLink.action";
	
	/** 保存个人信息*/
	public final static String SAVE_USER_INFO_URL = SERVICE_URL + "/SavePersonInfo.action?";
	
	/** 获取个人信息*/
	public final static String GET_USER_INFO_URL = SERVICE_URL + "/GetUserInfo.action?";
	
	/** 用户手机忘记密码*/
	public final static String FORGET_PASSWORD_PHONE_URL = SERVICE_URL + "/ForgetPassword.action?";
	
	/** 用户邮箱忘记密码*/
	public final static String FORGET_PASSWORD_EMAIL_URL = SERVICE_URL + "/ForgetEmailPassword.action?";
	
	/** 发现数据*/
	public final static String GET_DISCOVER_DATA_URL = SERVICE_URL + "/GetDiscoverInfo.action?";

}
