// Stand-in for Umeng's analytics SDK, which can't be had here: it counts nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/**
	 * Logs nothing, unlike Umeng's, which reports the event.
	 */
	public static void onEvent(Context context, String eventId) {
	}
}
