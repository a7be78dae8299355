/*
 * Lists the rows of the table named by `table`, read on a background thread into `beans`, the same
 * list `ItemAdapter` draws from. Tapping a row opens the detail screen with that row's id. The
 * clear icon or a long press opens a confirm dialog that deletes from the database and from
 * `beans` together, then refreshes the adapter. The back icon starts the main screen and closes
 * this one.
 */
package com.dorteno.phone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorteno.phone.adapter.ItemAdapter;
import com.dorteno.phone.bean.ItemBean;
import com.dorteno.phone.utils.MyOpenHelper;

import java.util.ArrayList;

public class SaveActivity extends Activity {
	private ImageView iv_back, iv_gc;
	private ListView lv_save;
	private ArrayList<ItemBean> beans;
	private ItemAdapter adapter;
	private ProgressBar pb_loading;
	/**
	 * Holds the most recent confirm dialog so the OK and cancel handlers built in createDelDialog
	 * can dismiss it; each new dialog replaces it.
	 */
	private AlertDialog dialog;
	/**
	 * The table listed here; CallActivity names the record table.
	 */
	protected String table = MyOpenHelper.COLLECT_TABLE_NAME;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save);
		initView();
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SaveActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		// The adapter keeps this same list, so the later addAll, remove and clear calls on `beans`
		// appear once notifyDataSetChanged runs; false hides the dial-count line.
		beans = new ArrayList<>();
		adapter = new ItemAdapter(SaveActivity.this, beans, false);
		lv_save.setAdapter(adapter);
		// Runs after the adapter is attached, so the task's onPostExecute can append rows and
		// notify it.
		getLocalData();
		iv_gc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type "1" means delete every row, so no bean is passed.
				createDelDialog("1", null);
			}
		});
		lv_save.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SaveActivity.this, DetailActivity.class);
				// The list position equals the index in `beans` because the adapter counts and
				// binds straight from that list.
				intent.putExtra("id", beans.get(position).id);
				startActivity(intent);
			}
		});
		lv_save.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				createDelDialog("2", beans.get(position));
				// consume the event so the item click does not also open the detail page
				return true;
			}
		});
		MyApplication.getInstance().addActivity(this);
		Toast.makeText(SaveActivity.this, "长按可删除单条记录...", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Type "1" deletes every row of `table`; any other type deletes only the row of `bean`, which
	 * must then be non-null.
	 */
	public void createDelDialog(final String type, final ItemBean bean) {
		View view = LayoutInflater.from(this).inflate(R.layout.activity_call_del, null);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_del_content);
		RelativeLayout rl_ok = (RelativeLayout) view.findViewById(R.id.rl_del_ok);
		RelativeLayout rl_cancel = (RelativeLayout) view.findViewById(R.id.rl_del_cancel);
		if (type.equals("1")) {
			tv_content.setText("你确定要删除所有记录吗？");
		} else {
			tv_content.setText("你确定要删除此条记录吗？");
		}
		rl_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type.equals("1")) {
					// The database is emptied first, then the in-memory list is cleared and
					// redrawn so the screen matches the table.
					MyOpenHelper.getInstance(SaveActivity.this).delete(table);
					beans.clear();
					adapter.notifyDataSetChanged();
				} else {
					MyOpenHelper.getInstance(SaveActivity.this).delete(table, bean.id);
					// The bean came from `beans` on the long press, so remove finds that same
					// object.
					beans.remove(bean);
					adapter.notifyDataSetChanged();
				}
				dialog.dismiss();
			}
		});
		rl_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		dialog = builder.create();
		// Zero spacing lets the inflated layout fill the dialog.
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
	}

	/**
	 * Fetches all rows of `table` off the main thread; onPostExecute runs on the main thread and
	 * either fills the list or, when no rows come back, shows a toast.
	 */
	private void getLocalData() {
		new AsyncTask<Void, Void, ArrayList<ItemBean>>() {
			@Override
			protected ArrayList<ItemBean> doInBackground(Void... params) {
				return MyOpenHelper.getInstance(SaveActivity.this).getAll(table);
			}

			@Override
			protected void onPostExecute(ArrayList<ItemBean> result) {
				// The spinner is hidden whether or not any rows were found.
				pb_loading.setVisibility(View.GONE);
				if (result.size() != 0) {
					// addAll appends, so this relies on `beans` still being empty; it runs once
					// from onCreate.
					beans.addAll(result);
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(SaveActivity.this, "暂无拨号记录..", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_save_back);
		lv_save = (ListView) findViewById(R.id.lv_save);
		pb_loading = (ProgressBar) findViewById(R.id.pb_save_loading);
		iv_gc = (ImageView) findViewById(R.id.iv_save_gc);
	}

}
