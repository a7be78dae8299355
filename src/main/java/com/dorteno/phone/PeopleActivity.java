/*
 * Each onResume starts a background task that fetches the notice categories, saving them under
 * "ptl" when the answer holds text. The same task then fetches the notice list, parses it into
 * PeopleBeans and replaces the contents of beans with them. The adapter is built over that same
 * beans list, so clearing and refilling it followed by notifyDataSetChanged redraws the rows. A
 * tap opens PeopleDetailActivity with the notice's id, without a cid.
 */
package com.dorteno.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorteno.phone.bean.PeopleBean;
import com.dorteno.phone.utils.MainConstants;
import com.dorteno.phone.utils.MySharedPreferences;
import com.dorteno.phone.utils.URLUtils;
import com.dorteno.phone.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The notice-board tab. It reloads the notices each time it shows, so a notice just published is
 * on the board, and saves the notice categories under "ptl" for PublishActivity.
 */
public class PeopleActivity extends Activity {
	/**
	 * Shared with the adapter, so it must be changed in place and never replaced, or the adapter
	 * keeps showing the old list.
	 */
	private ArrayList<PeopleBean> beans = new ArrayList<PeopleBean>();
	private ArrayAdapter<PeopleBean> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_people);
		ListView lv_people = (ListView) findViewById(R.id.lv_people);
		// text1 is passed as the field id, but getView overwrites it and also fills text2.
		adapter = new ArrayAdapter<PeopleBean>(this, android.R.layout.simple_list_item_2,
				android.R.id.text1, beans) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView inflates or reuses the two-line row and writes toString into
				// text1; the next lines replace that with title and set cname below it.
				View view = super.getView(position, convertView, parent);
				((TextView) view.findViewById(android.R.id.text1)).setText(beans.get(position).title);
				((TextView) view.findViewById(android.R.id.text2)).setText(beans.get(position).cname);
				return view;
			}
		};
		lv_people.setAdapter(adapter);
		lv_people.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PeopleActivity.this, PeopleDetailActivity.class);
				intent.putExtra("id", beans.get(position).id);
				startActivity(intent);
			}
		});
		findViewById(R.id.tv_people_publish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// MainActivity opens PublishActivity for tag 3.
				Intent intent = new Intent(PeopleActivity.this, MainActivity.class);
				intent.putExtra("tag", 3);
				startActivity(intent);
			}
		});
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		new AsyncTask<Void, Void, ArrayList<PeopleBean>>() {
			@Override
			protected ArrayList<PeopleBean> doInBackground(Void... params) {
				URLUtils utils = new URLUtils();
				// The categories are saved even if the list fetch then fails; a failed or blank
				// answer leaves whatever "ptl" already held.
				String types = utils.connectToURL(MainConstants.URL_PEOPLE_TYPE, "");
				if (Utils.isAvailable(types)) {
					MySharedPreferences.getMySharedPreferences(PeopleActivity.this).setValue("ptl", types);
				}
				String result = utils.connectToURL(MainConstants.URL_PEOPLE_LIST, "");
				try {
					ArrayList<PeopleBean> list = new ArrayList<PeopleBean>();
					// The notices sit under "result" in the answer's first object, e.g.
					// [{"result":[{"id":…,"title":…,"cname":…}]}].
					JSONArray array = new JSONArray(result).getJSONObject(0).getJSONArray("result");
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.getJSONObject(i);
						PeopleBean bean = new PeopleBean();
						bean.id = json.getString("id");
						bean.title = json.getString("title");
						bean.cname = json.getString("cname");
						list.add(bean);
					}
					return list;
				} catch (Exception e) {
					// Any failure, network or parsing, is reported as null.
					return null;
				}
			}

			@Override
			protected void onPostExecute(ArrayList<PeopleBean> result) {
				// On failure the rows already shown stay as they were.
				if (result == null) {
					Toast.makeText(PeopleActivity.this, "网络异常,请检查网络..", Toast.LENGTH_SHORT).show();
					return;
				}
				// Replacing rather than appending keeps one copy of each notice across repeated
				// onResume calls.
				beans.clear();
				beans.addAll(result);
				adapter.notifyDataSetChanged();
			}
		}.execute();
	}
}
