/*
 * Static fields that every screen reads and writes: the logged-in user, liked photo ids and PK'd
 * user ids, activities to close later, storage folders and image display options. Nothing here is
 * synchronised or saved to disk, so values last only while the process does.
 */
package com.melritec.bnm.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.melritec.bnm.R;
import com.melritec.bnm.vo.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared by the screens while the app runs.
 */
public class GlobalInfo {
	/**
	 * Null while nobody is logged in; the tests clear it to browse as a visitor.
	 */
	public static User user;
	public static List<String> praisedPhotosList = new ArrayList<String>();// 已赞的照片id
	public static List<Integer> isPKList = new ArrayList<Integer>();// 已PK过的用户id
	public static String yanzhiPaiming;
	public static Drawable headDrawable;
	public static Drawable nicephotoDrawable;
	public static Activity activity;// 主页面，注销时关闭
	public static Activity homeactivity;// 登录页面，注册成功时关闭

	/**
	 * These paths are fixed once, when the class first loads, from the external storage root at
	 * that time.
	 */
	public static String lazyNicePhotoDir = Environment.getExternalStorageDirectory() + "/bnm/nicephoto";
	public static String lazyUserHeadImageDir = Environment.getExternalStorageDirectory() + "/bnm/head";
	public static String tempPicDir = Environment.getExternalStorageDirectory() + "/bnm/temp";

	/**
	 * Head images show defaulthead while loading and on failure, while photos use before_load;
	 * both options cache in memory and on disk.
	 */
	public static DisplayImageOptions options_head = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.defaulthead).showImageOnFail(R.drawable.defaulthead)
			.cacheInMemory(true).cacheOnDisk(true).build();
	public static DisplayImageOptions options_yanzhao = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.before_load).showImageOnFail(R.drawable.before_load)
			.cacheInMemory(true).cacheOnDisk(true).build();
}
