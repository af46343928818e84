/*
 * Shows another user's profile and how their ranking compares with the current user's. onCreate
 * reads the "userid" extra, shows a progress dialog and asks ServletRequestHelper for that user's
 * data along with the current user's id. The reply comes back through a Handler that fills the
 * views, picks a comparison message and checks GlobalInfo.isPKList. The click listeners open other
 * screens, and the comparison image reveals that message. freshUserId is shared between the
 * Handler, which sets it, and the image listener, which reads it.
 */
package com.melritec.bnm.otherusercenter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.melritec.bnm.R;
import com.melritec.bnm.baseactivity.BaseActivity;
import com.melritec.bnm.managealbum.ManageAlbumActivity;
import com.melritec.bnm.publishphotoactivity.PublishPhotoActivity;
import com.melritec.bnm.util.BNMLog;
import com.melritec.bnm.util.GlobalInfo;
import com.melritec.bnm.util.ImageUtil;
import com.melritec.bnm.util.ServletRequestHelper;
import com.melritec.bnm.util.Utils;
import com.melritec.bnm.vo.SelfCenterInfo;
import com.melritec.bnm.vo.dao.SelfCenterInfoDao;

import java.util.List;

public class OtherUserCenterActivity extends BaseActivity {

	ImageView back_img;
	ImageView toPublishPhoto_img;
	ImageView userHead_img;
	TextView whoYanzhiGao_tv;
	ImageView whoYanzhiGao_img;
	TextView userName_tv;
	TextView userSex_tv;
	TextView userAge_tv;
	TextView userZongYanzhi_tv;
	TextView userPaiming_tv;
	LinearLayout toAlbum_ll;
	ServletRequestHelper srh;
	/**
	 * Id of the viewed user as given in the starting intent; it is forwarded unchanged to the
	 * album screen.
	 */
	String userId = "";
	/**
	 * Numeric id taken from the server reply; it stays 0 until the reply has been parsed.
	 */
	int freshUserId = 0;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_user_center);
		initView();
		PushAgent.getInstance(this).onAppStart();
		srh = new ServletRequestHelper();
		Intent intent = getIntent();
		// getExtras() must carry a "userid" string; the album listener below starts screens the
		// same way.
		userId = intent.getExtras().getString("userid");
		progressDialog = Utils.showProgressDialog(OtherUserCenterActivity.this, "请稍后",
				"正在加载...", true);

		// A no-argument Handler binds to the looper of the thread that creates it, here the UI
		// thread, so handleMessage may touch views directly.
		Handler otherCenterInfoHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// arg1 == 1 marks a successful reply, whose body sits under the "bnm" key; any
				// other value shows the network alert instead.
				if (msg.arg1 == 1) {
					String returnString = msg.getData().getString("bnm").trim();
					SelfCenterInfoDao dao = new SelfCenterInfoDao();
					List<SelfCenterInfo> list = dao
							.getSelfCenterInfoList(returnString);
					// Only a reply that parses to exactly one record fills the views; otherwise
					// the dialog is just dismissed and the layout defaults stay.
					if (list.size() == 1) {
						SelfCenterInfo selfInfo = list.get(0);
						userName_tv.setText(selfInfo.getUser()
								.getNickName());
						userZongYanzhi_tv.setText(selfInfo.getUser()
								.getYanzhi() + "");
						userAge_tv.setText(selfInfo.getUser().getAge() + "");
						String headImageUrlString = selfInfo.getUser()
								.getHeadImageUrl();
						String sex = selfInfo.getUser().getSex().trim();
						// The sex code is compared as a trimmed string: "1" and "2" get their own
						// labels, and anything else gets the fallback text.
						if (sex.equals("1")) {
							userSex_tv.setText("女");
						} else if (sex.equals("2")) {
							userSex_tv.setText("男");
						} else {
							userSex_tv.setText("不详哦");
						}
						// ranking comes as "<other>*<mine>"
						String paiming = selfInfo.getYanzhiPaiming().trim();
						// This relies on a '*' in the ranking. For "35.5*60", otherString is
						// "35.5" (shown as "35.5%") and myString is "60", so yanzhiM 60 > yanzhiG
						// 35.5 picks the first message.
						int starIndex = paiming.indexOf("*");
						String otherString = paiming.substring(0, starIndex);
						String myString = paiming.substring(starIndex + 1);
						userPaiming_tv.setText(otherString + "%");
						double yanzhiG = Double.parseDouble(otherString);
						double yanzhiM = Double.parseDouble(myString);
						BNMLog.showToast(OtherUserCenterActivity.this,
								"yanzhi qiege:" + otherString + "," + myString + "====="
										+ yanzhiG + "," + yanzhiM + "  "
										+ selfInfo.getUser().getUserId(),
								Toast.LENGTH_SHORT);
						// Equal values fall to the else branch, so a tie shows the "not higher"
						// text.
						if (yanzhiM > yanzhiG) {
							whoYanzhiGao_tv.setText("哇哦，你的颜值比TA高哦!");
						} else {
							whoYanzhiGao_tv.setText("啊哦~ 你的颜值没有TA高哦!");
						}
						freshUserId = selfInfo.getUser().getUserId();
						// If this user was revealed earlier, the text shows at once; otherwise it
						// keeps its layout visibility until the image is tapped.
						if (GlobalInfo.isPKList.contains(freshUserId)) {
							whoYanzhiGao_img.setVisibility(View.GONE);
							whoYanzhiGao_tv.setVisibility(View.VISIBLE);
							BNMLog.showToast(OtherUserCenterActivity.this,
									"yi jing PK le ", Toast.LENGTH_SHORT);
						}else{
							BNMLog.showToast(OtherUserCenterActivity.this,
									"meiyou pk ", Toast.LENGTH_SHORT);
						}
						// Stored as a double's string, so "60" becomes "60.0".
						GlobalInfo.yanzhiPaiming = yanzhiM +"";
						ImageUtil.loadDrawableByURL(headImageUrlString,
								true, userHead_img, false);
					}
					// The dialog is dismissed on both the success and the failure path, whether or
					// not the views were filled.
					progressDialog.dismiss();
				} else {
					progressDialog.dismiss();
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							OtherUserCenterActivity.this);
					Utils.showAlertDialog(dialog, OtherUserCenterActivity.this,
							"网络异常", "获取数据失败", true, "确定", null);
				}
			}
		};
		// GlobalInfo.user must already be set; the reply is delivered to otherCenterInfoHandler.
		srh.getOtherCenterInfo(userId, GlobalInfo.user.getUserId() + "",
				otherCenterInfoHandler);

		back_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		toPublishPhoto_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(OtherUserCenterActivity.this,
						PublishPhotoActivity.class));
			}
		});

		toAlbum_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OtherUserCenterActivity.this,
						ManageAlbumActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userid", userId);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// Tapping swaps the image for the comparison text and records the user's id, so the check
		// in the Handler shows the text directly on later visits.
		whoYanzhiGao_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				whoYanzhiGao_img.setVisibility(View.GONE);
				whoYanzhiGao_tv.setVisibility(View.VISIBLE);
				GlobalInfo.isPKList.add(freshUserId);
			}
		});
	}

	/**
	 * Must run after setContentView and before anything touches these fields; onCreate calls it
	 * first.
	 */
	public void initView() {
		back_img = (ImageView) findViewById(R.id.other_user_center_back_img);
		toPublishPhoto_img = (ImageView) findViewById(R.id.other_user_center_to_publishphotoactivity_img);
		userHead_img = (ImageView) findViewById(R.id.other_user_center_userhead_img);
		whoYanzhiGao_tv = (TextView) findViewById(R.id.other_user_center_shuideyanzhigao_tv);
		whoYanzhiGao_img = (ImageView) findViewById(R.id.other_user_center_shuideyanzhigao_img);
		userName_tv = (TextView) findViewById(R.id.other_user_center_username_tv);
		userSex_tv = (TextView) findViewById(R.id.other_user_center_usersex_tv);
		userAge_tv = (TextView) findViewById(R.id.other_user_center_userage_tv);
		userZongYanzhi_tv = (TextView) findViewById(R.id.other_user_center_useryanzhi_tv);
		userPaiming_tv = (TextView) findViewById(R.id.other_user_center_userpaiming_tv);
		toAlbum_ll = (LinearLayout) findViewById(R.id.other_user_center_to_others_album_ll);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics resume and pause calls are paired across onResume and onPause for this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
