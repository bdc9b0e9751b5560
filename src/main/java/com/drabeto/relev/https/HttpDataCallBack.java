/*
 * Receives a request's outcome: response text on success, otherwise an integer failure code.
 */
package com.drabeto.relev.https;

public abstract class HttpDataCallBack {
	//返回JSON数据,需要调用方自己去添加解析
	public abstract void HttpSuccess(String JsonData);
	
	public abstract void HttpFail(int failCode);
}
