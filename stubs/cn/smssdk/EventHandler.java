// Part of the stand-in for the SMS verification SDK (see SMSSDK): receives its results.
package cn.smssdk;

public class EventHandler {

	public void afterEvent(int event, int result, Object data) {
	}
}
