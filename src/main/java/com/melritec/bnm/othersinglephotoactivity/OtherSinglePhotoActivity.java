/*
 * Shows one photo posted by another user, with its comments below, and lets the viewer like it or
 * post a comment. onCreate reads the NicePhoto from the intent and two drawables from GlobalInfo,
 * fills a header view built by initView, and places it above a comment ListView backed by
 * OtherSinglePhotoAdapter. Comments are fetched and posted through ServletRequestHelper, whose
 * replies arrive in Handlers on the UI thread. Likes and new comments are reported to the caller
 * through one shared resultIntent that is set as the result again after each change, so the
 * starting screen sees what changed when this one finishes.
 */
package com.melritec.bnm.othersinglephotoactivity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.melritec.bnm.vo.Comment;
import com.melritec.bnm.vo.NicePhoto;
import com.melritec.bnm.vo.dao.CommentDao;

import java.util.ArrayList;
import java.util.List;

public class OtherSinglePhotoActivity extends BaseActivity {

	ImageView back_img, otherHead_img, otherSex_img, otherNicephoto_img,
			otherDianzan_img;
	TextView otherName_tv, otherContentText_tv, otherYanzhiNum_tv,
			otherPinglunNum_tv;
	ListView commentList_lv;
	EditText editComment_et;
	Button publishComment_btn;
	View headView;
	/**
	 * Replaced by a new adapter when the fetched list arrives; the publish handler notifies
	 * whichever adapter is current at that time.
	 */
	OtherSinglePhotoAdapter ospa;
	ServletRequestHelper srh;
	int photoId;
	ProgressDialog publishCommentProgressDialog;

	/**
	 * Starts empty. The fetch handler swaps in the parsed list, and posted comments are inserted
	 * at index 0 of whichever list is current.
	 */
	List<Comment> commentsList = new ArrayList<Comment>();

	NicePhoto nicephoto;

	/**
	 * Created once and kept as the result, so later changes only update its extras and call
	 * setResult again.
	 */
	Intent resultIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_single_photo);

		PushAgent.getInstance(this).onAppStart();

		srh = new ServletRequestHelper();
		// getExtras() must be non-null and hold a NicePhoto under "nicephoto"; there is no
		// fallback.
		nicephoto = (NicePhoto) this.getIntent().getExtras()
				.getSerializable("nicephoto");

		Drawable otherHead = GlobalInfo.headDrawable;
		GlobalInfo.headDrawable = null;
		// The photo drawable is read but left in GlobalInfo.
		Drawable otherNicephoto = GlobalInfo.nicephotoDrawable;

		// These defaults mean nothing changed: photoid -1, changeLike false, changePinglun -1.
		// Setting the result now means leaving without any action still returns RESULT_OK with
		// these values.
		resultIntent = new Intent();
		resultIntent.putExtra("photoid", -1);// 用以点赞后返回，通知mainactivity
		resultIntent.putExtra("changeLike", false);// 用来判断是否点赞
		resultIntent.putExtra("changePinglun", -1);// 用来记录评论数后返回
		this.setResult(RESULT_OK, resultIntent);

		// initView must run first, since every view used below, including headView, is looked up
		// there.
		initView();

		// The header is added before setAdapter, which older ListView versions require.
		commentList_lv.addHeaderView(headView);
		// The empty list is shown at once, so a comment posted before the list arrives, or after it
		// failed, still has a list to go on top of.
		ospa = new OtherSinglePhotoAdapter(this,
				R.layout.othersinglephoto_layout_of_otheritems, commentsList);
		commentList_lv.setAdapter(ospa);

		// Both images come from GlobalInfo's static fields, not from the intent extras. The head is
		// the owner's, so it is taken out of GlobalInfo above and can't show as one's own later.
		otherHead_img.setImageDrawable(otherHead);
		otherNicephoto_img.setImageDrawable(otherNicephoto);
		// 进入时隐藏输入法
		this.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		otherName_tv.setText(nicephoto.getOwnerName());
		otherContentText_tv.setText(nicephoto.getContentText());
		otherYanzhiNum_tv.setText(nicephoto.getPhotoYanzhi() + "");
		otherPinglunNum_tv.setText(nicephoto.getCommentNum() + "");
		// Only a trimmed "1" picks the female icon; any other value shows the male one.
		if (nicephoto.getOwnerSex().trim().equals("1")) {
			otherSex_img.setImageResource(R.drawable.mainpage_sex_nv_img);
		} else {
			otherSex_img.setImageResource(R.drawable.mainpage_sex_nan_img);
		}

		// A photo already liked, looked up by its id in Utils, shows the liked icon and cannot be
		// clicked.
		if (Utils.isPhotoPraised(nicephoto.getNicePhotoId() + "")) {
			otherDianzan_img
					.setImageResource(R.drawable.mainpage_like_yidian_img);
			otherDianzan_img.setEnabled(false);
		} else {
			otherDianzan_img.setImageResource(R.drawable.mainpage_like_img);
			otherDianzan_img.setEnabled(true);
		}

		// Updates the view at once without waiting for the server: a yanzhi of 10 shows 11.
		// nicephoto itself is not changed, and the reply to postClickLike is not read. Disabling
		// the view stops a second like on this screen.
		otherDianzan_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				otherDianzan_img
						.setImageResource(R.drawable.mainpage_like_yidian_img);
				otherDianzan_img.setEnabled(false);
				otherYanzhiNum_tv.setText((nicephoto.getPhotoYanzhi() + 1)
						+ "");
				srh.postClickLike(nicephoto.getNicePhotoId() + "");

				// Each removeExtra/putExtra pair replaces a default, so the caller gets changeLike
				// true and the real photo id.
				resultIntent.removeExtra("changeLike");
				resultIntent.putExtra("changeLike", true);
				resultIntent.removeExtra("photoid");
				resultIntent.putExtra("photoid", nicephoto.getNicePhotoId());
				OtherSinglePhotoActivity.this.setResult(RESULT_OK, resultIntent);
			}
		});

		// The handler is created on the UI thread, so it may touch views. Only arg1 == 1 is
		// handled; with any other value, the empty list stays.
		Handler getCommentsListHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.arg1 == 1) {
					// The reply body is under the key "bnm"; CommentDao parses it into a list of
					// Comment.
					String returnString = msg.getData().getString("bnm").trim();
					BNMLog.i("photolist", "点赞返回值：" + returnString);
					CommentDao commentDao = new CommentDao();
					commentsList = commentDao.getCommentList(returnString);

					// A new adapter is needed because commentsList now refers to a different list
					// than the one the old adapter holds.
					ospa = new OtherSinglePhotoAdapter(
							OtherSinglePhotoActivity.this,
							R.layout.othersinglephoto_layout_of_otheritems,
							commentsList);
					commentList_lv.setAdapter(ospa);
				}
			}
		};
		// 请求后台获取评论数据，注意传过去的是照片的id
		srh.getPhotoCommentsList(nicephoto.getNicePhotoId() + "",
				getCommentsListHandler);

		publishComment_btn.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// The dialog is dismissed in every reply branch below: a reply of "1", any other
				// reply, or a failed request.
				publishCommentProgressDialog = Utils.showProgressDialog(
						OtherSinglePhotoActivity.this, "请稍等", "正在提交评论", false);
				// Read once when the button is pressed and kept for the handler, so the new row
				// shows the text that was sent even if the box changes while waiting.
				final String commentString = editComment_et.getText()
						.toString().trim();
				Handler publishCommentHandler = new Handler() {

					@Override
					public void handleMessage(Message msg) {
						if (msg.arg1 == 1) {

							// The server answers the literal "1" on success; any other body counts
							// as a failure.
							if (msg.getData().getString("bnm").trim()
									.equals("1")) {
								BNMLog.i("photolist", "评论成功：");
								publishCommentProgressDialog.dismiss();
								Toast.makeText(OtherSinglePhotoActivity.this,
										"评论成功", Toast.LENGTH_SHORT).show();
								// Example: a count of 5 becomes 6, shown in the header and
								// returned as changePinglun 6.
								nicephoto.setCommentNum(nicephoto
										.getCommentNum() + 1);
								otherPinglunNum_tv.setText(nicephoto
										.getCommentNum() + "");
								// 评论成功后，通过返回结果告知新的评论数
								resultIntent.removeExtra("photoid");
								resultIntent.putExtra("photoid",
										nicephoto.getNicePhotoId());
								resultIntent.removeExtra("changePinglun");
								resultIntent.putExtra("changePinglun",
										nicephoto.getCommentNum());
								OtherSinglePhotoActivity.this.setResult(
										RESULT_OK, resultIntent);
								
								// 将最新评论插入显示到界面上
								Comment c = new Comment();
								c.setCommentOwnerId(GlobalInfo.user.getUserId());
								c.setCommentText(commentString);
								c.setCommentOwnerName(GlobalInfo.user
										.getNickName());
								c.setCommentOwnerHeadUrl(GlobalInfo.user
										.getHeadImageUrl());
								commentsList.add(0, c);
								ospa.notifyDataSetChanged();
								// Position 0 is the header, so this scrolls back to the top, where
								// the new comment shows.
								commentList_lv.setSelection(0);
								editComment_et.setText("");
								// 收起输入法
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										editComment_et.getWindowToken(), 0);
							} else {
								BNMLog.i("photolist", "评论失败：");
								publishCommentProgressDialog.dismiss();
								Toast.makeText(OtherSinglePhotoActivity.this,
										"评论失败", Toast.LENGTH_SHORT).show();
							}
						} else {
							publishCommentProgressDialog.dismiss();
							Toast.makeText(OtherSinglePhotoActivity.this, "评论失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				};
				// The photo id and the current user's id are sent as strings along with the
				// trimmed comment text.
				srh.publishComment(nicephoto.getNicePhotoId() + "",
						GlobalInfo.user.getUserId() + "", commentString,
						publishCommentHandler);
			}
		});

		otherHead_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the photo owner's personal center, the same way the adapter does for
				// commenters.
				Utils.toCenter(nicephoto.getOwnerId() + "",
						OtherSinglePhotoActivity.this);
			}
		});

		back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller receives whatever resultIntent holds at this moment.
				finish();
			}
		});

	}

	// 设置一系列控件的id
	public void initView() {
		back_img = (ImageView) this
				.findViewById(R.id.othersinglephoto_backimage);
		commentList_lv = (ListView) this
				.findViewById(R.id.othersinglephoto_commentlist_lv);
		editComment_et = (EditText) this
				.findViewById(R.id.othersinglephoto_editcomment_et);
		publishComment_btn = (Button) this
				.findViewById(R.id.othersinglephoto_publishcomment_btn);

		// The header row is inflated with no parent so it can be handed to the ListView as a
		// header; the views below are found on it, not on the activity layout.
		headView = LayoutInflater.from(this).inflate(
				R.layout.othersinglephoto_layout_of_fitstitem, null);
		otherHead_img = (ImageView) headView
				.findViewById(R.id.item_head_image);
		otherSex_img = (ImageView) headView.findViewById(R.id.item_sex_img);
		otherNicephoto_img = (ImageView) headView
				.findViewById(R.id.item_nicephoto_img);
		otherDianzan_img = (ImageView) headView
				.findViewById(R.id.item_dianzan_img);
		otherName_tv = (TextView) headView.findViewById(R.id.item_name_tv);

		otherContentText_tv = (TextView) headView
				.findViewById(R.id.item_contenttext_tv);
		otherYanzhiNum_tv = (TextView) headView
				.findViewById(R.id.item_yanzhinum_tv);
		otherPinglunNum_tv = (TextView) headView
				.findViewById(R.id.item_pinglunnum_tv);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics agent can track this screen's sessions.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
