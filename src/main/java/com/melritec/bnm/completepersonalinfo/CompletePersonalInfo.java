/*
 * A profile-editing screen that shows the user's head image, nickname, sex and age, lets each be
 * changed, and posts the result to the server. The starting values come from the launch extras
 * when `comefrom` is RegisterActivity, and from `GlobalInfo.user` otherwise. Each edit is made in
 * a child activity (EditUserInfoActivity, the gallery or the camera) started with a request code.
 * `onActivityResult` puts the returned value on screen and enables the submit button. Submitting
 * sends the values read back from the text views, and `handler` receives the server reply and
 * copies those values into `GlobalInfo.user` and the local head-image cache.
 */
package com.melritec.bnm.completepersonalinfo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.roundhead.CircularImage;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.melritec.bnm.R;
import com.melritec.bnm.baseactivity.BaseActivity;
import com.melritec.bnm.mainpageactivity.MainPageActivity;
import com.melritec.bnm.util.BNMLog;
import com.melritec.bnm.util.Base64;
import com.melritec.bnm.util.CompressPicUtils;
import com.melritec.bnm.util.GlobalInfo;
import com.melritec.bnm.util.ImageUtil;
import com.melritec.bnm.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CompletePersonalInfo extends BaseActivity {

	private ImageView back_iv;// 标题的返回按钮
	private RelativeLayout changeHeadImage_rl, changeSex_rl, changeAge_rl,
			changeNickname_rl, changeQianming_rl;
	private TextView showNickname_tv, showSex_tv, showAge_tv, showQianming_tv;
	private Button submitInfo;
	private CircularImage headImage_ci;

	/**
	 * The endpoint is formed by appending the servlet name to the shared `Utils.url` prefix.
	 */
	private String url = Utils.url + "UpdatePersonalInfoServlet";
	/**
	 * This file's bytes are what submit uploads. It is replaced by gallery picks, by camera
	 * captures and by the square cropped copy, and its path survives activity recreation through
	 * `onSaveInstanceState`.
	 */
	private File headImageFile;// 头像文件
	/**
	 * Only set in the RegisterActivity branch, to show the head image passed from there.
	 */
	private Bitmap headImageBitmap;
	private String type = null;// 描述个人信息完善页面的来源,有的来自注册页面，有的来自主页面，它们的处理不一样
	private ProgressDialog updateInfoDialog;
	private String userSex = "";
	private String headImageString = "";// 图片的字符串
	private Drawable newHeadDrawable = null;// 如果更改了头像，就暂时保存更改后的头像
	
	/**
	 * When true, leaving this screen by the back key or the back icon also starts
	 * MainPageActivity.
	 */
	private boolean afterregister = false;

	private String nickname;// 从注册页面来时的昵称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_complete_personal_info);

		initView();
		// 拍照时本页可能被系统回收，恢复相机要写入的文件
		if (savedInstanceState != null && savedInstanceState.getString("headfile") != null)
			headImageFile = new File(savedInstanceState.getString("headfile"));

		// Umeng push start-up call, made once per creation of this activity.
		PushAgent.getInstance(this).onAppStart();

		// Only `onActivityResult` enables it again, after at least one successful edit.
		submitInfo.setEnabled(false);// 默认是不可点的，暂用暂时没数据提交

		// The launching intent must carry extras, since `getBoolean` and `getString` are called on
		// this bundle directly. The RegisterActivity branch below may overwrite a `headImageFile`
		// restored from saved state.
		Bundle bundle = getIntent().getExtras();

		afterregister = bundle.getBoolean("afterregister", false);

		this.type = bundle.getString("comefrom");// 来自哪个activity

		BNMLog.i("xx", "completepersonalinfo:type1 =" + this.type);

		// The choice of branch depends only on this extra. Any value other than "RegisterActivity"
		// takes the main-page branch. The register branch never sets `showSex_tv`, so its text
		// stays whatever the layout holds.
		if (this.type.trim().equals("RegisterActivity")) {// 如果来自RegisterActivity

			BNMLog.i("xx", "completepersonalinfo:type2 =" + this.type);

			this.nickname = bundle.getString("nickname");// 设置昵称

			this.showNickname_tv.setText(this.nickname);
			this.showAge_tv.setText(GlobalInfo.user.getAge() + "");// 设置年龄

			String headImagePath = bundle.getString("headimage");// 设置头像

			BNMLog.i("xx", "completepersonalinfo:nickname =" + this.nickname);
			BNMLog.i("xx", "completepersonalinfo:headImagePath =" + headImagePath);

			// An empty or missing path keeps the layout's default image and leaves `headImageFile`
			// unchanged.
			if (headImagePath != null && !headImagePath.equals("")) {
				this.headImageFile = new File(headImagePath);
				this.headImageBitmap = BitmapFactory
						.decodeFile(headImagePath);
				this.headImage_ci.setImageBitmap(this.headImageBitmap);// 设置头像
			}

		} else {
			// 来自MainPageActivity

			if (GlobalInfo.headDrawable != null) {
				this.headImage_ci.setImageDrawable(GlobalInfo.headDrawable);// 设置头像
			} else {
				headImage_ci.setImageDrawable(getResources().getDrawable(
						R.drawable.defaulthead));// 设置头像
			}

			this.showNickname_tv.setText(GlobalInfo.user.getNickName());// 设置昵称
			this.showSex_tv.setText(bundle.getString("sex"));// 设置性别
			this.showAge_tv.setText(GlobalInfo.user.getAge() + "");// 设置年龄

		}

		// 给ImageView,RelativeLayout,Button设置点击事件
		back_iv.setOnClickListener(new ThisOnClickListener());// 返回按钮
		changeHeadImage_rl.setOnClickListener(new ThisOnClickListener());// 改变头像的布局
		changeNickname_rl.setOnClickListener(new ThisOnClickListener());// 改变昵称的布局
		changeSex_rl.setOnClickListener(new ThisOnClickListener());// 改变性别的布局
		changeAge_rl.setOnClickListener(new ThisOnClickListener());// 改变年龄的布局
		changeQianming_rl.setOnClickListener(new ThisOnClickListener());// 改变签名的布局

		// Every value is read from the screen at click time, so the post reflects whatever the
		// edit results last wrote there. The progress dialog is kept in a field so that `handler`
		// can dismiss it when the reply arrives.
		this.submitInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 提交修改
				if (headImageFile != null) {
					// 头像转出字符串
					headImageString = ImageUtil.imageToString(headImageFile);

				}
				// If no head image file was ever set, `headImageString` is still "" and is sent as
				// an empty value.
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("headimage", headImageString));
				params.add(new BasicNameValuePair("nickname", showNickname_tv
						.getText().toString().trim()));
				params.add(new BasicNameValuePair("age", showAge_tv.getText()
						.toString().trim()));
				// Any text other than exactly "女", including empty text, is sent as "2".
				if (showSex_tv.getText().toString().trim().equals("女")) {
					params.add(new BasicNameValuePair("sex", "1"));//1是女生
				} else {
					params.add(new BasicNameValuePair("sex", "2"));//2是男生
				}
				params.add(new BasicNameValuePair("userid", GlobalInfo.user
						.getUserId() + ""));

				// The dialog is not cancelable, so it stays until `handler` dismisses it on every
				// reply path.
				updateInfoDialog = Utils.showProgressDialog(
						CompletePersonalInfo.this, null, "正在提交...", false);

				// The reply is handled later in `handler`, which reads the string stored under
				// "bnm" and `arg1`.
				Utils.sendHttpRequest(url, params, handler);
			}
		});

	}

	public void initView() {
		back_iv = (ImageView) findViewById(R.id.complete_personal_info_back_iv);
		submitInfo = (Button) findViewById(R.id.completepersonalinfo_submitInfo_btn);
		changeHeadImage_rl = (RelativeLayout) findViewById(R.id.completepersonalinfo_headimage_relativelayout_rl);
		changeNickname_rl = (RelativeLayout) findViewById(R.id.completepersonalinfo_nickname_relativelayout_rl);
		changeSex_rl = (RelativeLayout) findViewById(R.id.completepersonalinfo_xingbie_relativelayout_rl);
		changeAge_rl = (RelativeLayout) findViewById(R.id.completepersonalinfo_age_relativelayout_rl);
		changeQianming_rl = (RelativeLayout) findViewById(R.id.completepersonalinfo_qianming_relativelayout_rl);
		headImage_ci = (CircularImage) findViewById(R.id.completepersonalinfo_userhead_img);
		showNickname_tv = (TextView) findViewById(R.id.completepersonalinfo_nickname_tv);
		showSex_tv = (TextView) findViewById(R.id.completepersonalinfo_xingbie_tv);
		showAge_tv = (TextView) findViewById(R.id.completepersonalinfo_age_tv);
		showQianming_tv = (TextView) findViewById(R.id.completepersonalinfo_qianming_tv);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// This pairs with the restore in `onCreate`. The camera writes into this file, and the
		// path must still be known if the screen is recreated while the camera is open.
		super.onSaveInstanceState(outState);
		if (headImageFile != null)
			outState.putString("headfile", headImageFile.getAbsolutePath());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * 将activity返回的数据更新到界面 此activity自身使用
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Stays false for cancelled results and unknown request codes, so the submit button keeps
		// its current state.
		boolean canPost = false;// 看是不是改动了信息，如果是就允许提交服务器
		System.out.println("resultCode = " + resultCode);
		// The request codes match those passed to `startActivityForResult` in
		// `ThisOnClickListener`: 1 for gallery, 2 for camera, 4 for nickname, 5 for age and 6 for
		// sex.
		if (resultCode == RESULT_OK) {
			Bitmap bitmap = null;
			if (requestCode == 1) {
				// Turns the returned content URI into a file path. Until the cropped copy is
				// saved, the upload would use this original picked file.
				String photopathString = CompressPicUtils.pickedPath(this, data.getData());
				headImageFile = new File(photopathString);

				FileInputStream fis = null;
				try {
					fis = new FileInputStream(headImageFile);

					bitmap = BitmapFactory.decodeStream(fis);
					// TODO:后面获得的头像要拿到提交页面去看一看，看有无旋转度
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The image is cropped to a square and written to `tempPicDir` as
				// "bnm<millis>.jpg". `headImageFile` moves to that copy only if `saveBitmap`
				// succeeds. Otherwise the uncropped original stays the file that gets uploaded.
				if (bitmap != null) {
					String tempPath = GlobalInfo.tempPicDir + "/bnm"
							+ System.currentTimeMillis() + ".jpg";

					bitmap = CompressPicUtils.cut2RECT(bitmap);
					// 将它转为正方形
					if (CompressPicUtils.saveBitmap(tempPath, bitmap, false)) {
						photopathString = tempPath;
						headImageFile = new File(photopathString);
					}
					// Kept aside and published to `GlobalInfo.headDrawable` only after the server
					// confirms the update with a picture name.
					this.newHeadDrawable = ImageUtil.bitmap2Drawable(bitmap,
							true);
					headImage_ci.setImageBitmap(bitmap);
					canPost = true;
				} else {
					BNMLog.i("xx", "bitmap is null");
				}
			}

			// 调用摄像机方式获取图片
			if (requestCode == 2) {
				// The camera wrote into the `headImageFile` prepared in the "拍照" handler, or
				// restored from saved state, so that file is decoded here.
				Bitmap bm = null;

				FileInputStream fis = null;
				try {
					fis = new FileInputStream(headImageFile);

					bm = BitmapFactory.decodeStream(fis);
					// TODO:后面获得的头像要拿到提交页面去看一看，看有无旋转度
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				BNMLog.i("xx", "调用摄像头 " + headImageFile.getAbsolutePath());

				if (bm != null) {
					String tempPath = GlobalInfo.tempPicDir + "/bnm"
							+ System.currentTimeMillis() + ".jpg";
					bm = CompressPicUtils.cut2RECT(bm);
					// 将它转为正方形
					if (CompressPicUtils.saveBitmap(tempPath, bm, false)) {
						headImageFile = new File(tempPath);
					}
					this.newHeadDrawable = ImageUtil.bitmap2Drawable(bm, true);
					headImage_ci.setImageBitmap(bm);
					canPost = true;
				} else {
					BNMLog.i("xx", "bitmap is null");
				}
			}
			// The edit activity returns its value under "return". Only the text view changes here,
			// and `GlobalInfo.user` is updated only after a successful submit.
			if (requestCode == 4) {
				String ss = data.getStringExtra("return");// 得到新Activity
															// 关闭后返回的数据
				this.showNickname_tv.setText(ss);
				canPost = true;
			}
			if (requestCode == 5) {
				String ss = data.getStringExtra("return");// 得到新Activity
															// 关闭后返回的数据
				this.showAge_tv.setText(ss);
				canPost = true;
			}
			if (requestCode == 6) {

				String ss = data.getStringExtra("return");// 得到新Activity
															// 关闭后返回的数据
				this.showSex_tv.setText(ss);
				canPost = true;
			}
		}
		// One successful edit is enough. The button is never disabled again by this method.
		if (canPost) {
			this.submitInfo.setEnabled(true);
		}
	}

	/**
	 * 按键监听，后退按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled here. For every key, the event still goes on to `super`
		// afterwards.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// After registration, the main page is started first, so finishing this screen lands
			// there instead of on the registration flow.
			if (afterregister) {
				startActivity(new Intent(CompletePersonalInfo.this,
						MainPageActivity.class));
			}
			finish();// 后退则关闭当前窗口
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 用于点击事件区分的类,用switch分别处理返回，改变头像，改变昵称，改变性别，改变年龄，改变签名
	 * 
	 */
	class ThisOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// One listener type serves all six views, and the action is chosen by the clicked
			// view's id.
			int id = v.getId();
			switch (id) {
			case R.id.complete_personal_info_back_iv:
				if (afterregister) {// 与返回键一样，注册后返回到主页
					startActivity(new Intent(CompletePersonalInfo.this,
							MainPageActivity.class));
				}
				CompletePersonalInfo.this.finish();
				break;
			case R.id.completepersonalinfo_headimage_relativelayout_rl:
				// "相册" starts a gallery pick with request code 1. "拍照" creates an empty target
				// file and starts the camera with request code 2.
				new AlertDialog.Builder(CompletePersonalInfo.this).setTitle(
						"选择照片")
						.setNegativeButton("相册",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();

										Intent i = new Intent();
										i.setType("image/*");
										i.setAction(Intent.ACTION_GET_CONTENT);
										startActivityForResult(i, 1);
									}
								})
						.setPositiveButton("拍照",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
										headImageFile = new File(
												Environment
														.getExternalStorageDirectory()
														+ "/DCIM/camera",// 此路径是默认的目录，一些摄像头能拍出缩略图的
												"bnm"
														+ System
																.currentTimeMillis()
														+ ".jpg");
										// Errors are swallowed. If the file could not be created,
										// the `exists()` check below skips launching the camera,
										// and the tap does nothing more.
										try {
											headImageFile.getParentFile().mkdirs();
											headImageFile.createNewFile();
										} catch (Exception e) {

										}
										if (headImageFile.exists()) {
											Intent intent = new Intent(
													MediaStore.ACTION_IMAGE_CAPTURE);
											// The camera writes the full image to this file URI,
											// and `onActivityResult` case 2 reads it back from
											// `headImageFile`.
											intent.putExtra(
													MediaStore.EXTRA_OUTPUT,
													Uri.fromFile(headImageFile));
											startActivityForResult(intent, 2);
										}
									}
								}).show();
				// Shown straight away, while the choice dialog is still open.
				BNMLog.showToast(CompletePersonalInfo.this, "改变头像", Toast.LENGTH_SHORT);
				break;
			case R.id.completepersonalinfo_nickname_relativelayout_rl:
				BNMLog.showToast(CompletePersonalInfo.this, "改变昵称", Toast.LENGTH_SHORT);

				Intent intent = new Intent(CompletePersonalInfo.this,
						EditUserInfoActivity.class);
				// The starting text comes from `GlobalInfo.user`, not from the screen, so a second
				// nickname edit before submitting starts from the stored value. Age does the same
				// below, while sex uses the displayed text.
				intent.putExtra("info", GlobalInfo.user.getNickName());
				// `what` tells EditUserInfoActivity which editor to show, and it is given the same
				// value as the request code.
				intent.putExtra("what", 4);
				startActivityForResult(intent, 4);
				break;
			case R.id.completepersonalinfo_xingbie_relativelayout_rl:
				BNMLog.showToast(CompletePersonalInfo.this, "改变性别", Toast.LENGTH_SHORT);
				Intent intent1 = new Intent(CompletePersonalInfo.this,
						EditUserInfoActivity.class);
				intent1.putExtra("info",
						CompletePersonalInfo.this.showSex_tv.getText()
								.toString().trim());
				intent1.putExtra("what", 6);
				startActivityForResult(intent1, 6);

				break;
			case R.id.completepersonalinfo_age_relativelayout_rl:
				BNMLog.showToast(CompletePersonalInfo.this, "改变年龄", Toast.LENGTH_SHORT);
				Intent intent2 = new Intent(CompletePersonalInfo.this,
						EditUserInfoActivity.class);
				intent2.putExtra("info", GlobalInfo.user.getAge() + "");
				intent2.putExtra("what", 5);
				startActivityForResult(intent2, 5);
				break;
			// The signature row only shows a toast and starts no editor.
			case R.id.completepersonalinfo_qianming_relativelayout_rl:
				BNMLog.showToast(CompletePersonalInfo.this, "改变签名", Toast.LENGTH_SHORT);
				break;
			}
		}

	}

	// 处理提交个人信息后服务器返回的结果
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The reply string is stored under "bnm" in the message's data bundle.
			String returnString = msg.getData().getString("bnm")
					.trim();// 从异步线程返回的数据,当成字符串处理

			BNMLog.i("xx", "xxxxxxxxxxxxxxxxxxxxxpicFullPath=" + returnString);

			// The first four characters carry the status, and the rest is a picture name. For
			// example, "trueabc|h1.jpg" gives response "true" and `picFullPath` "abc|h1.jpg".
			String response = returnString.substring(0, 4);// 返回的数据的前4个字符

			String picFullPath = returnString.substring(4);// 服务器传来的图片名

			// `arg1` equal to -1 marks a failed request, reported as a network error without
			// reading `response`.
			if (msg.arg1 == -1) {
				updateInfoDialog.dismiss();
				Utils.showAlertDialog(new AlertDialog.Builder(
						CompletePersonalInfo.this),
						CompletePersonalInfo.this, null, "网络连接出错", true, "确定",
						null);

			} else {
				// Only the exact prefix "true" counts as success. The local user is then updated
				// from the same on-screen values that were posted.
				if (response.equals("true")) {
					updateInfoDialog.dismiss();
					Toast.makeText(CompletePersonalInfo.this, "提交成功",
							Toast.LENGTH_SHORT).show();
					// 提交成功，修改本地个人信息
					GlobalInfo.user.setNickName(showNickname_tv.getText()
							.toString().trim());// 修改内存中的昵称
					GlobalInfo.user.setAge(Integer.parseInt(showAge_tv.getText()
							.toString().trim()));// 修改内存中的年龄
					if (showSex_tv.getText().toString().trim().equals("女")) {
						GlobalInfo.user.setSex("1");
					} else {
						GlobalInfo.user.setSex("2");
					}

					// A name of one character or fewer counts as no picture returned, so the head
					// image cache and `GlobalInfo.headDrawable` are left alone.
					if (picFullPath.length() > 1) {
						BNMLog.i("xx", "xxxxxxxxxxxxxxxxxxxxxpicFullPath="
								+ picFullPath);
						// 如果有返回图片名，就把图片名改为本地的头像地址，并且保存头像并复制到指定路径
						GlobalInfo.user.setHeadImageUrl(picFullPath);
						// 保存头像，文件名取自服务器返回的图片名，这样库里的地址才对应的了
						try {
							// The uploaded Base64 string is decoded back to bytes and saved under
							// the part of the name after the last '|'. In the example above, that
							// is "h1.jpg", so the local file name matches the server's record.
							byte[] bb = Base64.decode(headImageString);
							File headDir = new File(
									GlobalInfo.lazyUserHeadImageDir + "/");
							File newFile = new File(
									GlobalInfo.lazyUserHeadImageDir
											+ "/"
											+ picFullPath.substring(picFullPath
													.lastIndexOf("|") + 1));
							// A name that resolves outside the head-image directory raises an
							// IOException. The catch below handles it, so nothing is written.
							if (!isInsideDir(headDir, newFile)) {
								throw new IOException("invalid head image name: "
										+ picFullPath);
							}
							OutputStream out = new FileOutputStream(newFile);
							out.write(bb);
							out.flush();
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// The new drawable replaces the global one only here, after the server has
						// returned a picture name.
						if (newHeadDrawable != null) {
							GlobalInfo.headDrawable = newHeadDrawable;
						}

					}
				} else {
					// Any status other than "true" is treated as a failed submit, and the local
					// user data is left unchanged.
					updateInfoDialog.dismiss();

					Utils.showAlertDialog(new AlertDialog.Builder(
							CompletePersonalInfo.this),
							CompletePersonalInfo.this, null, "提交失败，请稍后重试",
							true, "确定", null);

				}
			}
		}
	};

	/**
	 * Both paths are canonicalized first, so ".." segments are resolved before the prefix test.
	 * The added separator matters: with dir "/x/heads", the file "/x/heads2/a.jpg" would match the
	 * bare prefix "/x/heads" but fails against "/x/heads/". A name like "../a.jpg" resolves to
	 * "/x/a.jpg" and is rejected.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics needs `onResume` and `onPause` reported in pairs for each screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
