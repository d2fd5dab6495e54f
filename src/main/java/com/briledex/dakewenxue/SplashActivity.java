package com.briledex.dakewenxue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/** The launcher: the splash picture for a moment, then the home screen. */
public class SplashActivity extends Activity {
	private static final int SHOW_MS = 1500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				startActivity(new Intent(SplashActivity.this, MainActivity.class));
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				finish();
			}
		}, SHOW_MS);
	}
}
