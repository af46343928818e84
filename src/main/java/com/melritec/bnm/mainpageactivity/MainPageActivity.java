/*
 * Shows a scrolling feed of photos fetched from a server, with a sex filter, pull-down refresh and
 * load-more. All requests post the shared mainParams list to the same servlet URL. Each path swaps
 * the immutable pairs it needs before sending, and the reply arrives on a Handler that parses it
 * with NicePhotoDao. A first load or a filter change replaces the list; pull-down prepends new
 * photos and load-more appends them, both skipping ids already shown. Results returned with
 * request code 4 patch like and comment counts in place.
 */
package com.melritec.bnm.mainpageactivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.melritec.bnm.R;
import com.melritec.bnm.baseactivity.BaseActivity;
import com.melritec.bnm.publishphotoactivity.PublishPhotoActivity;
import com.melritec.bnm.selfcenter.SelfCenterActivity;
import com.melritec.bnm.util.BNMLog;
import com.melritec.bnm.util.GlobalInfo;
import com.melritec.bnm.util.ServletRequestHelper;
import com.melritec.bnm.util.Utils;
import com.melritec.bnm.vo.NicePhoto;
import com.melritec.bnm.vo.dao.NicePhotoDao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MainPageActivity extends BaseActivity implements OnRefreshListener {

	/**
	 * Calls onDownPullRefresh and onLoadingMore through the listener registered in onCreate; those
	 * methods' handlers hide its header and footer again.
	 */
	private RefreshListView photosListView;
	private ImageView toSelfCenter_img;
	private ImageView toPublishPhoto_img;
	private LinearLayout titleLayout;
	private PopupWindow popWindow;
	private LinearLayout item1;
	private LinearLayout item2;
	private LinearLayout item3;
	private View popView;
	private TextView chooseSex_text;
	private ImageView titleSexImage_img;
	/**
	 * Shown with a message when a full load returns no photos, and hidden again when a full load
	 * or pull-down brings some.
	 */
	private TextView noPic_text;

	/**
	 * The chosen filter, paging offset and timestamps belong to this feed, so each new feed starts
	 * at its own first page. 1 is the default filter, which matches the "只看女神" item.
	 */
	private int chooseSexId = 1;
	private int lastQueryIndex = 0;// 从哪开始查询
	/**
	 * Both timestamps are taken once, when this feed is created, in "yyyy-MM-dd HH:mm:ss"
	 * form. Only the pull-down handler ever refreshes lastUpdateTimeString.
	 */
	private String lastUpdateTimeString = getLastUpdateTime();// 时间降序
	private String lastLoadTimeString = getLastUpdateTime();// 时间降序
	/**
	 * Static, so the double-back state is shared by every instance; a Timer thread clears it 2000
	 * ms after the first back press.
	 */
	private static Boolean isExit = false;// 判断退出
	/**
	 * Created in loadPhotos and dismissed by the shared handler on both success and failure.
	 */
	private ProgressDialog changeSexDialog;// 刷性别的进度条

	private String url = Utils.url + "ShowPhotosServlet";// url
	/**
	 * Every request posts this one list. Each path removes the old pair object before adding its
	 * replacement, so each key appears at most once.
	 */
	private List<NameValuePair> mainParams = new ArrayList<NameValuePair>();// POST请求参数
	private BasicNameValuePair mainParamIndex;// 从哪个存储单元开始读取
	/**
	 * Built in the initializer after chooseSexId already holds 1, since field initializers run in
	 * declaration order.
	 */
	private BasicNameValuePair mainParamSex = new BasicNameValuePair(
			"sexString", chooseSexId + "");// 性别
	private BasicNameValuePair mainParamTime;// 上次更新时间

	private MainPageAdapter mainPageAdapter;// 适配器
	/**
	 * Model behind the list view: a full load replaces this object, while pull-down and load-more
	 * grow it in place.
	 */
	private List<NicePhoto> nicePhotoList = new ArrayList<NicePhoto>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_page);

		mainParamIndex = new BasicNameValuePair("lastQueryIndex",
				lastQueryIndex + "");// 初始为0
		mainParamTime = new BasicNameValuePair("lastUpdateTime",
				lastUpdateTimeString);

		initView();
		// The list starts empty, so a pull-down or load-more after a failed first load adds to it.
		showPhotos(nicePhotoList);
		// Stored on creation, so log off in the self center closes this feed however it was opened.
		GlobalInfo.activity = this;

		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();

		initPopupWindow();

		photosListView.setOnRefreshListener(this);

		BNMLog.i("xx", "mainactivity: ok?");

		ServletRequestHelper srh = new ServletRequestHelper();

		// GlobalInfo.user must already be set when this activity starts, because its user id is
		// read here without a check.
		srh.getPraisedPhotosList(GlobalInfo.user.getUserId());

		// The index and time pairs go in first and loadPhotos appends the sex pair. The first
		// request therefore carries index 0, the creation time and filter 1.
		mainParams.add(mainParamIndex);
		mainParams.add(mainParamTime);
		loadPhotos();

		// 听刷新性别标题的监听器
		titleLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Tapping the title toggles the filter popup below it.
				if (popWindow.isShowing()) {
					popWindow.dismiss();
				} else {
					popWindow.showAsDropDown(v);
				}

			}
		});

		// 跳转个人中心界面
		toSelfCenter_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(MainPageActivity.this,
						SelfCenterActivity.class);
				startActivity(i);
			}

		});

		// 跳转发布照片界面
		toPublishPhoto_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(MainPageActivity.this,
						PublishPhotoActivity.class);
				startActivity(i);
			}

		});

	}

	/**
	 * Looks up the views used by the listeners and handlers. It must run before showPhotos and the
	 * popup listeners touch photosListView and the title views.
	 */
	public void initView() {

		photosListView = (RefreshListView) findViewById(R.id.main_page_listview);

		toSelfCenter_img = (ImageView) findViewById(R.id.mainpage_toselfcenter_img);
		toPublishPhoto_img = (ImageView) findViewById(R.id.mainpage_topublishphoto_img);
		chooseSex_text = (TextView) findViewById(R.id.mainpage_choosesex_text);
		noPic_text = (TextView) findViewById(R.id.nopic_text);
		titleLayout = (LinearLayout) findViewById(R.id.mainpage_changesex_layout);
		titleSexImage_img = (ImageView) findViewById(R.id.mainpage_sex_title_img);

		LayoutInflater mainPageInflater = getLayoutInflater();
		View itemLayout = mainPageInflater.inflate(
				R.layout.mainpageactivity_layout_of_otheritems, null);
		ImageView photoImage = (ImageView) itemLayout
				.findViewById(R.id.item_ofmainpage_mian_photo_img);

		int screenWidth = Utils.getScreenWidth(this);// 屏幕宽度
		ViewGroup.LayoutParams lp = photoImage.getLayoutParams();
		lp.width = screenWidth;
		photoImage.setLayoutParams(lp);

		// 设置宽高
		photoImage.setMaxWidth(screenWidth);
		photoImage.setMaxHeight(screenWidth * 5);

	}

	/**
	 * Builds the filter dropdown. Its three items select filters 1, 2 and 3. Choosing the one
	 * already active only closes the popup; any other resets paging and reloads the whole feed.
	 */
	private void initPopupWindow() {
		// 一个自定义的布局，作为显示的内容
		popView = getLayoutInflater().inflate(R.layout.mainpage_popwindow, null);
		// 创建popWindow
		popWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		popWindow.setOutsideTouchable(false);

		// A tap on the popup's own background closes it; each item listener closes it as well.
		popView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindow.dismiss();

			}
		});
		item1 = (LinearLayout) popView.findViewById(R.id.pop_item1);
		item2 = (LinearLayout) popView.findViewById(R.id.pop_item2);
		item3 = (LinearLayout) popView.findViewById(R.id.pop_item3);
		item1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (chooseSexId == 1) {
					popWindow.dismiss();
				} else {
					popWindow.dismiss();
					titleSexImage_img
							.setImageResource(R.drawable.xingbie_nv_title2);
					chooseSex_text.setText("只看女神");

					// The pairs are immutable, so each one is removed and replaced with a new
					// value. This request resets the index to "0" and uses the feed's start time.
					// loadPhotos then appends the new sex pair.
					chooseSexId = 1;
					mainParams.remove(mainParamSex);
					mainParamSex = new BasicNameValuePair("sexString",
							chooseSexId + "");
					mainParams.remove(mainParamTime);
					mainParamTime = new BasicNameValuePair("lastUpdateTime",
							lastLoadTimeString);
					mainParams.add(mainParamTime);
					mainParams.remove(mainParamIndex);
					mainParamIndex = new BasicNameValuePair("lastQueryIndex",
							"0");
					mainParams.add(mainParamIndex);
					BNMLog.i("xx", "chooseSexId is " + chooseSexId);

					loadPhotos();
				}
			}
		});
		item2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (chooseSexId == 2) {
					popWindow.dismiss();
				} else {
					popWindow.dismiss();
					titleSexImage_img
							.setImageResource(R.drawable.xingbie_nan_title2);
					chooseSex_text.setText("只看男神");
					// Same reset as the first item, here with filter 2: the time goes back to the
					// feed's start time and the index to "0".
					chooseSexId = 2;
					mainParams.remove(mainParamSex);
					mainParamSex = new BasicNameValuePair("sexString",
							chooseSexId + "");
					mainParams.remove(mainParamTime);
					mainParamTime = new BasicNameValuePair("lastUpdateTime",
							lastLoadTimeString);
					mainParams.add(mainParamTime);
					mainParams.remove(mainParamIndex);
					mainParamIndex = new BasicNameValuePair("lastQueryIndex",
							"0");
					mainParams.add(mainParamIndex);
					BNMLog.i("xx", "chooseSexId is " + chooseSexId);
					loadPhotos();
				}

			}
		});
		item3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (chooseSexId == 3) {
					popWindow.dismiss();

				} else {
					popWindow.dismiss();
					titleSexImage_img
							.setImageResource(R.drawable.xingbie_nannv_title2);
					chooseSex_text.setText("男神女神");
					// Filter 3 gets the same reset and full reload.
					chooseSexId = 3;
					mainParams.remove(mainParamSex);
					mainParamSex = new BasicNameValuePair("sexString",
							chooseSexId + "");
					mainParams.remove(mainParamTime);
					mainParamTime = new BasicNameValuePair("lastUpdateTime",
							lastLoadTimeString);
					mainParams.add(mainParamTime);
					mainParams.remove(mainParamIndex);
					mainParamIndex = new BasicNameValuePair("lastQueryIndex",
							"0");
					mainParams.add(mainParamIndex);
					BNMLog.i("xx", "chooseSexId is " + chooseSexId);
					loadPhotos();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * The first back press shows a toast and arms isExit. A second press within 2 seconds finishes
	 * the activity and ends the process with System.exit. Other keys go to the default handling,
	 * and its result is returned.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 返回键的监听
		boolean isSuccess = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {// 如果是第一次点击
				isExit = true;
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				Timer tExit = new Timer();
				tExit.schedule(new TimerTask() {
					public void run() {
						isExit = false; // 2秒钟后改为false
					}
				}, 2000);
			} else {
				finish();
				System.exit(0);
			}
		} else {
			isSuccess = super.onKeyDown(keyCode, event);
		}

		return isSuccess;
	}

	/**
	 * Reply handler for loadPhotos. It is created with the looper of the thread that builds the
	 * activity, so replies run there and can touch views. On arg1 == -1 it shows a network error
	 * and keeps the current rows; otherwise it parses the "bnm" string.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String returnString = msg.getData().getString("bnm");

			BNMLog.i("xx", "mainactivity: ok?3");

			if (msg.arg1 == -1) {// 失败
				changeSexDialog.dismiss();
				final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						MainPageActivity.this);
				Utils.showAlertDialog(alertDialog, MainPageActivity.this, null,
						"网络连接出现错误", true, "确定", null);
			} else {// 正常
				changeSexDialog.dismiss();
				// Set to 2 after every successful full load, even an empty one; a failed load
				// leaves the offset unchanged.
				lastQueryIndex = 2;
				NicePhotoDao nicePhotoDao = new NicePhotoDao();
				BNMLog.i("xx", "启动项目：returnString=" + returnString);
				// Replaces the list object, so rows added earlier by pull-down or load-more are
				// dropped, and later merges work on this new list.
				nicePhotoList = nicePhotoDao.getNicePhotoList(returnString);
				// 打印
				if (nicePhotoList == null || nicePhotoList.size() == 0) {
					noPic_text.setVisibility(View.VISIBLE);
					noPic_text.setText("没有查询到图片");
					// An empty reply leaves no rows; a pull-down later adds to this empty list.
					nicePhotoList = new ArrayList<NicePhoto>();
					showPhotos(nicePhotoList);
				} else {
					noPic_text.setVisibility(View.GONE);
					photosListView.setVisibility(View.VISIBLE);
					for (int i = 0; i < nicePhotoList.size(); i++) {
						NicePhoto n = nicePhotoList.get(i);
						BNMLog.i("photo", n.getContentText() + "\n"
								+ n.getPhotoUrl() + "\n--------\n");
					}
					showPhotos(nicePhotoList);
				}
			}
		};// handler
	};

	// HTTP请求向服务器获取图片
	public void loadPhotos() {
		// Shows the progress dialog that the shared handler dismisses, then posts mainParams with
		// the reply routed to that handler.
		changeSexDialog = Utils.showProgressDialog(this, "请稍等", "正在加载颜照",
				false);
		// The sex pair is appended here on every load. That is why the filter click handlers
		// remove it and never add it back themselves. Each such load asks for index 0, so once it
		// is answered the next load-more asks for 2.
		mainParams.add(mainParamSex);
		BNMLog.i("xx", "mainactivity: ok?2");
		Utils.sendHttpRequest(url, mainParams, handler);

	}

	// 在列表中显示nicePhoto
	public void showPhotos(List<NicePhoto> nicePhotoList) {
		// Binds a new adapter over the given list. Pull-down and load-more later change
		// nicePhotoList in place and only call notifyDataSetChanged on this adapter.
		mainPageAdapter = new MainPageAdapter(this,
				R.layout.mainpageactivity_layout_of_otheritems, nicePhotoList);
		photosListView.setAdapter(mainPageAdapter);
		mainPageAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDownPullRefresh() {
		Handler handlerUpdate = new Handler() {
			public void handleMessage(Message msg) {
				String returnString = msg.getData().getString("bnm");

				BNMLog.i("xx", "update");

				if (msg.arg1 == -1) {// 失败
					final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							MainPageActivity.this);
					Utils.showAlertDialog(alertDialog, MainPageActivity.this,
							null, "网络连接出现错误", true, "确定", null);
				} else {// 正常
					NicePhotoDao nicePhotoDao = new NicePhotoDao();
					BNMLog.i("xx", "启动项目：returnString=" + returnString);
					List<NicePhoto> updateList = nicePhotoDao
							.getNicePhotoList(returnString);

					if (updateList == null || updateList.size() == 0) {
						Toast.makeText(MainPageActivity.this, "没有更多了",
								Toast.LENGTH_SHORT).show();
					} else {
						// Each new id is inserted at position 0, so a reply [A, B] over rows [X]
						// gives [B, A, X]; ids already in the list are skipped.
						for (NicePhoto n : updateList) {
							if (!isListContainsNicePhoto(nicePhotoList, n)) {
								nicePhotoList.add(0, n);
							}
						}
						noPic_text.setVisibility(View.GONE);
						// 通知适配器刷新列表
						mainPageAdapter.notifyDataSetChanged();
						// Only a non-empty reply moves the pull-down time forward; after an empty
						// or failed reply the next pull resends the old time.
						lastUpdateTimeString = getLastUpdateTime();// 刷新最后一次更新的时间

					}

				}
				// Runs after success and failure alike, so the header always closes.
				photosListView.hideHeaderView();
			};// handler
		};

		mainParams.remove(mainParamIndex);
		mainParams.remove(mainParamTime);
		mainParamTime = new BasicNameValuePair("lastUpdateTime",
				lastUpdateTimeString);
		mainParams.add(mainParamTime);

		Utils.sendHttpRequest(url, mainParams, handlerUpdate);
	}

	@Override
	public void onLoadingMore() {
		BNMLog.i("load", "onLoadingMore");
		Handler handlerLoad = new Handler() {
			public void handleMessage(Message msg) {
				String returnString = msg.getData().getString("bnm");

				BNMLog.i("load", "load");

				if (msg.arg1 == -1) {// 失败
					final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							MainPageActivity.this);
					Utils.showAlertDialog(alertDialog, MainPageActivity.this,
							null, "网络连接出现错误", true, "确定", null);
				} else {// 正常
					NicePhotoDao nicePhotoDao = new NicePhotoDao();
					BNMLog.i("xx", "启动项目：returnString=" + returnString);
					List<NicePhoto> updateList = nicePhotoDao
							.getNicePhotoList(returnString);

					if (updateList == null || updateList.size() == 0) {
						Toast.makeText(MainPageActivity.this, "没有更多了",
								Toast.LENGTH_SHORT).show();
					} else {
						for (NicePhoto n : updateList) {
							if (!isListContainsNicePhoto(nicePhotoList, n)) {
								nicePhotoList.add(n);
							}
						}
						// 通知适配器刷新列表
						mainPageAdapter.notifyDataSetChanged();
						// The offset grows only when photos arrive. After a full load it is 2, so
						// successive load-mores send 2, 4, 6. An empty reply leaves it unchanged,
						// and the next load-more asks for the same offset again.
						lastQueryIndex += 2;
					}

				}
				// Closes the footer whether the request succeeded or failed.
				photosListView.hideFooterView();
			};// handler
		};

		// Load-more always sends the feed's start time, not the pull-down time, together with the
		// current offset.
		mainParams.remove(mainParamTime);
		mainParamTime = new BasicNameValuePair("lastUpdateTime",
				lastLoadTimeString);
		mainParams.add(mainParamTime);

		mainParams.remove(mainParamIndex);
		mainParamIndex = new BasicNameValuePair("lastQueryIndex",
				lastQueryIndex + "");
		mainParams.add(mainParamIndex);

		Utils.sendHttpRequest(url, mainParams, handlerLoad);
		BNMLog.i("load", "onLoadingMore end");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with request code 4 is handled. Missing extras default to no like,
		// comment count -1 and photo id -1; an id of -1 skips the update.
		if (resultCode == RESULT_OK) {
			if (requestCode == 4) {
				boolean like = data.getBooleanExtra("changeLike", false);
				int pinglun = data.getIntExtra("changePinglun", -1);
				int photoid = data.getIntExtra("photoid", -1);
				if (photoid != -1) {// 正常启动
					NicePhoto theNicePhoto = getNicePhotoFromListByNicePhotoId(
							nicePhotoList, photoid);
					if (like) {// 点过赞
						BNMLog.showToast(MainPageActivity.this, "dian zan le:"
								+ photoid, Toast.LENGTH_SHORT);
						// A like adds one to the photo's count and records its id in the praised
						// list kept by Utils.
						theNicePhoto.setPhotoYanzhi(theNicePhoto
								.getPhotoYanzhi() + 1);
						Utils.addPhoto2PraisedList(photoid + "");
					}
					if (pinglun != -1) {// 评论过
						BNMLog.showToast(MainPageActivity.this, "pinglun le:"
								+ photoid, Toast.LENGTH_SHORT);
						// The returned comment count replaces the stored count rather than being
						// added to it.
						theNicePhoto.setCommentNum(pinglun);

					}
					mainPageAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	// 获取当前时间
	private static String getLastUpdateTime() {
		// Formats the current time in the device's default time zone as a 19-character, 24-hour
		// "yyyy-MM-dd HH:mm:ss" string.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(System.currentTimeMillis());
	}

	// 在刷新的时候判断列表中是否已经有了某图片
	public boolean isListContainsNicePhoto(List<NicePhoto> nicePhotoList,
			NicePhoto nicephoto) {
		// Matches by photo id, not object identity, so a freshly parsed copy of a shown photo
		// counts as present; the scan is linear in the list size.
		boolean isContains = false;
		int photoId = nicephoto.getNicePhotoId();
		for (NicePhoto n : nicePhotoList) {
			if (n.getNicePhotoId() == photoId) {
				isContains = true;
				break;
			}
		}
		return isContains;
	}

	/**
	 * 根据id从list中获取NicePhoto，找不到时返回null
	 */
	public NicePhoto getNicePhotoFromListByNicePhotoId(
			List<NicePhoto> nicePhotoList, int nicePhotoId) {
		// Returns the first photo with that id, scanning in list order.
		for (NicePhoto n : nicePhotoList) {
			if (n.getNicePhotoId() == nicePhotoId) {
				return n;
			}
		}
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics calls, paired with the one in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
