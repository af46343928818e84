/*
 * Reports whether the device has an active network that is available, using the application
 * context, and shows a long toast when it does not, so callers can skip requests on false.
 */
package com.melritec.bnm.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.melritec.bnm.baseactivity.MyApplication;

public class NetworkChecker {
	
	public static boolean isAvailable(){
		Context context=MyApplication.getContext();
		ConnectivityManager connectionManager =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
		if (networkInfo ==null|| !networkInfo.isAvailable()) {
			Toast.makeText(context, "网络连接不可用", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
}
