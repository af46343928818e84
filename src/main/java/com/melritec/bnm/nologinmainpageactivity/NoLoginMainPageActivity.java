/*
 * The first screen for visitors. onCreate sends one request to ShowPhotosServlet, using the
 * current time as lastUpdateTime and index 0, and handler fills the list when the reply arrives.
 * Tapping the top bar opens HomeActivity and closes this screen. MobclickAgent is told of each
 * resume and pause.
 */
package com.melritec.bnm.nologinmainpageactivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.melritec.bnm.R;
import com.melritec.bnm.baseactivity.BaseActivity;
import com.melritec.bnm.home.HomeActivity;
import com.melritec.bnm.util.GlobalInfo;
import com.melritec.bnm.util.Utils;
import com.melritec.bnm.vo.NicePhoto;
import com.melritec.bnm.vo.dao.NicePhotoDao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 未登录时看的首页：只显示最新的男神女神颜照，点击顶部去登录
 */
public class NoLoginMainPageActivity extends BaseActivity {

	/**
	 * Built when the instance is created, from whatever Utils.url holds at that moment.
	 */
	private String url = Utils.url + "ShowPhotosServlet";
	private LinearLayout top_layout;
	private ListView photos_lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nologin_main_page);
		PushAgent.getInstance(this).onAppStart();

		top_layout = (LinearLayout) findViewById(R.id.nologinmain_top_layout);
		photos_lv = (ListView) findViewById(R.id.nologin_main_page_listview);

		top_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(NoLoginMainPageActivity.this, HomeActivity.class));
				// Finishing here means pressing back in HomeActivity does not return to this
				// screen.
				NoLoginMainPageActivity.this.finish();
			}
		});

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sexString", "3"));// 男神女神
		// Formatted as yyyy-MM-dd HH:mm:ss in the device's default time zone.
		params.add(new BasicNameValuePair("lastUpdateTime",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis())));
		params.add(new BasicNameValuePair("lastQueryIndex", "0"));
		// handler is a field initialised before onCreate runs, so it already exists here; the
		// reply arrives on it later.
		Utils.sendHttpRequest(url, params, handler);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// arg1 of -1 marks a failed request; the list then stays empty, and nothing sends the
			// request again.
			if (msg.arg1 == -1) {
				Utils.showAlertDialog(null, NoLoginMainPageActivity.this, null,
						"网络连接出现错误", true, "确定", null);
				return;
			}
			// The reply text is stored in the message data under the key bnm and parsed by
			// NicePhotoDao.
			List<NicePhoto> nicePhotoList = new NicePhotoDao().getNicePhotoList(msg.getData().getString("bnm"));
			// Each reply sets a new adapter over the parsed list. Each row shows owner name and
			// text, and loads the photo through ImageLoader with the shared placeholder options.
			photos_lv.setAdapter(new ArrayAdapter<NicePhoto>(NoLoginMainPageActivity.this,
					R.layout.mainpageactivity_layout_of_otheritems, nicePhotoList) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// Inflating only when convertView is null lets the ListView reuse rows while
					// scrolling.
					if (convertView == null) {
						convertView = LayoutInflater.from(getContext()).inflate(
								R.layout.mainpageactivity_layout_of_otheritems, null);
					}
					NicePhoto np = getItem(position);
					((TextView) convertView.findViewById(R.id.item_ofmainpage_user_name_tv)).setText(np.getOwnerName());
					((TextView) convertView.findViewById(R.id.item_ofmainpage_content_text_tv)).setText(np.getContentText());
					ImageLoader.getInstance().displayImage(np.getPhotoUrl(),
							(ImageView) convertView.findViewById(R.id.item_ofmainpage_mian_photo_img),
							GlobalInfo.options_yanzhao);
					return convertView;
				}
			});
		}
	};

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
