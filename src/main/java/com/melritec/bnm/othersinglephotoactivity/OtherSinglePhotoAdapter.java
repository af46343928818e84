/*
 * Builds each comment row under the photo header: commenter name, comment text and head image,
 * where tapping the head opens that commenter's personal center. Rows are recycled, with a
 * ViewHolder kept in each row's tag, and head images come from AsyncImageLoader, either at once or
 * later through its callback.
 */
package com.melritec.bnm.othersinglephotoactivity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melritec.bnm.R;
import com.melritec.bnm.util.AsyncImageLoader;
import com.melritec.bnm.util.BNMLog;
import com.melritec.bnm.util.Utils;
import com.melritec.bnm.vo.Comment;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public class OtherSinglePhotoAdapter extends ArrayAdapter {

	int layoutId;
	Context context;
	List<Comment> commentList;
	private static HashMap<String, SoftReference<Drawable>> imageMap;
	private String url = Utils.url + "LazyLoadImageServlet";
	AsyncImageLoader ail;
	ViewHolder vh;

	public OtherSinglePhotoAdapter(Context context, int layoutId,
			List<Comment> commentList) {
		// The list is held by reference, so when the activity adds to it and calls
		// notifyDataSetChanged, the new row appears.
		super(context, layoutId, commentList);
		this.commentList = commentList;
		this.layoutId = layoutId;
		this.context = context;
		ail = new AsyncImageLoader();
		// imageMap is static, so the first adapter creates it and later adapters share it.
		if (imageMap == null) {
			imageMap = new HashMap<String, SoftReference<Drawable>>();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 先获取当前position的评论
		final Comment  comment = commentList.get(position);

		// A row is inflated only when no recycled one is given; its child views are found once and
		// stored in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(layoutId,
					null);
			// ------↓优化↓--------
			// 优化listview，提高效率
			vh = new ViewHolder();
			vh.commenterHead_img = (ImageView) convertView
					.findViewById(R.id.othersinglehoto_commentlist_commenterhead_img);
			vh.commenterName_tv = (TextView) convertView
					.findViewById(R.id.othersinglephoto_commentlist_commentername_tv);
			vh.comment_tv = (TextView) convertView
					.findViewById(R.id.othersinglephoto_commentlist_comment_tv);
			convertView.setTag(vh);
			BNMLog.i("xx", "convertView 起作用了 应该只显示一次");
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// ------↑优化↑-----------

		vh.comment_tv.setText(comment.getCommentText());
		vh.commenterName_tv.setText(comment.getCommentOwnerName());
		// 当点击评论人的头像时，跳转到个人中心
		vh.commenterHead_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.toCenter(comment.getCommentOwnerId() + "",
						OtherSinglePhotoAdapter.this.context);
			}
		});

		String headUrl = comment.getCommentOwnerHeadUrl();
		BNMLog.i("xx", "评论列表中的用户头像： " + headUrl);
		// A non-null return is set on the row at once; otherwise the callback sets the image on
		// the view it was given once loading ends.
		Drawable d = ail.loadDrawable(headUrl, true, vh.commenterHead_img,
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageSet(Drawable drawable, ImageView imageView) {
						imageView.setImageDrawable(drawable);
					}
				});

		if (d != null) {
			vh.commenterHead_img.setImageDrawable(d);
		}
		return convertView;
	}

	// view holder，为优化listview性能所用
	class ViewHolder {
		ImageView commenterHead_img;
		TextView commenterName_tv;
		TextView comment_tv;
	}

}
