// Stand-in for the SMS verification-code service (cn.smssdk): asked before a code is requested.
package cn.smssdk;

public interface OnSendMessageHandler {

	boolean onSendMessage(String country, String phone);
}
