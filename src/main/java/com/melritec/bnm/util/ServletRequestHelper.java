/*
 * Builds each servlet address from Utils.url and each request as a list of form parameters, then
 * passes both with a Handler to Utils.sendHttpRequest. The praise-list and like calls bring their
 * own Handlers and update GlobalInfo.praisedPhotosList. The other calls pass the caller's Handler,
 * so parsing the reply is left to the caller. Every Handler here is created on the calling thread,
 * which therefore needs a Looper.
 */
package com.melritec.bnm.util;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ServletRequestHelper {
	String getPraisedPhotosListUrl = Utils.url + "PraisedPhotosListServlet";// 获取已赞的照片列表
	String postClickLikeUrl = Utils.url + "ClickLikeServlet";// 点赞操作
	String getPhotoCommentsListUrl = Utils.url + "PhotoCommentsListServlet";// 获取评论列表
	String publishCommentUrl = Utils.url + "PublishCommentServlet";// 发表评论
	String getSelfCenterInfoUrl = Utils.url + "SelfCenterInfoServlet";// 点击我，查看自己的基本信息和美图
	String getAllPhotosListUrl = Utils.url + "AllPhotosListServlet";// 获取普通图片列表
	String deletePhotoUrl = Utils.url + "DeletePhotoServlet";// 删除图片
	String getOtherCenterInfoUrl = Utils.url + "OtherCenterInfoServlet";// 查看别人的个人信息和美图


	
	/**
	 * Loads the ids of photos this user has liked and makes them the global praised list, which
	 * postClickLike then checks and extends.
	 */
	public void getPraisedPhotosList(int userId) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", userId+""));
		Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message message) {
				String returnString = message.getData().getString("bnm").trim();
				if (message.arg1 == 1) {// 加载成功
					// 解析returnString，得到已点赞的照片列表
					Gson g = new Gson();
					// The anonymous TypeToken subclass keeps the generic type, so Gson builds a
					// List of Strings instead of raw objects.
					List<String> temp = g.fromJson(returnString, new TypeToken<List<String>>() {}.getType());
					BNMLog.i("photolist", temp.size()+"");
					for (int i = 0; i < temp.size(); i++) {
						BNMLog.i("photolist", temp.get(i));
					}
					// The list is replaced wholesale rather than merged, so ids added locally
					// before the reply are dropped.
					GlobalInfo.praisedPhotosList = temp;
				}
			}
		};
		Utils.sendHttpRequest(getPraisedPhotosListUrl, params, handler);
	}

	
	/**
	 * 点赞操作
	 * 
	 * @param photoId
	 */
	public void postClickLike(final String photoId) {
		// 通过后台，判断是否真的点赞成功
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// GlobalInfo.user must already be set, which means the user is logged in, before calling
		// this.
		params.add(new BasicNameValuePair("userid", GlobalInfo.user.getUserId()+""));
		params.add(new BasicNameValuePair("photoid", photoId));

		Handler clickLikeHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.arg1 == 1)// 返回值为1，表示网络没问题
				{
					String returnString = msg.getData().getString("bnm").trim();
					BNMLog.i("photolist", "点赞返回值："+returnString);
					// A reply of "1" means the like was recorded. The contains check keeps the id
					// from being added twice when the same photo is liked again.
					if (returnString.equals("1")) {
						if(!GlobalInfo.praisedPhotosList.contains(photoId)){
							Utils.addPhoto2PraisedList(photoId);
						}
						
						
						BNMLog.i("photolist", "点赞成功");
						BNMLog.i("photolist", GlobalInfo.praisedPhotosList.size()+"");
						// Logs the whole list after the update, for tracing only.
						for (int i = 0; i< GlobalInfo.praisedPhotosList.size(); i++) {
							BNMLog.i("photolist", GlobalInfo.praisedPhotosList.get(i));
						}
					
					} else {
						BNMLog.i("photolist", "点赞失败");
					}
				}
			}
		};
		Utils.sendHttpRequest(postClickLikeUrl, params, clickLikeHandler);
	}


	/**
	 * 获取图片评论列表
	 * 
	 * @param myHandler
	 */
	public void getPhotoCommentsList(final String photoId,Handler myHandler) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("photoid", photoId));
		// The caller's Handler receives the raw reply and parses it.
		Utils.sendHttpRequest(getPhotoCommentsListUrl, params, myHandler);
	}



	/**
	 * 发表评论
	 */
	public void publishComment(String photoId, String userId, String commentText,Handler myHandler) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The three values are sent as separate form fields, so the comment text needs no escaping
		// here.
		params.add(new BasicNameValuePair("photoid", photoId));
		params.add(new BasicNameValuePair("userid", userId));
		params.add(new BasicNameValuePair("commenttext", commentText));

		
		Utils.sendHttpRequest(publishCommentUrl, params, myHandler);
	}

	/**
	 * 点击我，获取自己的基本信息和美图
	 */
	public void getSelfCenterInfo(final String userId, Handler myHandler) {
		BNMLog.i("xx", "getSelfCenterInfo");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", userId));

		
		Utils.sendHttpRequest(getSelfCenterInfoUrl, params, myHandler);

	}
	
	/**
	 * 查看别人的个人信息和美图
	 */
	public void getOtherCenterInfo(final String userId, final String myId, Handler myHandler){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", userId));//对方的用户id
		// Both ids are sent, so the server can answer relative to the viewing user.
		params.add(new BasicNameValuePair("myid", myId));//当前用户的id
		
		Utils.sendHttpRequest(getOtherCenterInfoUrl, params, myHandler);
	}

	/**
	 * 获取普通图片列表
	 */
	public void getAllPhotosList(String userId, Handler myHandler) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", userId));

		Utils.sendHttpRequest(getAllPhotosListUrl, params, myHandler);
		
	}
	
	/**
	 * 删除美图
	 */
	public void deletePhoto(String userId, String photoId,String photoYanzhi, Handler deleteHandler) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", userId));
		params.add(new BasicNameValuePair("photoid", photoId));
		// The photo's yanzhi value is sent with the ids, as a string.
		params.add(new BasicNameValuePair("photoyanzhi", photoYanzhi));

		Utils.sendHttpRequest(deletePhotoUrl, params, deleteHandler);
	}

}
