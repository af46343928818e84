/*
 * Shows one of the user's own photos as the list header, with its comments below and a box for
 * adding one. Photo id, comment count, texts and image bytes arrive as Intent extras. The comments
 * load through ServletRequestHelper into commentsList, which the adapter displays. A result Intent
 * with the photo id and changePinglun is set at once and updated after each posted comment, so the
 * starting screen learns the new count whenever this one finishes.
 */
package com.melritec.bnm.selfsinglephotoactivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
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
import com.melritec.bnm.othersinglephotoactivity.OtherSinglePhotoAdapter;
import com.melritec.bnm.util.GlobalInfo;
import com.melritec.bnm.util.ImageUtil;
import com.melritec.bnm.util.ServletRequestHelper;
import com.melritec.bnm.vo.Comment;
import com.melritec.bnm.vo.dao.CommentDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看自己相册里的一张照片和它的评论，可以评论。新的评论数通过返回结果告知相册页面
 */
public class SelfSinglePhotoActivity extends BaseActivity {

	ImageView back_img, nicephoto_img;
	TextView publishTime_tv, context_tv, yanzhi_tv, pinglunNum_tv;
	ListView commentList_lv;
	EditText editComment_et;
	Button publishComment_btn;
	View headView;
	OtherSinglePhotoAdapter ospa;
	ServletRequestHelper srh = new ServletRequestHelper();
	List<Comment> commentsList = new ArrayList<Comment>();
	String photoId;
	int commentNum;
	Intent resultIntent = new Intent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_single_photo);
		PushAgent.getInstance(this).onAppStart();
		initView();

		Bundle bundle = getIntent().getExtras();
		photoId = bundle.getString("photoid");
		// commentnum arrives as a string; parseInt throws NumberFormatException if it is absent or
		// not a number.
		commentNum = Integer.parseInt(bundle.getString("commentnum"));
		publishTime_tv.setText(bundle.getString("publishtime"));
		context_tv.setText(bundle.getString("context"));
		yanzhi_tv.setText(bundle.getString("yanzhi"));
		pinglunNum_tv.setText(commentNum + "");
		nicephoto_img.setImageDrawable(ImageUtil.byte2Drawable(bundle.getByteArray("nicephoto")));

		// 没有评论时返回-1
		resultIntent.putExtra("photoid", photoId);
		resultIntent.putExtra("changePinglun", -1);
		// Setting the result now means that leaving without commenting still returns RESULT_OK
		// with the -1 marker.
		setResult(RESULT_OK, resultIntent);

		// The header is added before setAdapter, so position 0 is the photo and the comments
		// follow it.
		commentList_lv.addHeaderView(headView);
		ospa = new OtherSinglePhotoAdapter(this, R.layout.othersinglephoto_layout_of_otheritems, commentsList);
		commentList_lv.setAdapter(ospa);
		srh.getPhotoCommentsList(photoId, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// arg1 of 1 marks success; on any other value the list simply stays without
				// comments and no message is shown.
				if (msg.arg1 == 1) {
					// Appending to the same list the adapter holds is why notifyDataSetChanged
					// alone refreshes the rows.
					commentsList.addAll(new CommentDao().getCommentList(msg.getData().getString("bnm")));
					ospa.notifyDataSetChanged();
				}
			}
		});

		publishComment_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty comment is not refused here; it is sent, and only the server's reply
				// decides whether it counts.
				final String commentString = editComment_et.getText().toString().trim();
				srh.publishComment(photoId, GlobalInfo.user.getUserId() + "", commentString, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Success needs both a successful request and a reply body of exactly 1
						// after trimming; anything else shows the failure toast.
						if (msg.arg1 == 1 && msg.getData().getString("bnm").trim().equals("1")) {
							Toast.makeText(SelfSinglePhotoActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
							commentNum++;
							pinglunNum_tv.setText(commentNum + "");
							// changePinglun now holds the new total: 3 comments before plus this
							// one gives 4.
							resultIntent.putExtra("changePinglun", commentNum);
							setResult(RESULT_OK, resultIntent);
							// The new comment is built locally from GlobalInfo.user instead of
							// being reloaded. It is inserted at index 0 so it appears right under
							// the photo.
							Comment c = new Comment();
							c.setCommentText(commentString);
							c.setCommentOwnerId(GlobalInfo.user.getUserId());
							c.setCommentOwnerName(GlobalInfo.user.getNickName());
							c.setCommentOwnerHeadUrl(GlobalInfo.user.getHeadImageUrl());
							commentsList.add(0, c);
							ospa.notifyDataSetChanged();
							// The box is cleared only on success, so after a failure the text
							// stays for another try.
							editComment_et.setText("");
						} else {
							Toast.makeText(SelfSinglePhotoActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});

		back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void initView() {
		back_img = (ImageView) findViewById(R.id.selfsinglephoto_back_img);
		commentList_lv = (ListView) findViewById(R.id.selfsinglephoto_commentlistview_lv);
		editComment_et = (EditText) findViewById(R.id.selfsinglephoto_editcomment_et);
		publishComment_btn = (Button) findViewById(R.id.selfsinglephoto_publishcomment_btn);
		// 列表头是照片信息，不在activity的布局里，要在headView上找控件
		headView = LayoutInflater.from(this).inflate(R.layout.selfsinglephoto_layout_of_firstitem, null);
		publishTime_tv = (TextView) headView.findViewById(R.id.selfsinglephoto_listview_first_item_publishtime_tv);
		context_tv = (TextView) headView.findViewById(R.id.selfsinglephoto_listview_first_item_context_tv);
		nicephoto_img = (ImageView) headView.findViewById(R.id.selfsinglephoto_listview_first_item_nicephoto_img);
		yanzhi_tv = (TextView) headView.findViewById(R.id.selfsinglephoto_item_yanzhi_value);
		pinglunNum_tv = (TextView) headView.findViewById(R.id.selfsinglephoto_item_pinglun_value);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
