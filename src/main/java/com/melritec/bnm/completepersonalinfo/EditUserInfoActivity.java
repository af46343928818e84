/*
 * A single-field editor started by CompletePersonalInfo. The `what` extra selects the nickname
 * field (4), the age field (5) or the sex radio group (6), and `info` gives the starting value.
 * The chosen value is returned under "return" in the launching intent itself, with RESULT_OK. The
 * text editors enable the confirm button only while the text differs from the starting value, and
 * the sex picker returns as soon as a choice is made.
 */
package com.melritec.bnm.completepersonalinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.melritec.bnm.R;

public class EditUserInfoActivity extends Activity {

	EditText nickname_et, age_et;
	RadioGroup sex_rg;
	RadioButton nan_rb, nv_rb;
	Button queding_btn;

	/**
	 * Points to whichever text editor is active, so a single `TextWatcher` can serve both the
	 * nickname and age branches.
	 */
	EditText temp_et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edituserinfo);

		PushAgent.getInstance(this).onAppStart();

		this.nickname_et = (EditText) findViewById(R.id.edituserinfo_nickname_tv);
		this.age_et = (EditText) findViewById(R.id.edituserinfo_age_tv);
		this.sex_rg = (RadioGroup) findViewById(R.id.edituserinfo_sex_rg);
		this.queding_btn = (Button) findViewById(R.id.edituserinfo_queding_btn);
		this.nan_rb = (RadioButton) findViewById(R.id.edituserinfo_sex_nan_rb);
		this.nv_rb = (RadioButton) findViewById(R.id.edituserinfo_sex_nv_rb);

		final Intent intent = getIntent();
		int what = intent.getIntExtra("what", 0);
		// The caller must supply `info`, since it is trimmed straight away.
		final String info = intent.getStringExtra("info").trim();
		
		// 内容与原值相同时不允许确定
		TextWatcher textWatcher = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			// The comparison uses the untrimmed text, while the returned value is trimmed. For
			// example, with `info` "Tom", typing "Tom " enables the button, and "Tom" is returned.
			public void afterTextChanged(Editable s) {
				if(temp_et.getText().toString().equals(info)){
					queding_btn.setEnabled(false);
				}else{
					queding_btn.setEnabled(true);
				}
			}
		};

		if (what == 4) {
			this.nickname_et.setVisibility(View.VISIBLE);
			this.queding_btn.setVisibility(View.VISIBLE);
			this.queding_btn.setEnabled(false);
			// `setText` runs before the watcher is added, so filling in the starting value does
			// not fire it, and the button stays disabled.
			nickname_et.setText(info);
			// Must be assigned before any text change fires the watcher, which reads this field.
			temp_et = nickname_et;
			nickname_et.addTextChangedListener(textWatcher);
			this.queding_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The launching intent is reused as the result, so its `info` and `what`
					// extras travel back along with "return".
					intent.putExtra("return", nickname_et.getText().toString()
							.trim());
					EditUserInfoActivity.this.setResult(RESULT_OK, intent);
					EditUserInfoActivity.this.finish();// 返回到原activity
				}
			});

		} else if (what == 5) {
			this.age_et.setVisibility(View.VISIBLE);
			queding_btn.setVisibility(View.VISIBLE);
			queding_btn.setEnabled(false);
			age_et.setText(info);
			temp_et = age_et;
			age_et.addTextChangedListener(textWatcher);
			this.queding_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					intent.putExtra("return", age_et.getText().toString()
							.trim());
					EditUserInfoActivity.this.setResult(RESULT_OK, intent);
					EditUserInfoActivity.this.finish();// 返回到原activity
				}
			});

		} else if (what == 6) {
			this.sex_rg.setVisibility(View.VISIBLE);
			// If `info` is neither "男" nor "女", no button is preselected. The preselection happens
			// before the listener is attached, so it does not end the activity.
			if (info.equals("男")) {
				nan_rb.setChecked(true);
			} else if (info.equals("女")) {
				nv_rb.setChecked(true);
			}

			this.sex_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Any checked id other than the "男" button returns "女".
					if (checkedId == R.id.edituserinfo_sex_nan_rb) {
						intent.putExtra("return", "男");
						EditUserInfoActivity.this.setResult(RESULT_OK, intent);
						EditUserInfoActivity.this.finish();// 返回到原activity
					} else {
						intent.putExtra("return", "女");
						EditUserInfoActivity.this.setResult(RESULT_OK, intent);
						EditUserInfoActivity.this.finish();// 返回到原activity
					}
				}
			});
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics pairing, the same as in CompletePersonalInfo.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
