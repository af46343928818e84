/*
 * Lets the user pick a photo from the gallery or take one with the camera, previews it, then
 * uploads it with a caption. The choice dialog starts activities with request code 1 (gallery) or
 * 2 (camera), and onActivityResult decodes the image, writes a copy to GlobalInfo.tempPicDir and
 * switches the views to preview mode. publishPhotoFile is the shared state: the camera writes into
 * it, onSaveInstanceState keeps its path across recreation, and the publish click reads it. The
 * upload reply comes back through handler, which dismisses the progress dialog and reports the
 * outcome.
 */
package com.melritec.bnm.publishphotoactivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.melritec.bnm.R;
import com.melritec.bnm.baseactivity.BaseActivity;
import com.melritec.bnm.util.BNMLog;
import com.melritec.bnm.util.CompressPicUtils;
import com.melritec.bnm.util.GlobalInfo;
import com.melritec.bnm.util.ImageUtil;
import com.melritec.bnm.util.NetworkChecker;
import com.melritec.bnm.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PublishPhotoActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView publishPhoto_iv;
	private EditText publishAddText_et;
	private ImageView choosePhoto_iv;
	private ImageView loadPhoto_iv;
	private ImageView deletePhoto_iv;
	private ImageView back_iv;
	/**
	 * The file that will be uploaded. It is null until a photo is chosen and is later replaced by
	 * the temp copy when saving succeeds.
	 */
	private File publishPhotoFile;
	private String url = Utils.url + "SaveImageServlet2";
	private ProgressDialog uploadImgDialog;

	/**
	 * arg1 == -1 means the request failed; any other value carries the server text under "bnm".
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == -1) {
				uploadImgDialog.dismiss();
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						PublishPhotoActivity.this);
				Utils.showAlertDialog(dialog, PublishPhotoActivity.this, null,
						"网络连接出错", false, "确定", null);

			} else {
				String returnstring = msg.getData().getString("bnm").trim();
				BNMLog.i("xx", "returnstring " + returnstring);
				// "yes" closes the screen, "no" keeps it open so the user can retry, and any other
				// text shows an alert.
				if (returnstring.equals("yes")) {
					PublishPhotoActivity.this.uploadImgDialog.dismiss();
					Toast.makeText(PublishPhotoActivity.this, "发表成功",
							Toast.LENGTH_SHORT).show();
					PublishPhotoActivity.this.finish();
				} else if (returnstring.equals("no")) {
					PublishPhotoActivity.this.uploadImgDialog.dismiss();
					Toast.makeText(PublishPhotoActivity.this, "发表失败",
							Toast.LENGTH_SHORT).show();
				} else {
					PublishPhotoActivity.this.uploadImgDialog.dismiss();
					Utils.showAlertDialog(null, PublishPhotoActivity.this, null,
									"上传出错\n请稍后再试", true, "确定", null);

				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_photo);
		initView();
		// 拍照时本页可能被系统回收，恢复相机要写入的文件
		if (savedInstanceState != null && savedInstanceState.getString("photofile") != null)
			publishPhotoFile = new File(savedInstanceState.getString("photofile"));
		// 友盟推送相关 start
		PushAgent.getInstance(this).onAppStart();
		// 友盟推送相关 end

		publishPhoto_iv.setOnClickListener(this);
		choosePhoto_iv.setOnClickListener(this);
		deletePhoto_iv.setOnClickListener(this);
		back_iv.setOnClickListener(this);

	}

	/**
	 * Keeping the path lets a camera result with request code 2 still find the file the camera
	 * wrote after the activity was recreated.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (publishPhotoFile != null)
			outState.putString("photofile", publishPhotoFile.getAbsolutePath());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void initView() {
		publishPhoto_iv = (ImageView) findViewById(R.id.publishphoto_publish_image);
		publishAddText_et = (EditText) findViewById(R.id.activity_publishphoto_addtext);
		choosePhoto_iv = (ImageView) findViewById(R.id.publishactivity_choosephoto_img);
		loadPhoto_iv = (ImageView) findViewById(R.id.publishactivity_loadphoto_img);
		deletePhoto_iv = (ImageView) findViewById(R.id.publishactivity_deletephoto_img);
		back_iv = (ImageView) findViewById(R.id.publicphoto_back_img);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {

		case R.id.publicphoto_back_img:
			finish();
			break;
		case R.id.publishphoto_publish_image:
			MobclickAgent.onEvent(PublishPhotoActivity.this, "publishphoto");
			// When the network check fails, the click only records the analytics event.
			if (NetworkChecker.isAvailable()) {
				// Without a chosen photo, nothing is sent and no dialog appears.
				if (publishPhotoFile == null)
					return;

				String addText = publishAddText_et.getText().toString().trim();
				String fName = publishPhotoFile.getAbsolutePath();
				// The suffix keeps its dot, so "/sd/tmp/bnm123.jpg" gives ".jpg" for the "houzhui"
				// parameter.
				int start = fName.lastIndexOf(".");
				String houzhui = fName.substring(start);
				
				BNMLog.i("xx","图片格式： " + fName);
				BNMLog.i("xx","f is a file?  " + publishPhotoFile.isFile() + "  "+ publishPhotoFile.getAbsolutePath());
				
				SharedPreferences shared = getSharedPreferences("data", Context.MODE_PRIVATE);
				// The id comes from the "data" preferences, defaults to -1 when absent, and is
				// sent as text.
				int user_id = shared.getInt("userid", -1);
				// The whole image is converted to a string and sent as an ordinary form parameter
				// next to the caption.
				String imgString = ImageUtil.imageToString(publishPhotoFile);
				
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("addText", addText));
				params.add(new BasicNameValuePair("imgString", imgString));
				
				params.add(new BasicNameValuePair("houzhui", houzhui));
				params.add(new BasicNameValuePair("user_id", user_id + ""));
				// Kept in a field so that every branch of handler can dismiss it when the reply
				// arrives.
				uploadImgDialog = Utils.showProgressDialog(this, null, "上传颜照中...", false);
				
				Utils.sendHttpRequest(url, params, handler);
			} 
			break;
		case R.id.publishactivity_choosephoto_img:
			// The negative button opens the gallery (request 1) and the positive button opens the
			// camera (request 2); these codes must match onActivityResult.
			new AlertDialog.Builder(PublishPhotoActivity.this).setTitle("挑一张自己的美照吧")
					.setNegativeButton("相册", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent i = new Intent();
							i.setType("image/*");
							i.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(i, 1);
						}
					}).setPositiveButton("拍照", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							// The file name is made unique by the current time in milliseconds,
							// for example "bnm<millis>.jpg" under DCIM/camera.
							publishPhotoFile = new File(
									Environment.getExternalStorageDirectory()
											+ "/DCIM/camera", "bnm"
											+ System.currentTimeMillis() + ".jpg");
							// Creation errors are swallowed; the exists() check below then decides
							// whether the camera is launched at all.
							try {
								publishPhotoFile.getParentFile().mkdirs();
								publishPhotoFile.createNewFile();
							} catch (Exception e) {
							}
							if (publishPhotoFile.exists()) {
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// EXTRA_OUTPUT makes the camera write the full image into
								// publishPhotoFile, so result code 2 reads that file rather than
								// the returned intent.
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(publishPhotoFile));
								startActivityForResult(intent, 2);
							}
						}
					}).show();
			break;
		case R.id.publishactivity_deletephoto_img:
			// Only the views return to picker mode; publishPhotoFile keeps its value.
			publishPhoto_iv.setClickable(false);
			loadPhoto_iv.setVisibility(View.GONE);
			deletePhoto_iv.setVisibility(View.GONE);
			choosePhoto_iv.setVisibility(View.VISIBLE);
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("resultCode = " + resultCode);

		// Cancelled or failed results leave the screen and the field as they were.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				// The gallery Uri is resolved to a file path, decoded, and copied to the temp dir;
				// if that save fails, the original file is uploaded.
				String photopathString = CompressPicUtils.pickedPath(this, data.getData());
				Bitmap bitmap = BitmapFactory.decodeFile(photopathString);
				publishPhotoFile = new File(photopathString);
				BNMLog.i("xx", "从相册中选取" + publishPhotoFile.getAbsolutePath());

				String tempPath = GlobalInfo.tempPicDir + "/bnm"
						+ System.currentTimeMillis() + ".jpg";
				if (CompressPicUtils.saveBitmap(tempPath, bitmap, false)) {
					photopathString = tempPath;
					publishPhotoFile = new File(photopathString);
				}
				loadPhoto_iv.setImageBitmap(bitmap);
				choosePhoto_iv.setVisibility(View.GONE);
				loadPhoto_iv.setVisibility(View.VISIBLE);
				deletePhoto_iv.setVisibility(View.VISIBLE);
				publishPhoto_iv.setClickable(true);
			}
			// The camera file is decoded, passed through cut2RECT and saved to the temp dir; the
			// preview shows the processed bitmap.
			if (requestCode == 2) {
				Bitmap bitmap = BitmapFactory.decodeFile(publishPhotoFile
						.getAbsolutePath());
				BNMLog.i("xx", "调用摄像头 " + publishPhotoFile.getAbsolutePath());
				String tempPath = GlobalInfo.tempPicDir + "/bnm"
						+ System.currentTimeMillis() + ".jpg";
				bitmap = CompressPicUtils.cut2RECT(bitmap);

				if (CompressPicUtils.saveBitmap(tempPath, bitmap, true)) {
					publishPhotoFile = new File(tempPath);
				}

				loadPhoto_iv.setImageBitmap(bitmap);
				choosePhoto_iv.setVisibility(View.GONE);
				loadPhoto_iv.setVisibility(View.VISIBLE);
				deletePhoto_iv.setVisibility(View.VISIBLE);
				publishPhoto_iv.setClickable(true);
			}
		}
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
