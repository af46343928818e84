/*
 * Shows the screen reached after a successful registration, offering two ways on: completing the
 * personal profile or going straight to the main page. Each button starts its target activity and
 * then finishes this one, so Back cannot return here. The profile path reuses the extras this
 * activity was started with and adds a flag. The main-page path sends no extras. Analytics session
 * tracking is kept by the paired onResume and onPause calls.
 */
package com.melritec.bnm.registerokactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.melritec.bnm.R;
import com.melritec.bnm.baseactivity.BaseActivity;
import com.melritec.bnm.completepersonalinfo.CompletePersonalInfo;
import com.melritec.bnm.mainpageactivity.MainPageActivity;
import com.melritec.bnm.util.BNMLog;

public class RegisterOKActivity extends BaseActivity {
	private Button toFullInfo_btn;//至完善信息
	private Button toMain_btn;//至首页，
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_ok);
		// initView must run before the listeners are set, because it assigns the two button fields
		// they are attached to.
		initView();
		PushAgent.getInstance(this).onAppStart();
		
		toFullInfo_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Forwards the extras RegisterActivity sent (comefrom, nickname) and adds
				// afterregister, so Back from CompletePersonalInfo leads to the feed.
				Bundle bundle = getIntent().getExtras();
				// This activity must be started with extras, because getExtras returns null when
				// the launching Intent carried none.
				bundle.putBoolean("afterregister", true);
				BNMLog.i("xx", "registerok: "+bundle.getString("nickname")+bundle.getString("comefrom"));
				Intent i = new Intent(RegisterOKActivity.this, CompletePersonalInfo.class);
				i.putExtras(bundle);
				startActivity(i);
				// Finishing after startActivity drops this screen from the back stack.
				RegisterOKActivity.this.finish();
			}
		});
		
		toMain_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(RegisterOKActivity.this,MainPageActivity.class);
				startActivity(i);
				RegisterOKActivity.this.finish();
			}
		});
	}
	public void initView(){
		toFullInfo_btn = (Button) findViewById(R.id.registerokactivity_tofullinfo_btn);
		toMain_btn = (Button) findViewById(R.id.registerokactivity_tomain_btn);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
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
