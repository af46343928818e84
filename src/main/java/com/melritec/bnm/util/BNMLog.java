/*
 * Forwards log lines and toasts only in debug builds; in release builds both methods do nothing.
 */
package com.melritec.bnm.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.melritec.bnm.BuildConfig;

/**
 * Debug log and toasts, active only while BuildConfig.DEBUG is set.
 */
public class BNMLog {

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, msg);
		}
	}

	public static void showToast(Context context, String msg, int duration) {
		if (BuildConfig.DEBUG) {
			Toast.makeText(context, msg, duration).show();
		}
	}
}
