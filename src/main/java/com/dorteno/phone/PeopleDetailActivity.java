/*
 * Builds the query from the id extra, putting the cid extra in front when there is one: id "2"
 * with cid "2" gives "&cid=2&id=2". It fetches the notice in the background and fills title,
 * category, content and phone from the first object of the answer array, using optString so a
 * missing key shows as empty. A failed request or an answer that won't parse shows the network
 * toast and leaves the fields as the layout has them.
 */
package com.dorteno.phone;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.dorteno.phone.utils.MainConstants;
import com.dorteno.phone.utils.URLUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One notice, loaded by the id extra and the cid extra when the caller knows it.
 */
public class PeopleDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_people_detail);
		String cid = getIntent().getStringExtra("cid");
		String query = "&id=" + getIntent().getStringExtra("id");
		// Push notices pass a cid; taps in PeopleActivity's list don't, so the query then holds
		// only the id.
		if (cid != null) {
			query = "&cid=" + cid + query;
		}
		final String detail_query = query;
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				String result = new URLUtils().connectToURL(MainConstants.URL_PEOPLE_DETAIL, detail_query);
				try {
					// An empty array or a null answer throws here and becomes null.
					return new JSONArray(result).getJSONObject(0);
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(JSONObject json) {
				if (json == null) {
					Toast.makeText(PeopleDetailActivity.this, "网络异常,请检查网络..", Toast.LENGTH_SHORT).show();
					return;
				}
				((TextView) findViewById(R.id.tv_people_title)).setText(json.optString("title"));
				((TextView) findViewById(R.id.tv_people_cname)).setText(json.optString("cname"));
				((TextView) findViewById(R.id.tv_people_content)).setText(json.optString("content"));
				((TextView) findViewById(R.id.tv_people_tel)).setText("电话：" + json.optString("tel"));
			}
		}.execute();
		MyApplication.getInstance().addActivity(this);
	}
}
