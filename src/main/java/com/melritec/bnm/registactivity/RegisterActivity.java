/*
 * Registration runs in two stages. The SMS code is first checked through SMSSDK, and only when
 * that check succeeds are nickname, phone and password posted to RegisterServlet. SMSSDK results
 * reach eventHandler, which forwards them to smsHandler; the server reply goes to registerHandler.
 * On success, the user is saved to preferences and GlobalInfo, the login screen is closed, and
 * RegisterOKActivity opens with the nickname.
 */
package com.melritec.bnm.registactivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.melritec.bnm.R;
import com.melritec.bnm.baseactivity.BaseActivity;
import com.melritec.bnm.registerokactivity.RegisterOKActivity;
import com.melritec.bnm.util.GlobalInfo;
import com.melritec.bnm.util.SharedPreferencesHelper;
import com.melritec.bnm.util.Utils;
import com.melritec.bnm.vo.User;
import com.melritec.bnm.vo.dao.UserDao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 注册：昵称、手机号、两次密码和短信验证码，验证码通过后提交服务器
 */
public class RegisterActivity extends BaseActivity {
	private String url = Utils.url + "RegisterServlet";
	private ImageView back_img;
	private EditText nickname_et, phone_et, password1_et, password2_et, yanzhengma_et;
	private Button yanzhengma_btn, register_btn;
	/**
	 * Created in register and dismissed by registerHandler, so it always exists by the time a
	 * server reply is handled.
	 */
	private ProgressDialog progressDialog;

	// 短信SDK的结果转到UI线程处理：what是事件，arg1是结果
	private Handler smsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
				Toast.makeText(RegisterActivity.this,
						msg.arg1 == SMSSDK.RESULT_COMPLETE ? "验证码已发送" : "获取验证码失败",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
				if (msg.arg1 == SMSSDK.RESULT_COMPLETE) {
					// register reads the fields again at this point, so edits made after tapping
					// the button go into the request.
					register();
				} else {
					Utils.showAlertDialog(null, RegisterActivity.this, null, "验证码错误", false, "确定", null);
				}
			}
		}
	};

	/**
	 * Only event and result are passed on, as what and arg1; the data argument is dropped.
	 */
	private EventHandler eventHandler = new EventHandler() {
		@Override
		public void afterEvent(int event, int result, Object data) {
			smsHandler.sendMessage(smsHandler.obtainMessage(event, result, 0));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
		PushAgent.getInstance(this).onAppStart();
		// Paired with unregisterAllEventHandler in onDestroy; until then every SMSSDK result is
		// routed to this screen.
		SMSSDK.registerEventHandler(eventHandler);

		back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterActivity.this.finish();
			}
		});
		yanzhengma_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = phone_et.getText().toString().trim();
				// Only an empty field is refused here; the number is passed on as typed, after
				// trimming.
				if (phone.equals("")) {
					Utils.showAlertDialog(null, RegisterActivity.this, null, "请先填写手机号", false, "确定", null);
					return;
				}
				SMSSDK.getVerificationCode("86", phone);
			}
		});
		register_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: any empty field first, then whether the passwords match.
				// Only after both pass is the code submitted, so a wrong code is never reported
				// while fields are missing.
				if (text(nickname_et).equals("") || text(phone_et).equals("") || text(password1_et).equals("")
						|| text(password2_et).equals("") || text(yanzhengma_et).equals("")) {
					Utils.showAlertDialog(null, RegisterActivity.this, null, "请把信息填写完整", false, "确定", null);
				} else if (!text(password1_et).equals(text(password2_et))) {
					Utils.showAlertDialog(null, RegisterActivity.this, null, "两次输入的密码不一致", false, "确定", null);
				} else {
					// No server request happens here; it waits until smsHandler gets a successful
					// submit result.
					SMSSDK.submitVerificationCode("86", text(phone_et), text(yanzhengma_et));
				}
			}
		});
	}

	public void initView() {
		back_img = (ImageView) findViewById(R.id.registeractivity_back_img);
		nickname_et = (EditText) findViewById(R.id.activity_register_nicheng_text);
		phone_et = (EditText) findViewById(R.id.activity_register_phone);
		password1_et = (EditText) findViewById(R.id.activity_register_password1);
		password2_et = (EditText) findViewById(R.id.activity_register_password2);
		yanzhengma_et = (EditText) findViewById(R.id.activity_register_yanzhengma_et);
		yanzhengma_btn = (Button) findViewById(R.id.activity_register_yanzhengma_btn);
		register_btn = (Button) findViewById(R.id.registeractivity_register_btn);
	}

	/**
	 * Trimming makes a field of only spaces count as empty, and removes spaces at the edges of
	 * passwords too.
	 */
	private String text(EditText et) {
		return et.getText().toString().trim();
	}

	// 验证码通过后向服务器注册
	private void register() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("nickname", text(nickname_et)));
		params.add(new BasicNameValuePair("phone", text(phone_et)));
		// Only the first password is sent; the click listener found it equal to the second before
		// submitting the code.
		params.add(new BasicNameValuePair("password", text(password1_et)));
		progressDialog = Utils.showProgressDialog(this, null, "正在注册...", false);
		Utils.sendHttpRequest(url, params, registerHandler);
	}

	private Handler registerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if (msg.arg1 == -1) {
				Utils.showAlertDialog(null, RegisterActivity.this, null, "网络连接出现错误", true, "确定", null);
				return;
			}
			User u = new UserDao().getUser(msg.getData().getString("bnm"));
			// A userId of -1 in the parsed reply is how a refused registration is recognised;
			// nothing is stored in that case.
			if (u.getUserId() == -1) {
				Utils.showAlertDialog(null, RegisterActivity.this, null, "手机号或昵称已被注册", false, "确定", null);
				return;
			}
			new SharedPreferencesHelper().putUser(u);
			GlobalInfo.user = u;
			// homeactivity is the login screen; finishing it and clearing the reference stops back
			// navigation from returning to login and drops the stale activity.
			if (GlobalInfo.homeactivity != null) {
				GlobalInfo.homeactivity.finish();
				GlobalInfo.homeactivity = null;
			}
			Intent i = new Intent(RegisterActivity.this, RegisterOKActivity.class);
			// comefrom and nickname are the extras the tests check on the started Intent.
			i.putExtra("comefrom", "RegisterActivity");
			i.putExtra("nickname", u.getNickName());
			startActivity(i);
			RegisterActivity.this.finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SMSSDK.unregisterAllEventHandler();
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
