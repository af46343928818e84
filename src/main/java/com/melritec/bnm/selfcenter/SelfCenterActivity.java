/*
 * Shows the signed-in user's profile center, with name, sex, age, total yanzhi, rank percentage
 * and head image, and links to publishing, profile editing, album management, feedback and
 * log-off. It first fills the views from cached GlobalInfo data. It then asks the server through
 * ServletRequestHelper for fresh data, whose handler parses the reply, overwrites GlobalInfo.user
 * and GlobalInfo.yanzhiPaiming and redraws. GlobalInfo is shared with other screens: the head
 * drawable is handed to profile editing through it, and onResume redraws from it so edits made
 * there show on return. Sex code "1" shows female, "2" male, anything else unknown.
 */
package com.melritec.bnm.selfcenter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.roundhead.CircularImage;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.melritec.bnm.R;
import com.melritec.bnm.baseactivity.BaseActivity;
import com.melritec.bnm.completepersonalinfo.CompletePersonalInfo;
import com.melritec.bnm.home.HomeActivity;
import com.melritec.bnm.managealbum.ManageAlbumActivity;
import com.melritec.bnm.publishphotoactivity.PublishPhotoActivity;
import com.melritec.bnm.util.AsyncImageLoader;
import com.melritec.bnm.util.BNMLog;
import com.melritec.bnm.util.GlobalInfo;
import com.melritec.bnm.util.ServletRequestHelper;
import com.melritec.bnm.util.SharedPreferencesHelper;
import com.melritec.bnm.vo.SelfCenterInfo;
import com.melritec.bnm.vo.dao.SelfCenterInfoDao;

import java.util.List;

public class SelfCenterActivity extends BaseActivity {

	private ServletRequestHelper srh;
	private ImageView back_img;// 返回按钮
	private ImageView toPublishPhoto_img;// 至发布图片
	private LinearLayout changeSelfInfo_ll;// 转去修改个人信息
	private RelativeLayout managePhotos_rlayout;//进入相册管理页
	private Button logoff_btn;//注销登陆

	private CircularImage headImage_img;
	private TextView myName_tv;
	private TextView sex_tv;
	private TextView age_tv;
	private TextView zongYanzhi_tv;
	private TextView paiMing_tv;
	private TextView aboutBNM_tv;

	/**
	 * Created in onCreate before the request is sent, so the response handler always finds it set.
	 */
	AsyncImageLoader ail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ail = new AsyncImageLoader();
		setContentView(R.layout.activity_self_center);
		// Must run before any view field below is used, since those fields are null until it
		// assigns them.
		initView();
		PushAgent.getInstance(this).onAppStart();
		// 下面加载姓名、性别、颜值信息
		myName_tv.setText(GlobalInfo.user.getNickName());
		zongYanzhi_tv.setText(""+GlobalInfo.user.getYanzhi());
		age_tv.setText(""+GlobalInfo.user.getAge());
		// Concatenating with "" turns any sex value into text, and trim lets " 2" match. For
		// example, 2 gives "2" and shows 男, while null gives "null" and shows 不详哦.
		String localSex = GlobalInfo.user.getSex()+"";
		localSex = localSex.trim();
		if(localSex.equals("1")){//女
			sex_tv.setText("女");
		}else if(localSex.equals("2")){//男
			sex_tv.setText("男");
		}else{
			sex_tv.setText("不详哦");
		}
		// The rank is shown with a percent sign, so a stored 35 shows as "35%".
		paiMing_tv.setText(GlobalInfo.yanzhiPaiming+"%");
		String headImageUrl = GlobalInfo.user.getHeadImageUrl();
		BNMLog.i("xx", "xxxxxxxxxxxxxxxxxxxxxxxxxheadImageUrl="+headImageUrl);
		//自动联网处理头像和其他信息

		srh = new ServletRequestHelper();// 服务器传过来的用户信息就是个SelfCenterInfo
		// 定义联网的操作
		Handler selfCenterInfoHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.arg1 == 1) {// 成功获取到网络数据，解析出一个SelfCenterInfo列表
					// The whole server reply is read from the "bnm" key of the message's data
					// bundle and trimmed before parsing.
					String returnString = msg.getData().getString("bnm").trim();// 这是服务器返回的整条信息
					SelfCenterInfoDao selfCenterInfoDao = new SelfCenterInfoDao();
					List<SelfCenterInfo> list = selfCenterInfoDao
							.getSelfCenterInfoList(returnString);
					// Only a reply that parses to exactly one entry is used. An empty or
					// multi-entry list, or arg1 other than 1, leaves the screen and GlobalInfo
					// untouched.
					if (list.size() == 1) {// 成功获取到正确得SelfCenterInfo信息则填入界面
						SelfCenterInfo selfCenterInfo = list.get(0);
						// Replacing the shared user means onResume and other screens read the
						// refreshed profile from now on.
						GlobalInfo.user = selfCenterInfo.getUser();//刷新用户信息
						GlobalInfo.yanzhiPaiming = selfCenterInfo.getYanzhiPaiming();
						//显示姓名，性别，年纪，总颜值，颜值排名，头像
						myName_tv.setText(selfCenterInfo.getUser().getNickName());
						zongYanzhi_tv.setText(""+selfCenterInfo.getUser().getYanzhi());
						age_tv.setText(""+selfCenterInfo.getUser().getAge());
						String sex = (selfCenterInfo.getUser().getSex()+"").trim();
						if(sex.equals("1")){//女
							sex_tv.setText("女");
						}else if(sex.equals("2")){//男
							sex_tv.setText("男");
						}else{
							sex_tv.setText("不详哦");
						}
						paiMing_tv.setText(selfCenterInfo.getYanzhiPaiming()+"%");
						String headImageUrl = GlobalInfo.user.getHeadImageUrl();
						// A non-null return value is set on the view right away below, and the
						// callback sets an image on the passed view whenever the loader delivers
						// one.
						Drawable headDrawable = ail.loadDrawable(headImageUrl,
								true, headImage_img, new AsyncImageLoader.ImageCallback() {
									@Override
									public void imageSet(Drawable drawable,
											ImageView imageView) {
										imageView.setImageDrawable(drawable);
										Log.i("xx", "在控件中显示图片");
									}
								});
						if(headDrawable != null){
							headImage_img.setImageDrawable(headDrawable);
						}
					}
				}
			}
		};
		// 联网请求更新自己的资料
		srh.getSelfCenterInfo(GlobalInfo.user.getUserId() + "",
				selfCenterInfoHandler);
		// 下面定义事件
		back_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SelfCenterActivity.this.finish();
			}
		});
		toPublishPhoto_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(SelfCenterActivity.this,
						PublishPhotoActivity.class);
				startActivity(i);
			}
		});
		changeSelfInfo_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SelfCenterActivity.this,
						CompletePersonalInfo.class);
				Bundle bundle = new Bundle();
				bundle.putString("comefrom", "selfcenter");
				// This passes the shown sex label (女, 男 or 不详哦), not the numeric code.
				bundle.putString("sex", sex_tv.getText().toString());
				i.putExtras(bundle);
				// The current head image travels through GlobalInfo rather than the Intent, and
				// onResume shows GlobalInfo.headDrawable when it is non-null.
				GlobalInfo.headDrawable = headImage_img.getDrawable();
				startActivity(i);
			}
		});
		managePhotos_rlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SelfCenterActivity.this,ManageAlbumActivity.class);
				Bundle bundle = new Bundle();
				// The album screen receives the user id as a string extra under "userid".
				bundle.putString("userid", ""+GlobalInfo.user.getUserId());
				i.putExtras(bundle);
				startActivity(i);
			}
		});
		logoff_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {//注销登陆
				//删除相关记录
				SharedPreferencesHelper  spHelper = new SharedPreferencesHelper();
				// Stored login records are cleared before HomeActivity is opened, so the app
				// starts signed out.
				spHelper.logOff();
				Intent i = new Intent(SelfCenterActivity.this,HomeActivity.class);
				startActivity(i);
				SelfCenterActivity.this.finish();
				// GlobalInfo.activity is finished as well and then cleared, so it is not finished
				// twice and its reference is not kept.
				if(GlobalInfo.activity !=null){
					GlobalInfo.activity.finish();
					GlobalInfo.activity = null;
				}
			}
		});
		aboutBNM_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A short toast is shown before the feedback page opens.
				BNMLog.showToast(SelfCenterActivity.this,"to feedback",Toast.LENGTH_SHORT);
				Intent intent = new Intent(SelfCenterActivity.this,AboutBNMActivity.class);
				startActivity(intent);
			}
		});
	}

	public void initView() {
		back_img = (ImageView) findViewById(R.id.selfcenter_back_img);
		toPublishPhoto_img = (ImageView) findViewById(R.id.selfcenter_topublishphoto_img);
		changeSelfInfo_ll = (LinearLayout) findViewById(R.id.selfcenter_tochangeinfo_ll);
		managePhotos_rlayout = (RelativeLayout) findViewById(R.id.selfcenter_tomanagephoto_rlayout);
		logoff_btn = (Button) findViewById(R.id.selfcenter_logoff_btn);
		headImage_img = (CircularImage) findViewById(R.id.selfcenter_headimage_img);
		myName_tv = (TextView) findViewById(R.id.selfcenter_myname_tv);
		sex_tv = (TextView) findViewById(R.id.selfcenter_mysex_tv);
		age_tv = (TextView) findViewById(R.id.selfcenter_myage_tv);
		zongYanzhi_tv = (TextView) findViewById(R.id.selfcenter_yanzhi_tv);
		paiMing_tv = (TextView) findViewById(R.id.selfcenter_paiming_tv);
		aboutBNM_tv = (TextView) findViewById(R.id.selfcenter_aboutBNM);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		//如果修改了头像一定显示
		if(GlobalInfo.headDrawable!=null){
			headImage_img.setImageDrawable(GlobalInfo.headDrawable);
		}
		// onResume also runs right after onCreate, so on first show these lines repeat the cached
		// values. They matter on return from profile editing. Yanzhi and rank are not redrawn
		// here.
		myName_tv.setText(GlobalInfo.user.getNickName());
		age_tv.setText(""+GlobalInfo.user.getAge());
		String resumeSex = (GlobalInfo.user.getSex()+"").trim();
		if(resumeSex.equals("1")){
			sex_tv.setText("女");
		}else if(resumeSex.equals("2")){
			sex_tv.setText("男");
		}else{
			sex_tv.setText("不详哦");
		}
	}

}
