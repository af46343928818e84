// Stand-in for Umeng's push registration, which can't be had here: the device never gets a token.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	public static String getRegistrationId(Context context) {
		// Fixed value, whereas Umeng's returns the stored registration id.
		return "";
	}
}
