/*
 * Binds album photos to list rows. It inflates a row or reuses a recycled one, keeping its child
 * views in a ViewHolder tag. The delete icon is shown only when the photo's owner matches the
 * signed-in user; the texts are filled in and an ImageLoader load is started. Deleting asks for
 * confirmation first, then posts the request, and a server reply of "1" removes the item at the
 * bound position and refreshes the list. Tapping a row sends the photo's fields and current image
 * bytes to SelfSinglePhotoActivity with request code 6, so the context must be a
 * ManageAlbumActivity.
 */
package com.melritec.bnm.managealbum;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melritec.bnm.R;
import com.melritec.bnm.selfsinglephotoactivity.SelfSinglePhotoActivity;
import com.melritec.bnm.util.AsyncImageLoader;
import com.melritec.bnm.util.BNMLog;
import com.melritec.bnm.util.GlobalInfo;
import com.melritec.bnm.util.ImageUtil;
import com.melritec.bnm.util.ServletRequestHelper;
import com.melritec.bnm.util.Utils;
import com.melritec.bnm.vo.NicePhoto;

import java.util.List;

public class ManageAlbumAdapter extends ArrayAdapter{


	/**
	 * One field shared by all rows, overwritten on each bind, so it points at the row bound last.
	 */
	ViewHolder vh;
	private String url = Utils.url + "LazyLoadImageServlet";
	/**
	 * One helper is reused for every delete request this adapter sends.
	 */
	ServletRequestHelper srh = new ServletRequestHelper();
	/**
	 * The same list object given to ArrayAdapter and held by the activity, so a removal here shows
	 * in both.
	 */
	List<NicePhoto> nicephotoList;
	int layoutId;
	Context context;
	AsyncImageLoader ail;
	/**
	 * A holder local to this adapter, separate from the mainpageactivity ViewHolder.
	 */
	class ViewHolder{
		ImageView nicephoto_img,deletePhoto_img;
		TextView  publishTime_tv,context_tv,yanzhi_tv,pinglunNum_tv;
	}
	public ManageAlbumAdapter(Context context,int layoutId, List<NicePhoto> nicephotoList) {
		super(context, layoutId, nicephotoList);
		this.nicephotoList = nicephotoList;
		this.layoutId = layoutId;
		this.context = context;
		ail = new AsyncImageLoader();
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final NicePhoto nicephoto = nicephotoList.get(position);
		
		if (convertView != null)
		{	
			vh = (ViewHolder)convertView.getTag();
		}
		else{
			convertView = LayoutInflater.from(this.context).inflate(layoutId, null);
			vh = new ViewHolder();
			
			vh.deletePhoto_img = (ImageView)convertView.findViewById(R.id.managealbum_listview_deletepic_iv);
			vh.nicephoto_img = (ImageView)convertView.findViewById(R.id.managealbum_listview_nicephoto_iv);
			vh.publishTime_tv = (TextView)convertView.findViewById(R.id.managealbum_listview_publishtime_tv);
			vh.context_tv = (TextView)convertView.findViewById(R.id.managealbum_listview_context_tv);
			vh.yanzhi_tv = (TextView)convertView.findViewById(R.id.managealbum_listview_yanzhi_tv);
			vh.pinglunNum_tv = (TextView)convertView.findViewById(R.id.managealbum_listview_pinglun_tv);	
			// Set only when a row is created; every bind below replaces it with before_load.
			vh.nicephoto_img.setImageResource(R.drawable.welcome_page_img);
			convertView.setTag(vh);
			BNMLog.i("xx", "convertView 起作用了 应该只显示一次");
		}
		
			
		BNMLog.i("userid", "other="+nicephoto.getOwnerId() + " my="+ GlobalInfo.user.getUserId());
		// Visibility is set in both branches because a recycled row keeps the previous photo's
		// state.
		if (nicephoto.getOwnerId() == GlobalInfo.user.getUserId()) {
			vh.deletePhoto_img.setVisibility(View.VISIBLE);
			BNMLog.showToast(context, "自己人", Toast.LENGTH_SHORT);
		}
		else {
			vh.deletePhoto_img.setVisibility(View.GONE);
			BNMLog.showToast(context, "应该没有delete的", Toast.LENGTH_SHORT);
		}
		
		
		vh.context_tv.setText(nicephoto.getContentText());
		vh.publishTime_tv.setText(nicephoto.getPublishTime());
		vh.yanzhi_tv.setText(nicephoto.getPhotoYanzhi()+"");
		vh.pinglunNum_tv.setText(nicephoto.getCommentNum()+"");
		vh.nicephoto_img.setImageResource(R.drawable.before_load);
		// Set again on each bind so the listener captures this row's nicephoto and position.
		vh.deletePhoto_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Created inside the click on the UI thread, so the delete reply is handled there;
				// arg1 of 1 marks a reply under "bnm".
				final Handler deleteHandler = new Handler(){
					@Override
					public void handleMessage(Message message) {
						if (message.arg1==1) {
							Bundle data = message.getData();
							String response = data.getString("bnm").trim();
							if (response.equals("1")) {//删除成功，从adapter的list中删除此对象并刷新
								BNMLog.i("xx", "delete photo OK");
								// position is the index this row had when it was bound.
								nicephotoList.remove(position);
								notifyDataSetChanged();
							}
						}
						
					};
				};
				// The server delete is sent only from the confirm button's callback, after the
				// user accepts the dialog.
				Utils.showAlertDialog(new AlertDialog.Builder(context), context, 
						"删除吗", "确认删除吗", true, "确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// The owner id, photo id and yanzhi count are all sent as strings.
								srh.deletePhoto(nicephoto.getOwnerId()+"", nicephoto.getNicePhotoId()+"", nicephoto.getPhotoYanzhi()+"", deleteHandler);
							}
						});
			}
		});
		// Looked up from this row and kept final, so the row click reads this row's image view.
		final ImageView rowNicephoto_img = (ImageView)convertView.findViewById(R.id.managealbum_listview_nicephoto_iv);
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, SelfSinglePhotoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("publishtime", nicephoto.getPublishTime());
				bundle.putString("context", nicephoto.getContentText());
				bundle.putString("yanzhi", nicephoto.getPhotoYanzhi()+"");
				bundle.putString("commentnum", nicephoto.getCommentNum()+"");
				bundle.putString("photoid", nicephoto.getNicePhotoId()+"");
				
				// Sends whatever drawable the view holds at tap time, which may still be a
				// placeholder if the load has not finished.
				bundle.putByteArray("nicephoto", ImageUtil.drawable2Byte(rowNicephoto_img.getDrawable()));
				
				intent.putExtras(bundle);
				((ManageAlbumActivity)context).startActivityForResult(intent, 6);
			}
		});
		String photoUrl=nicephoto.getPhotoUrl();
		BNMLog.i("xx", "管理相册： " + photoUrl);
		
		// Loads photoUrl into the row's image with the same yanzhao options used on the main page.
		ImageLoader.getInstance().displayImage(photoUrl, vh.nicephoto_img, GlobalInfo.options_yanzhao);
	
	
		
		return convertView;
		
	}
}
