// Stand-in for Umeng's push SDK, which can't be had here: no message is ever pushed.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static final PushAgent instance = new PushAgent();

	public static PushAgent getInstance(Context context) {
		return instance;
	}

	/**
	 * Does nothing, unlike Umeng's, which starts device registration.
	 */
	public void enable() {
	}

	public void onAppStart() {
	}
}
