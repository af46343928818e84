/*
 * Binds each NicePhoto in the list to a row of the main page list. It inflates a row or reuses a
 * recycled one, keeps the row's child views in a ViewHolder stored as the row's tag, then fills
 * the texts, sets the sex and like icons, and starts the image loads through the shared
 * ImageLoader. Tapping the like icon records the photo id locally, posts the like to the server
 * and raises the photo's yanzhi count in place. Tapping the comment icon leaves the row's
 * drawables in GlobalInfo and opens OtherSinglePhotoActivity for a result with request code 4,
 * which needs the context to be a MainPageActivity.
 */
package com.melritec.bnm.mainpageactivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melritec.bnm.R;
import com.melritec.bnm.othersinglephotoactivity.OtherSinglePhotoActivity;
import com.melritec.bnm.util.AsyncImageLoader;
import com.melritec.bnm.util.BNMLog;
import com.melritec.bnm.util.GlobalInfo;
import com.melritec.bnm.util.ServletRequestHelper;
import com.melritec.bnm.util.Utils;
import com.melritec.bnm.vo.NicePhoto;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

class MainPageAdapter extends ArrayAdapter {

	/**
	 * One holder field shared by all rows, overwritten on each getView call, so it only ever
	 * points at the row bound last.
	 */
	ViewHolder vh;
	private String url = Utils.url + "LazyLoadImageServlet";
	/**
	 * The same list object handed to ArrayAdapter, so edits to a NicePhoto's fields show on the
	 * next notifyDataSetChanged without copying.
	 */
	List<NicePhoto> nicePhotoList = null;
	String lazyUserHeadImageDir = GlobalInfo.lazyUserHeadImageDir;
	String lazyNicePhotoDir = GlobalInfo.lazyNicePhotoDir;
	int layoutId;
	Context context;
	AsyncImageLoader ail;
	

	public MainPageAdapter(Context context, int resource, List<NicePhoto> objects) {
		super(context, resource, objects);
		this.nicePhotoList = objects;
		this.layoutId = resource;
		this.context = context;
		ail = new AsyncImageLoader();
		// imageMap is static, so the map is created by the first adapter built in the process and
		// shared by every later instance.
		if(imageMap == null){
			imageMap = new HashMap<String, SoftReference<Drawable>>();
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BNMLog.i("xx", "position " + position + "\t photolist size:" + nicePhotoList.size());
		// position must be inside nicePhotoList; get throws IndexOutOfBoundsException otherwise.
		final NicePhoto np = nicePhotoList.get(position);
		// A null convertView means the list has no recycled row to offer, so a new one is inflated
		// and its child views are looked up once.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(layoutId, null);
			vh = new ViewHolder();
			vh.comment_img = (ImageView) convertView.findViewById(R.id.item_ofmainpage_pinglun_img);
			vh.dianZan_img = (ImageView) convertView.findViewById(R.id.item_ofmainpage_like_img);
			vh.nicePhoto_img = (ImageView) convertView.findViewById(R.id.item_ofmainpage_mian_photo_img);
			vh.userHead_img = (ImageView) convertView.findViewById(R.id.item_ofmainpage_head_image);
			vh.userSex_img = (ImageView) convertView.findViewById(R.id.item_ofmainpage_user_sex_img);
			
			vh.contentText_tv = (TextView) convertView.findViewById(R.id.item_ofmainpage_content_text_tv);
			vh.userName_tv = (TextView) convertView.findViewById(R.id.item_ofmainpage_user_name_tv);
			vh.yanzhiLabel_tv = (TextView) convertView.findViewById(R.id.item_ofmainpage_yanzhi_text_tv);
			vh.yanzhiNum_tv = (TextView) convertView.findViewById(R.id.item_ofmainpage_yanzhi_value_tv);
			vh.pinglunLabel_tv = (TextView) convertView.findViewById(R.id.item_ofmainpage_pinglun_x_text_tv);
			vh.pinglunNum_tv = (TextView) convertView.findViewById(R.id.item_ofmainpage_pinglun_x_value_tv);	
			
			// Storing the holder as the tag lets a recycled row skip the findViewById calls in the
			// else branch.
			convertView.setTag(vh);
			BNMLog.i("xx", "convertView 起作用了 应该只显示一次");
		}
		else {
			vh = (ViewHolder) convertView.getTag();
		}
		//以上获得了view和viewHolder
		final ViewHolder rowVh = vh;// 点击事件用本行的控件，vh会被后面绑定的行改写
		

		// Both branches set the icon and the enabled state because a recycled row keeps whatever
		// the previous photo left there; a row reused from a praised photo would otherwise stay
		// disabled.
		if (Utils.isPhotoPraised(np.getNicePhotoId() + "")) {
			vh.dianZan_img.setImageResource(R.drawable.mainpage_like_yidian_img);
			BNMLog.i("xx", "我已经被点赞了，我的Id是：" + np.getNicePhotoId());
			vh.dianZan_img.setEnabled(false);
		}
		else {
			vh.dianZan_img.setImageResource(R.drawable.mainpage_like_img);
			BNMLog.i("xx", "我没有被点赞，我的Id是：" + np.getNicePhotoId());
			vh.dianZan_img.setEnabled(true);
		}		
		
		//添加点击用户的头像跳转到用户的个人信息。
		vh.userHead_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Utils.toCenter(np.getOwnerId()+"", context);
			}
		});
		
		// The trimmed owner sex "1" selects the nv drawable and any other value the nan drawable;
		// getOwnerSex must not return null.
		if (np.getOwnerSex().trim().equals("1")) {
			vh.userSex_img.setImageResource(R.drawable.mainpage_sex_nv_img);
		}
		else{
			vh.userSex_img.setImageResource(R.drawable.mainpage_sex_nan_img);
		}
		
		
		//给赞的View加入ClickListener
		vh.dianZan_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The like handler works on rowVh and np captured at bind time, e.g. a yanzhi of 7
				// becomes 8 both in the NicePhoto and in this row's text.
				rowVh.dianZan_img.setImageResource(R.drawable.mainpage_like_yidian_img);
				Utils.addPhoto2PraisedList(np.getNicePhotoId()+"");
				ServletRequestHelper srh = new ServletRequestHelper();
				srh.postClickLike(np.getNicePhotoId()+"");
				int yanzhi = np.getPhotoYanzhi() + 1;
				np.setPhotoYanzhi(yanzhi);
				
				rowVh.yanzhiNum_tv.setText(np.getPhotoYanzhi()+"");
				
				// notifyDataSetChanged makes the list rebind its visible rows, which runs the
				// praised check above again for this photo.
				notifyDataSetChanged();
			}
		});
		
		//给评论的View加入ClickListener
		vh.comment_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				BNMLog.i("xx", "跳转到评论页面");
				View v = vh.comment_img.getRootView();
				if (v != null) {
					BNMLog.i("xx", "view is not null");
					ImageView nicePhoto_img = rowVh.nicePhoto_img;
					if (nicePhoto_img != null) {
						BNMLog.i("xx", "nicephoto imageview is not null");
						// The nice photo and head drawables travel through GlobalInfo statics
						// rather than the intent, and both are set before the activity is started.
						GlobalInfo.nicephotoDrawable = nicePhoto_img.getDrawable();
					}
					
				}
				else {
					BNMLog.i("xx", "can not find");
				}
				
				Intent intent = new Intent(context, OtherSinglePhotoActivity.class);
				Bundle info = new Bundle();
				// NicePhoto goes into the bundle through putSerializable, so it must implement
				// Serializable.
				info.putSerializable("nicephoto", np);
				GlobalInfo.headDrawable = rowVh.userHead_img.getDrawable();

				// Request code 4 identifies this result in MainPageActivity's onActivityResult;
				// any other context type makes the cast throw ClassCastException.
				intent.putExtras(info);
				((MainPageActivity)context).startActivityForResult(intent, 4);
			}
		});

		vh.userName_tv.setText(np.getOwnerName());
		vh.contentText_tv.setText(np.getContentText());
		vh.yanzhiNum_tv.setText(np.getPhotoYanzhi()+"");
		vh.pinglunNum_tv.setText(np.getCommentNum()+"");

		// The before_load placeholder is set first so a recycled row does not keep the previous
		// photo while the new one loads.
		vh.nicePhoto_img.setImageResource(R.drawable.before_load);
		String lazyOwnerHeadImageUrl = np.getOwnerHeadImageUrl();
		String lazyNicePhotoUrl = np.getPhotoUrl();
		BNMLog.i("xx", "lazyOwnerHeadImageUrl:  " + lazyOwnerHeadImageUrl);
		// The head image and the main photo use different display options from GlobalInfo;
		// displayImage ties each load to its ImageView.
		ImageLoader.getInstance().displayImage(lazyOwnerHeadImageUrl, vh.userHead_img, GlobalInfo.options_head);
		ImageLoader.getInstance().displayImage(lazyNicePhotoUrl, vh.nicePhoto_img, GlobalInfo.options_yanzhao);
	
		return convertView;
	}

	
	
	/**
	 * Soft references let the garbage collector reclaim the cached drawables under memory
	 * pressure; the map is keyed by string and shared across all instances.
	 */
	private static HashMap<String, SoftReference<Drawable>> imageMap;

}
