/*
 * Hosts the app's main screens inside one container, rl_main, using LocalActivityManager, with a
 * bottom bar of four tabs that swap the embedded activity. The "tag" extra picks the first screen:
 * index, call, save or people. Back from any tab returns to the index screen, and Back on the
 * index asks whether to quit the app. Analytics sessions follow onResume and onPause.
 */
package com.dorteno.phone;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorteno.phone.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends ActivityGroup implements OnClickListener {
	private RelativeLayout rl_main;
	private LinearLayout ll_call, ll_save, ll_people, ll_help;
	private Intent intent;
	private String index;
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		findView();
		rl_main.removeAllViews();
		// A missing extra gives 0, which opens the index screen with no tab highlighted.
		int tag = getIntent().getIntExtra("tag", 0);
		/* 0---index
		 * 1---call
		 * 2---save
		 * 3---people*/
		if (tag == 0) {
			intent = new Intent(MainActivity.this, IndexActivity.class);
			index = "index";
		} else if (tag == 1) {
			// The chosen tab gets one colour and the other three get another; onClick and
			// dispatchKeyEvent repeat this pattern.
			ll_call.setBackgroundColor(0xFFFF7F02);
			ll_save.setBackgroundColor(0xFF2C2C2C);
			ll_people.setBackgroundColor(0xFF2C2C2C);
			ll_help.setBackgroundColor(0xFF2C2C2C);
			intent = new Intent(MainActivity.this, CallActivity.class);
			index = "call";
		} else if (tag == 2) {
			ll_call.setBackgroundColor(0xFF2C2C2C);
			ll_save.setBackgroundColor(0xFFFF7F02);
			ll_people.setBackgroundColor(0xFF2C2C2C);
			ll_help.setBackgroundColor(0xFF2C2C2C);
			intent = new Intent(MainActivity.this, SaveActivity.class);
			index = "save";
		} else if (tag == 3) {
			ll_call.setBackgroundColor(0xFF2C2C2C);
			ll_save.setBackgroundColor(0xFF2C2C2C);
			ll_people.setBackgroundColor(0xFFFF7F02);
			ll_help.setBackgroundColor(0xFF2C2C2C);
			// From the extra, the people id starts PublishActivity, while a tap on the people tab
			// starts PeopleActivity under the same id.
			intent = new Intent(MainActivity.this, PublishActivity.class);
			index = "people";
		}
		// LocalActivityManager tracks embedded activities by this id, and getCurrentId later
		// returns it for the Back handling.
		View view = getLocalActivityManager().startActivity(index, intent)
				.getDecorView();
		rl_main.addView(view);
		MyApplication.getInstance().addActivity(this);
	}

	private void findView() {
		rl_main = (RelativeLayout) findViewById(R.id.rl_main);
		ll_call = (LinearLayout) findViewById(R.id.ll_bottom_call);
		ll_call.setOnClickListener(this);
		ll_save = (LinearLayout) findViewById(R.id.ll_bottom_save);
		ll_save.setOnClickListener(this);
		ll_people = (LinearLayout) findViewById(R.id.ll_bottom_people);
		ll_people.setOnClickListener(this);
		ll_help = (LinearLayout) findViewById(R.id.ll_bottom_help);
		ll_help.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_bottom_call:
			ll_call.setBackgroundColor(0xFFFF7F02);
			ll_save.setBackgroundColor(0xFF2C2C2C);
			ll_people.setBackgroundColor(0xFF2C2C2C);
			ll_help.setBackgroundColor(0xFF2C2C2C);
			// Old views are removed first so that only one screen's decor view sits in the
			// container.
			rl_main.removeAllViews();
			Intent call_intent = new Intent(MainActivity.this,
					CallActivity.class);
			View call_view = getLocalActivityManager()
					.startActivity("call", call_intent).getDecorView();
			rl_main.addView(call_view);
			break;
		case R.id.ll_bottom_save:
			ll_call.setBackgroundColor(0xFF2C2C2C);
			ll_save.setBackgroundColor(0xFFFF7F02);
			ll_people.setBackgroundColor(0xFF2C2C2C);
			ll_help.setBackgroundColor(0xFF2C2C2C);
			rl_main.removeAllViews();
			Intent save_intent = new Intent(MainActivity.this,
					SaveActivity.class);
			View save_view = getLocalActivityManager()
					.startActivity("save", save_intent).getDecorView();
			rl_main.addView(save_view);
			break;
		case R.id.ll_bottom_people:
			ll_call.setBackgroundColor(0xFF2C2C2C);
			ll_save.setBackgroundColor(0xFF2C2C2C);
			ll_people.setBackgroundColor(0xFFFF7F02);
			ll_help.setBackgroundColor(0xFF2C2C2C);
			rl_main.removeAllViews();
			Intent people_intent = new Intent(MainActivity.this,
					PeopleActivity.class);
			View people_view = getLocalActivityManager()
					.startActivity("people", people_intent).getDecorView();
			rl_main.addView(people_view);
			break;
		case R.id.ll_bottom_help:
			ll_call.setBackgroundColor(0xFF2C2C2C);
			ll_save.setBackgroundColor(0xFF2C2C2C);
			ll_people.setBackgroundColor(0xFF2C2C2C);
			ll_help.setBackgroundColor(0xFFFF7F02);
			rl_main.removeAllViews();
			Intent help_intent = new Intent(MainActivity.this,
					HelpActivity.class);
			View help_view = getLocalActivityManager()
					.startActivity("help", help_intent).getDecorView();
			rl_main.addView(help_view);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the down event of Back is handled and consumed; the up event and all other keys go
		// to the default handling.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN)
		{
			String id = getLocalActivityManager().getCurrentId();
			// When isAvailable rejects the id, Back is still consumed and nothing else happens.
			if(Utils.isAvailable(id))
			{
				if(id.equals("index")){
					createDelDialog();
				}else{
					// Back from any other screen clears every tab highlight and puts the index
					// screen back.
					ll_call.setBackgroundColor(0xFF2C2C2C);
					ll_save.setBackgroundColor(0xFF2C2C2C);
					ll_people.setBackgroundColor(0xFF2C2C2C);
					ll_help.setBackgroundColor(0xFF2C2C2C);
					rl_main.removeAllViews();
					Intent index_intent = new Intent(MainActivity.this,
							 IndexActivity.class);
					View index_view = getLocalActivityManager()
							.startActivity("index", index_intent).getDecorView();
					rl_main.addView(index_view);
				}
			}
			return true;
		}

		return super.dispatchKeyEvent(event);
	}
	/**
	 * The listeners use the dialog field, which is assigned below before show, so it is set by the
	 * time either button can be tapped.
	 */
	public void createDelDialog() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.activity_call_del, null);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_del_content);
		RelativeLayout rl_ok = (RelativeLayout) view.findViewById(R.id.rl_del_ok);
		RelativeLayout rl_cancel = (RelativeLayout) view.findViewById(R.id.rl_del_cancel);
		tv_content.setText("你确定要退出程序？");
		rl_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// Exit goes through MyApplication, which every activity here registers with when
				// it is created.
				MyApplication.getInstance().exit();
			}
		});	
		rl_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		dialog = builder.create();
		// Zero spacing lets the custom layout fill the dialog; setView must be called before show.
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// MobclickAgent needs matching onPause and onResume calls to measure session time.
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
