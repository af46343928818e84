/*
 * Shows the album of the user whose id arrives in the launching intent, and titles the screen by
 * whether that id matches the signed-in user. It opens a progress dialog and asks the server for
 * the photo list through ServletRequestHelper. The reply comes back on a Handler, is parsed by
 * NicePhotoDao into nicephotoList and shown through ManageAlbumAdapter. Rows open
 * SelfSinglePhotoActivity with request code 6, and onActivityResult copies a changed comment count
 * back into the matching photo before redrawing. Umeng push starts in onCreate and analytics
 * follow onResume and onPause.
 */
package com.melritec.bnm.managealbum;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.melritec.bnm.R;
import com.melritec.bnm.baseactivity.BaseActivity;
import com.melritec.bnm.util.BNMLog;
import com.melritec.bnm.util.GlobalInfo;
import com.melritec.bnm.util.ServletRequestHelper;
import com.melritec.bnm.util.Utils;
import com.melritec.bnm.vo.NicePhoto;
import com.melritec.bnm.vo.dao.NicePhotoDao;

import java.util.ArrayList;
import java.util.List;

public class ManageAlbumActivity extends BaseActivity {

	private ImageView back_img,checkSinglePhoto_img;
	private TextView titleText_tv;
	private ListView album_lv;
	private View headView;
	private ImageView delete_of_headview_img;
	/**
	 * Replaced by a new list when the server reply is parsed; the adapter and onActivityResult
	 * both work on that new list.
	 */
	private List<NicePhoto> nicephotoList = new ArrayList<NicePhoto>();
	private  ManageAlbumAdapter manageAlbumAdapter;
	private ServletRequestHelper srHelper;
	/**
	 * Dismissed in both branches of the handler, whether or not the load succeeded.
	 */
	ProgressDialog loadAllPhotos_pDialog;
	String userId = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_album);
		
		initView();
		PushAgent.getInstance(this).onAppStart();
		
		Intent intent = getIntent();
		// The intent must carry extras with a "userid" entry, or this line throws
		// NullPointerException.
		userId = intent.getExtras().getString("userid");
		
		// The comparison is made on strings, e.g. userid "12" against a signed-in user id of 12
		// gives the "我的相册" title.
		if (userId.equals(GlobalInfo.user.getUserId()+"")) {
			titleText_tv.setText("我的相册");
		}
		else{
			titleText_tv.setText("TA的相册");
		}
		
		
		srHelper = new ServletRequestHelper();
		loadAllPhotos_pDialog = Utils.showProgressDialog(ManageAlbumActivity.this, "正在加载相册", "请稍后", true);
		
		// The Handler is built on the main thread, so handleMessage runs there and may set the
		// adapter; arg1 of 1 marks success, with the reply under "bnm".
		Handler loadPhotosHandler = new Handler()
		{
			@Override
			public void handleMessage(Message message) {
				if (message.arg1 == 1) {
					loadAllPhotos_pDialog.dismiss();
					Bundle data = message.getData();
					String returnString = data.getString("bnm").trim();
					NicePhotoDao nicephotoDao = new NicePhotoDao();
					nicephotoList = nicephotoDao.getNicePhotoList(returnString);
					manageAlbumAdapter = new ManageAlbumAdapter(ManageAlbumActivity.this, R.layout.managealbum_layout_of_item, nicephotoList);
					album_lv.setAdapter(manageAlbumAdapter);
				}
				else {
					loadAllPhotos_pDialog.dismiss();
				}
				
				// Runs on both branches; the adapter stays null until the first successful reply.
				if (manageAlbumAdapter != null) {
					manageAlbumAdapter.notifyDataSetChanged();
				}
			};
		};
		// The request is issued only after the handler exists, since the result is delivered to it
		// as a message.
		srHelper.getAllPhotosList(userId,loadPhotosHandler);
		
		back_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		checkSinglePhoto_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				
			}
		});
	}

	
	
	/**
	 * 此方法必须放在ContentView设置以后，因为在这里将使用find方法获取view对象
	 */
	public void initView() {
		back_img = (ImageView)findViewById(R.id.managealbum_back_img);
		checkSinglePhoto_img = (ImageView)findViewById(R.id.managealbum_checksinglephoto_img);
		titleText_tv = (TextView)findViewById(R.id.managealbum_title_text_tv);
		album_lv = (ListView)findViewById(R.id.managealbum_listview);		
		
		headView = LayoutInflater.from(this).inflate(R.layout.managealbum_layout_of_item, null);	
		
		delete_of_headview_img = (ImageView)headView.findViewById(R.id.managealbum_listview_deletepic_iv);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){  
		
		super.onActivityResult(requestCode, resultCode, data);  
		// Only results for request code 6 with RESULT_OK are handled, which are the ones started
		// from album rows.
		if (resultCode==RESULT_OK && requestCode==6){  

			// -1 is the fallback when no "changePinglun" extra is present, in which case the
			// comment count is left as is; e.g. a value of 3 sets the count to 3.
			int pinglun = data.getIntExtra("changePinglun", -1);
			String photoId = data.getStringExtra("photoid");

			if (photoId != null && !photoId.equals("")) {
				
				// The string id is parsed to an int to find the matching photo in nicephotoList.
				int id = Integer.parseInt(photoId);
				NicePhoto theNicePhoto = Utils.getNicePhotoFromListByNicePhotoId(nicephotoList, id);
				
				if (pinglun != -1) {
					BNMLog.showToast(ManageAlbumActivity.this, "pinglun le:" + photoId, Toast.LENGTH_SHORT);
					theNicePhoto.setCommentNum(pinglun);
				}
				// The list is redrawn even when only the photo id came back.
				manageAlbumAdapter.notifyDataSetChanged();
			}
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The MobclickAgent onResume and onPause calls are paired so that analytics can track the
		// activity's session.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
