// Stand-in for the SMS verification-code service (cn.smssdk): receiver of its results.
package cn.smssdk;

public class EventHandler {

	public void afterEvent(int event, int result, Object data) {
	}
}
