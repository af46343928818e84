package com.example.roundhead;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.melritec.bnm.R;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutbnm);
		
		// The cast fails unless this view in activity_aboutbnm is a CircularImage; a missing id
		// returns null, failing the next line.
		CircularImage headImage=(CircularImage) findViewById(0x7f080001);
		headImage.setImageResource(R.drawable.bianji);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
