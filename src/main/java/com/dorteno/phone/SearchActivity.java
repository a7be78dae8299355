/*
 * Search screen that takes a keyword, opens the result list with it and saves it to search
 * history. Saved history is loaded off the main thread into `search_list`, which the adapter
 * displays. Tapping a history entry copies it into the input box. The adapter asks for a deletion
 * by sending the handler message 0 with the entry text, and the handler removes it from the list
 * and the database.
 */
package com.dorteno.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dorteno.phone.adapter.SearchAdapter;
import com.dorteno.phone.utils.MyOpenHelper;

import java.util.ArrayList;

public class SearchActivity extends Activity {

	public static final String LOCAL_SEARCH_LIST = "lsl";
	private EditText et_input;
	private ImageView iv_search, iv_back;
	private ListView lv_search;
	private ArrayList<String> search_list;
	private SearchAdapter adapter;
	private MyOpenHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Fetched before initView because the click listener and the history task both use it.
		helper = MyOpenHelper.getInstance(this);
		setContentView(R.layout.activity_search);
		// Created before initView because the adapter is built on this list.
		search_list = new ArrayList<>();
		initView();
		MyApplication.getInstance().addActivity(this);
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_search_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et_input = (EditText) findViewById(R.id.et_input);
		iv_search = (ImageView) findViewById(R.id.iv_search_search);
		iv_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String input = et_input.getText().toString();
				// Blank or whitespace-only input is rejected, but the untrimmed text is what is
				// sent and saved, so " abc " keeps its spaces.
				if (input == null || input.trim().equals("")) {
					Toast.makeText(SearchActivity.this, "搜索内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(SearchActivity.this, ItemActivity.class);
					intent.putExtra("keys", input);
					// The flag is passed as the string "true", not a boolean.
					intent.putExtra("search", "true");
					startActivity(intent);
					// Search finishes after starting the results, so pressing back from the
					// results does not return here.
					helper.insertSearch(input);
					finish();
				}
			}
		});
		lv_search = (ListView) findViewById(R.id.lv_search);
		// The adapter gets the handler so it can request deletions.
		adapter = new SearchAdapter(search_list, this, handler);
		lv_search.setAdapter(adapter);
		lv_search.setDividerHeight(0);
		lv_search.setDivider(null);
		lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This only fills the box; the search still runs only from the search icon.
				et_input.setText(search_list.get(position));
			}
		});
		new AsyncTask<Void, Void, ArrayList<String>>() {
			@Override
			protected ArrayList<String> doInBackground(Void... params) {
				return helper.getAllSearch();
			}

			@Override
			protected void onPostExecute(ArrayList<String> result) {
				if (result.size() != 0) {
					search_list.addAll(result);
					adapter.notifyDataSetChanged();
				}
			}
		}.execute();
	}

	/**
	 * For what == 0, obj must be the entry text: the first equal entry is removed from the list,
	 * deleted from the database and the list redrawn; other codes are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String name = (String) msg.obj;
				search_list.remove(name);
				helper.deleteSearch(name);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};
}
