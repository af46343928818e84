/*
 * Keeps the application context in a static field once the app starts, so code without a context
 * can fetch it later.
 */
package com.melritec.bnm.baseactivity;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}

}
