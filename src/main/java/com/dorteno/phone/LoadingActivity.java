/*
 * Shows a full-screen splash, then opens MainActivity after three seconds. While it is shown, it
 * refreshes the cached category list in the background when the last saved copy is more than a day
 * old. It also registers with MyApplication and starts PushService.
 */
package com.dorteno.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorteno.phone.utils.MySharedPreferences;
import com.dorteno.phone.utils.URLUtils;

public class LoadingActivity extends Activity {
	/**
	 * Preference key for the raw category response text; it is public so that other screens can
	 * read the cache.
	 */
	public static final String LOCAL_LIST = "local_list";
	private static final String LAST_SAVE_TIME = "lst";
	private ImageView iv_loading;
	private MySharedPreferences msp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_loading);
		iv_loading = (ImageView) findViewById(R.id.iv_loading);
		iv_loading.setImageResource(R.drawable.loading);
		msp = MySharedPreferences.getMySharedPreferences(this);

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Back during the splash has finished it: then the app stays closed.
				if (isFinishing()) {
					return;
				}
				Intent intent = new Intent(LoadingActivity.this,
						MainActivity.class);
				startActivity(intent);
				LoadingActivity.this.finish();
			}
		}, 3000);
		// The save time is stored as a string of milliseconds; the default "0" makes the first
		// launch always fetch.
		long last_time = Long.parseLong(msp.getValue(LAST_SAVE_TIME, "0"));
		long current_time = System.currentTimeMillis();
		// The limit is one day in milliseconds, 86,400,000. Example: saved 25 hours ago gives
		// 90,000,000, which is larger, so the list is fetched again.
		if(current_time - last_time > 24*60*60*1000){
			new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) {
					URLUtils utils = new URLUtils();
					String result = utils.connectToURL(
							"http://www.phonebook.example/mx/?type=class", "");
					// Only a non-blank response replaces the cache and its time, so a failed fetch
					// is tried again on the next launch.
					if (result != null && !result.trim().equals("")) {
						msp.setValue(LOCAL_LIST, result);
						msp.setValue(LAST_SAVE_TIME, System.currentTimeMillis()+"");
					}
					return null;
				}
			}.execute();
		}
		MyApplication.getInstance().addActivity(this);
		Intent intent = new Intent(this,PushService.class);
		startService(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.loading, menu);
		return true;
	}
}
