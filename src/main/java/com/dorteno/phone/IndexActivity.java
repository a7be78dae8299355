package com.dorteno.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorteno.phone.adapter.PublishAdapter;
import com.dorteno.phone.bean.TagBean;
import com.dorteno.phone.utils.MainConstants;
import com.dorteno.phone.utils.MySharedPreferences;
import com.dorteno.phone.utils.URLUtils;
import com.dorteno.phone.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home tab. It lists the categories that LoadingActivity saved, fetching them itself when none
 * are saved yet; a tap opens that category in ItemActivity.
 */
public class IndexActivity extends Activity {
	private ListView lv_index;
	private ArrayList<TagBean> beans;
	private PublishAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_index);
		findViewById(R.id.tv_index_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(IndexActivity.this, SearchActivity.class));
			}
		});
		lv_index = (ListView) findViewById(R.id.lv_index);
		beans = getList(this);
		adapter = new PublishAdapter(beans, this);
		lv_index.setAdapter(adapter);
		lv_index.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(IndexActivity.this, ItemActivity.class);
				intent.putExtra("cid", beans.get(position).sid);
				startActivity(intent);
			}
		});
		if (beans.isEmpty()) {
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					return new URLUtils().connectToURL(MainConstants.URL_CLASS_TYPE, "");
				}

				@Override
				protected void onPostExecute(String result) {
					if (Utils.isAvailable(result)) {
						MySharedPreferences.getMySharedPreferences(IndexActivity.this)
								.setValue(LoadingActivity.LOCAL_LIST, result);
						beans.addAll(getList(IndexActivity.this));
						adapter.notifyDataSetChanged();
					}
				}
			}.execute();
		}
		MyApplication.getInstance().addActivity(this);
	}

	/**
	 * The saved categories; empty when none are saved or they don't parse.
	 */
	private static ArrayList<TagBean> getList(Context context) {
		try {
			return parseList(MySharedPreferences.getMySharedPreferences(context)
					.getValue(LoadingActivity.LOCAL_LIST, ""));
		} catch (Exception e) {
			return new ArrayList<TagBean>();
		}
	}

	/**
	 * A category list as the server sends it, [{"cid","cname"}, …], with cid as sid and cname as
	 * title. PublishActivity reads the notice categories with it too.
	 */
	static ArrayList<TagBean> parseList(String result) throws JSONException {
		ArrayList<TagBean> list = new ArrayList<TagBean>();
		JSONArray array = new JSONArray(result);
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			TagBean bean = new TagBean();
			bean.sid = json.getString("cid");
			bean.title = json.getString("cname");
			list.add(bean);
		}
		return list;
	}

	/**
	 * The saved name of category cid, or "" when it is unknown.
	 */
	public static String getNameFromSp(Context context, String cid) {
		for (TagBean bean : getList(context)) {
			if (bean.sid.equals(cid)) {
				return bean.title;
			}
		}
		return "";
	}
}
