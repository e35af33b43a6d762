/*
 * Splash screen that reads the stored token and, after one second, opens the login screen when the
 * token is empty or TabHostActivity otherwise. It then closes with a fade.
 */
package com.evritec.mallorder.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import com.evritec.mallorder.R;
import com.evritec.mallorder.base.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingActivity extends BaseActivity {
	private String idtoken;

	@SuppressLint("WorldReadableFiles")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the launch only brought an existing task to the front, this finishes at once
		// instead of showing the splash again.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		} else {
			setContentView(R.layout.start);
			findViewById();
		}
	}

	public void load() {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				
				if (idtoken.length() == 0) {
					openActivity(InputLoginActivity.class);
				} else {
					openActivity(TabHostActivity.class);
				}
				finish();
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				timer.cancel();
			}
		}, 1000);
	}

	@Override
	protected void findViewById() {
		idtoken = preferences("order", "idToken");
		load();
	}

}
