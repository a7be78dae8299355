/*
 * Loads one entry by the id extra on a background task and parses the first object of the JSON
 * answer into a DetailBean. On the main thread it copies that into an ItemBean, which fills the
 * header row through ItemAdapter and becomes the bean both buttons act on. Until a load succeeds,
 * bean stays null, so neither button does anything. Call writes the entry to the record table,
 * sends the count request on a separate thread and opens the dialer; save writes it to the collect
 * table.
 */
package com.dorteno.phone;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorteno.phone.adapter.ItemAdapter;
import com.dorteno.phone.bean.DetailBean;
import com.dorteno.phone.bean.ItemBean;
import com.dorteno.phone.utils.MainConstants;
import com.dorteno.phone.utils.MyOpenHelper;
import com.dorteno.phone.utils.URLUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One entry, loaded by the id extra. Call records it in the call log, reports the call and opens
 * the dialer; save puts it in the saved list.
 */
public class DetailActivity extends Activity {
	private LinearLayout ll_detail;
	private TextView tv_tel, tv_jing, tv_hui;
	/**
	 * The entry as the record and collect tables keep it; null until the detail has loaded.
	 */
	private ItemBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detail);
		ll_detail = (LinearLayout) findViewById(R.id.ll_detail);
		tv_tel = (TextView) findViewById(R.id.tv_detail_tel);
		tv_jing = (TextView) findViewById(R.id.tv_detail_jing);
		tv_hui = (TextView) findViewById(R.id.tv_detail_hui);
		findViewById(R.id.tv_detail_call).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops call before the load has finished, or after it failed, while bean is still
				// null.
				if (bean != null) {
					call();
				}
			}
		});
		findViewById(R.id.tv_detail_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bean != null) {
					MyOpenHelper.getInstance(DetailActivity.this).insert(MyOpenHelper.COLLECT_TABLE_NAME, bean);
					Toast.makeText(DetailActivity.this, "收藏成功..", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// A missing extra is concatenated as "&id=null"; whether that fails is up to the server's
		// answer.
		loadDetail(getIntent().getStringExtra("id"));
		MyApplication.getInstance().addActivity(this);
	}

	private void call() {
		// The record row is written before the dialer opens, so the call log holds the entry even
		// if the user backs out of the dialer at once.
		MyOpenHelper.getInstance(this).insert(MyOpenHelper.RECORD_TABLE_NAME, bean);
		// The id is copied to a final local so the thread does not read the field later.
		final String id = bean.id;
		// The count request's answer is ignored and nothing on screen waits for it. URLUtils
		// blocks, so the request must stay off the main thread.
		new Thread() {
			@Override
			public void run() {
				new URLUtils().connectToURL(MainConstants.URL_ACCOUNT, "&id=" + id);
			}
		}.start();
		// ACTION_DIAL only fills the number into the dialer; it places no call itself.
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bean.phone_number)));
	}

	private void loadDetail(final String id) {
		new AsyncTask<Void, Void, DetailBean>() {
			@Override
			protected DetailBean doInBackground(Void... params) {
				// connectToURL returns null on failure, and parsing null throws, so network errors
				// and bad answers both end in the catch.
				String result = new URLUtils().connectToURL(MainConstants.URL_DETAIL, "&id=" + id);
				try {
					// Only the first object of the answer array is read; an empty array throws
					// here.
					JSONObject json = new JSONArray(result).getJSONObject(0);
					DetailBean detail = new DetailBean();
					// getString throws when a key is absent, so one missing field makes the whole
					// load fail.
					detail.id = json.getString("id");
					detail.title = json.getString("title");
					detail.addr = json.getString("addr");
					detail.tel = json.getString("tel");
					detail.tui = json.getString("tui");
					detail.cheng = json.getString("cheng");
					detail.hui = json.getString("hui");
					detail.jingtitle = json.getString("jingtitle");
					detail.jingdesc = json.getString("jingdesc");
					detail.huidesc = json.getString("huidesc");
					detail.num = json.getString("num");
					return detail;
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(DetailBean detail) {
				if (detail == null) {
					Toast.makeText(DetailActivity.this, "网络异常,请检查网络..", Toast.LENGTH_SHORT).show();
					return;
				}
				ItemBean item = new ItemBean();
				item.id = detail.id;
				item.name = detail.title;
				item.address = detail.addr;
				item.call_number = detail.num;
				item.phone_number = detail.tel;
				item.tui = detail.tui;
				item.cheng = detail.cheng;
				item.hui = detail.hui;
				// The entry shows as its row in the listings does, call count included.
				ArrayList<ItemBean> items = new ArrayList<ItemBean>();
				items.add(item);
				// Builds the lone item's row with a null convertView, so it is freshly inflated,
				// and appends it to ll_detail.
				ll_detail.addView(new ItemAdapter(DetailActivity.this, items, true).getView(0, null, ll_detail));
				tv_tel.setText("电话：" + detail.tel);
				// Title and description go on two lines, e.g. "服务" and "保洁 月嫂" give "服务\n保洁 月嫂".
				tv_jing.setText(detail.jingtitle + "\n" + detail.jingdesc);
				tv_hui.setText(detail.huidesc);
				// bean is set last, after the views are filled, so the buttons only act once the
				// entry is on screen.
				bean = item;
			}
		}.execute();
	}
}
