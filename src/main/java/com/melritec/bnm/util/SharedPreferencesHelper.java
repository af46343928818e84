/*
 * Persists the logged-in user's fields in the private preferences file "data", with isRemember set
 * to true. logOff empties that file but writes isRemember as false, so later reads can tell the
 * two states apart.
 */
package com.melritec.bnm.util;

import android.app.Activity;
import android.content.SharedPreferences;

import com.melritec.bnm.baseactivity.MyApplication;
import com.melritec.bnm.vo.User;

public class SharedPreferencesHelper {

	private final String fileName = "data";

	// 存入用户，保存用户的登录信息
	public void putUser(User user) {
		SharedPreferences data = MyApplication.getContext().getSharedPreferences(fileName, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = data.edit();
		editor.putBoolean("isRemember", true);
		editor.putString("nickname", user.getNickName());
		editor.putString("phone", user.getPhone());
		editor.putString("password", user.getPassword());
		editor.putInt("userid", user.getUserId());
		editor.putInt("age", user.getAge());
		editor.putString("sex", user.getSex());
		editor.putInt("yanzhi", user.getYanzhi());
		editor.putString("headimageurl", user.getHeadImageUrl());
		// commit writes synchronously on the calling thread. Its boolean result is ignored.
		editor.commit();

	}

	// 注销
	public void logOff(){
		SharedPreferences data = MyApplication.getContext().getSharedPreferences(fileName, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = data.edit();
		// The editor applies clear before its puts whatever the call order, so the false flag
		// survives the clear.
		editor.clear();
		editor.putBoolean("isRemember", false);
		editor.commit();
	}

}
