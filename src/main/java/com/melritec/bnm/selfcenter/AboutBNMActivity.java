/*
 * Shows an about page with a feedback box and posts the typed text, with the current user's id and
 * nickname, to the feedback servlet. Text shorter than ten characters after trimming is refused
 * with a toast and no request is sent. The outcome arrives through a Handler passed to
 * Utils.sendHttpRequest, which treats arg1 == 1 as success and anything else as failure.
 */
package com.melritec.bnm.selfcenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.melritec.bnm.R;
import com.melritec.bnm.baseactivity.BaseActivity;
import com.melritec.bnm.util.GlobalInfo;
import com.melritec.bnm.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AboutBNMActivity extends BaseActivity{
	/**
	 * Built once per instance by appending the servlet name to the shared base address in
	 * Utils.url.
	 */
	String feedbackURL = Utils.url + "FeedBackServlet";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutbnm);
		PushAgent.getInstance(this).onAppStart();
	}

	public void sendFeedBack(View view){
		EditText et = (EditText) findViewById(R.id.aboutbnm_message_et);
		String s = et.getText().toString().trim();
		// Length counts characters after trimming, so "  hello  " becomes 5 and is refused, while
		// ten Chinese characters pass.
		if(s.length()<10){
			Toast.makeText(this, "不到十个字哎，真的想对我说点啥？", Toast.LENGTH_SHORT).show();
		}else{
			//把意见上传
			int userId = GlobalInfo.user.getUserId();
			String userName = GlobalInfo.user.getNickName();
			// The request carries three fields, userid, username and feedback; the id is turned
			// into a string by concatenation.
			List<NameValuePair> params = new ArrayList<NameValuePair>() ;
			params.add(new BasicNameValuePair("userid", ""+userId));
			params.add(new BasicNameValuePair("username", userName));
			params.add(new BasicNameValuePair("feedback", s));
			// The handler runs on the UI thread that created it, so it can show a toast and clear
			// the field. A failed request keeps the text, so it can be sent again.
			Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if (msg.arg1 == 1) {
						Toast.makeText(AboutBNMActivity.this, "发送成功，谢谢", Toast.LENGTH_SHORT).show();
						et.setText("");
					} else {
						Toast.makeText(AboutBNMActivity.this, "发送失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				}
			};
			// Nothing else happens after this call; all user feedback comes later from
			// handleMessage.
			Utils.sendHttpRequest(feedbackURL, params, handler);
		}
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
