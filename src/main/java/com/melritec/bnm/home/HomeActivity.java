/*
 * Runs the login screen. The login button checks the two fields, shows a progress dialog and
 * passes the name and password pairs to Utils.sendHttpRequest together with the handler field.
 * That handler later gets the reply, parses it into a User through UserDao, and either shows an
 * error or saves the user before opening MainPageActivity. progressDialog is shared between the
 * click and the handler: it is set before each request and dismissed on every reply path.
 */
package com.melritec.bnm.home;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.melritec.bnm.R;
import com.melritec.bnm.baseactivity.BaseActivity;
import com.melritec.bnm.mainpageactivity.MainPageActivity;
import com.melritec.bnm.nologinmainpageactivity.NoLoginMainPageActivity;
import com.melritec.bnm.registactivity.RegisterActivity;
import com.melritec.bnm.util.BNMLog;
import com.melritec.bnm.util.GlobalInfo;
import com.melritec.bnm.util.NetworkChecker;
import com.melritec.bnm.util.SharedPreferencesHelper;
import com.melritec.bnm.util.Utils;
import com.melritec.bnm.vo.User;
import com.melritec.bnm.vo.dao.UserDao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HomeActivity extends BaseActivity {
	private Button register_btn;
	private EditText name_et;
	private EditText pas_et;
	private ImageView toNoClickMain_img;
	private Button login_btn;
	private String url = Utils.url + "LoginServlet";
	/**
	 * Set by each login click and dismissed by the handler, so it holds the dialog of the latest
	 * request.
	 */
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// Must run before the listeners below are attached, since the view fields stay null until
		// it assigns them.
		initView();
		PushAgent mPushAgent = PushAgent.getInstance(this);

		mPushAgent.onAppStart();

		login_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When no network is available the click does nothing and shows no message.
				if (NetworkChecker.isAvailable()) {
					// 先进行参数的正确性的判断
					String name = name_et.getText().toString().trim();
					String password = pas_et.getText().toString().trim();
					// Because of the trim above, input of only spaces, such as "  ", counts as
					// empty and is rejected here.
					if (name.equals("") || password.equals("")) {
						Utils.showAlertDialog(null, HomeActivity.this, null,
								"用户名或密码不能为空", false, "确定", null);
						return;
					}
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("name", name));
					params.add(new BasicNameValuePair("password", password));
					progressDialog = Utils.showProgressDialog(
							HomeActivity.this, null, "正在登录...", false);
					BNMLog.i("xx", "after created, is null?   "
							+ (progressDialog == null));
					// The reply comes back through handler, which reads the body under the key
					// "bnm" and an error flag in arg1.
					Utils.sendHttpRequest(url, params, handler);
				}
			}
		});
		register_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(HomeActivity.this, RegisterActivity.class);
				startActivity(i);
				// This activity stays open and is kept in GlobalInfo, unlike the no-login path
				// below, which finishes it.
				GlobalInfo.homeactivity = HomeActivity.this;
			}
		});
		toNoClickMain_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(HomeActivity.this,
						NoLoginMainPageActivity.class);
				startActivity(i);
				HomeActivity.this.finish();
			}
		});

	}

	public void initView() {
		login_btn = (Button) this.findViewById(R.id.homeactivity_login_btn);
		register_btn = (Button) findViewById(R.id.homeactivity_regist_btn);
		toNoClickMain_img = (ImageView) findViewById(R.id.homeactivity_to_noclickmainview);
		name_et = (EditText) findViewById(R.id.activity_login_nicheng_text);
		pas_et = (EditText) findViewById(R.id.activity_login_password);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Built as a field while the activity is created, so it is bound to that thread's looper and
	 * handleMessage runs there.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String s = msg.getData().getString("bnm");
			BNMLog.i("xx", "returnstring " + s);
			UserDao userDao = new UserDao();
			// An arg1 of -1 marks a failed request; it is checked first so the reply string is
			// never parsed in that case.
			if (msg.arg1 == -1) {
				Utils.showAlertDialog(null, HomeActivity.this, null, "网络连接出现错误",
						true, "确定", null);
				progressDialog.dismiss();
				return;
			}
			User u = userDao.getUser(s);
			// A parsed user id of -1 means the server rejected the name or password.
			if (u.getUserId() == -1) {
				BNMLog.i("xx", "login failed  ");
				progressDialog.dismiss();
				Utils.showAlertDialog(null, HomeActivity.this, null, "用户不存在或密码错误",
						false, "确定", null);
			} else {
				progressDialog.dismiss();
				SharedPreferencesHelper prefHelper = new SharedPreferencesHelper();
				// save userlogins
				prefHelper.putUser(u);
				// for global
				GlobalInfo.user = u;
				Intent i = new Intent(HomeActivity.this, MainPageActivity.class);
				startActivity(i);
				// Finishing removes the login screen, so Back from the main page does not return
				// here.
				HomeActivity.this.finish();
				BNMLog.i("xx", "login ok  " + u.getUserId() + u.getAge()
						+ u.getHeadImageUrl() + u.getUserId()
						+ u.getPhone());
			}

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below so the analytics agent can track each visit to this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
