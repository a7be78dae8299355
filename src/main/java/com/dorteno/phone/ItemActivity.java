/*
 * Shows a paged list of phone-book entries, either for one category or for a search, and lets the
 * user narrow a category by tag through a popup list. In category mode, loadType fetches the tags
 * first, fills the popup and title, then calls firstLoadData for page 1; in search mode,
 * loadSearch fetches pages directly. The scroll listener asks for the next page when the last row
 * is in view and scrolling stops, and isLoading keeps two requests from overlapping. The fields
 * page, sid, isLoading, isLastRow and item_beans are shared between the listeners and each task's
 * onPostExecute, all on the UI thread. Choosing a tag resets the page and the list before loading
 * again.
 */
package com.dorteno.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorteno.phone.adapter.ItemAdapter;
import com.dorteno.phone.adapter.MyAdapter;
import com.dorteno.phone.bean.ItemBean;
import com.dorteno.phone.bean.TagBean;
import com.dorteno.phone.utils.URLUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemActivity extends Activity {
	private Context context;
	private PopupWindow window;
	/**
	 * Written by loadType's background work and read in its onPostExecute to build the category
	 * title.
	 */
	private String cname;
	private String cnum;
	/**
	 * Parsed from the "cid" extra and left at 0 when that extra is missing or blank.
	 */
	private int cid;
	/**
	 * -1 means no tag has been picked; getItemList then leaves sid out of the request.
	 */
	private int sid=-1;
	/**
	 * Starts at 1, rises by one before each follow-up request and goes back to 1 when a tag is
	 * picked.
	 */
	private int page = 1;
	/**
	 * Set by onScroll once the last row, the footer, is visible; only the two onPostExecute
	 * methods clear it.
	 */
	private boolean isLastRow;
	private View footer;
	/**
	 * Set while a page request runs, from the first page on, and cleared in onPostExecute, so a
	 * scroll stop during a running request starts no second one.
	 */
	private boolean isLoading;
	/** The page request now running or last run; picking a tag cancels it. */
	private AsyncTask<Void, Void, ArrayList<ItemBean>> pageTask;
	private boolean isSearch;
	private boolean isClicked;
	private RelativeLayout rl_head;
	private RelativeLayout rl_footer;
	private TextView tv_title;
	private ImageView iv_back,iv_pull;
	private ArrayList<TagBean> tag_beans;
	private ArrayList<ItemBean> item_beans;
	private ListView lv_popup,lv_item;
	private MyAdapter my_adapter;
	private ItemAdapter adapter;
	private ProgressBar pb_loading;
	/**
	 * Search text from the "keys" extra, sent again with every search page.
	 */
	private String keys;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_item);
		findView();
		Intent intent = getIntent();
		String search = intent.getStringExtra("search");
		// Search mode needs the extra to be exactly "true" after trimming; the tag button is
		// hidden because search results have no tags.
		if(search != null && search.trim().equals("true")){
			iv_pull.setVisibility(View.INVISIBLE);
			isSearch = true;
			keys = intent.getStringExtra("keys");
			tv_title.setText("搜索结果");
		}else{
			String r_cid = intent.getStringExtra("cid");
			if(r_cid !=null && !r_cid.trim().equals("")){
				// parseInt throws NumberFormatException if the extra is not a whole number.
				cid = Integer.parseInt(r_cid);
				tv_title.setText(IndexActivity.getNameFromSp(this, r_cid));
			}
		}
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		iv_pull.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				int[] location = new int[2];
				rl_head.getLocationOnScreen(location);
				// NO_GRAVITY with screen coordinates puts the popup's left edge at the header's
				// right edge, one pixel below its bottom.
				window.showAtLocation(rl_head, Gravity.NO_GRAVITY, location[0]+rl_head.getWidth(), location[1] + rl_head.getHeight()+1);
			}
		});
		tag_beans = new ArrayList<TagBean>();
		// The popup is 200 px wide, and focusable is true so it takes touches and the Back key
		// while open.
		window = new PopupWindow(createPopupList(this, tag_beans), 200,
				LayoutParams.WRAP_CONTENT, true);
		window.setOutsideTouchable(true);
		// On older Android versions a PopupWindow closes on an outside touch only if it has a
		// background, so an empty drawable is set.
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setTouchable(true);
		item_beans = new ArrayList<ItemBean>();
		adapter = new ItemAdapter(this, item_beans, true);
		footer = LayoutInflater.from(this).inflate(
				R.layout.listview_footer, null);
		rl_footer = (RelativeLayout) footer.findViewById(R.id.rl_footer);
		// The footer is added before setAdapter because older ListView versions accept footers
		// only before an adapter is set.
		lv_item.addFooterView(footer);
		lv_item.setDivider(null);
		lv_item.setDividerHeight(0);
		lv_item.setAdapter(adapter);
		lv_item.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the footer row has no item behind it
				if (position >= item_beans.size()) {
					return;
				}
				Intent intent = new Intent(ItemActivity.this,
						DetailActivity.class);
				intent.putExtra("id", item_beans.get(position).id);
				startActivity(intent);
				
			}
		});
		// Set before the first request so that a scroll stop while page 1 loads starts no second
		// request.
		isLoading = true;
		// Search mode loads results at once; category mode loads tags, and loadType then starts
		// the page-1 item request.
		if(isSearch){
			loadSearch(keys);
		}else{
			loadType(cid);
		}
		
		lv_item.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Example: page 1 has been shown, the user scrolls to the footer and lifts the
				// finger; the state becomes idle, so page 2 is requested.
				if (isLastRow && scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& !isLoading) {
					// The footer is shown again because an earlier empty page hides it.
					rl_footer.setVisibility(View.VISIBLE);
					page++;
					isLoading = true;
					if(isSearch){
						loadSearch(keys);
					}else{
						firstLoadData(cid, sid, page, false);
					}
					
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// totalItemCount counts the footer row. Example: ten items plus the footer give 11
				// rows; first visible 5 plus 6 visible gives 11, so this is the last row.
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& totalItemCount > 0) {
					isLastRow = true;
				}
			}
		});
		MyApplication.getInstance().addActivity(this);
	}

	/**
	 * Reads the page field at request time; an empty page is treated as the end of the results.
	 */
	private void loadSearch(final String keys) {
		new AsyncTask<Void, Void, ArrayList<ItemBean>>() {

			@Override
			protected ArrayList<ItemBean> doInBackground(Void... params) {
				URLUtils utils = new URLUtils();
				String result = utils.connectToURL("http://www.phonebook.example/mx/?type=searchlist", "&keys="
						+ URLEncoder.encode(keys)+"&page="+page);
				ArrayList<ItemBean> beans = generateBeans(result);
				// An empty page becomes null, so onPostExecute shows the end-of-data toast and
				// hides the footer.
				if (beans.size() == 0) {
					beans = null;
				}
				return beans;
			}

			@Override
			protected void onPostExecute(ArrayList<ItemBean> result) {
				// Both flags are cleared whatever the result, so a later scroll stop can ask
				// again.
				isLoading = false;
				isLastRow = false;
				if (result != null) {
					pb_loading.setVisibility(View.GONE);
					item_beans.addAll(result);
					adapter.notifyDataSetChanged();
				} else {
					pb_loading.setVisibility(View.GONE);
					Toast.makeText(context, "数据已经全部加载.", Toast.LENGTH_SHORT).show();
					rl_footer.setVisibility(View.GONE);
				}
			}

		}.execute();
	}

	// 加载二级
	private void loadType(final int cid) {
		new AsyncTask<Void, Void, ArrayList<TagBean>>() {
			@Override
			protected ArrayList<TagBean> doInBackground(Void... params) {
				URLUtils utils = new URLUtils();
				String result = utils.connectToURL(
						"http://www.phonebook.example/mx/?type=taglist", "&cid=" + cid);
				// A null or blank response returns null, which onPostExecute reports as a network
				// error.
				if (result != null && !result.trim().equals("")) {
					try {
						ArrayList<TagBean> list = new ArrayList<TagBean>();
						JSONArray j_array = new JSONArray(result);
						// Expects an array whose first object holds cname, cnum and a "result"
						// array of tags, each with sid, title and snum.
						JSONObject obj = j_array.getJSONObject(0);
						cname = obj.getString("cname");
						cnum = obj.getString("cnum");
						j_array = obj.getJSONArray("result");
						for (int i = 0; i < j_array.length(); i++) {
							JSONObject json = j_array.getJSONObject(i);
							TagBean bean = new TagBean();
							bean.sid = json.getString("sid");
							bean.title = json.getString("title");
							bean.snum = json.getString("snum");
							list.add(bean);
						}
						return list;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(ArrayList<TagBean> result) {
				if (result != null) {
					tv_title.setText(cname+"( "+cnum+" 个)");
					tag_beans.addAll(result);
					my_adapter.notifyDataSetChanged();
					// isFirst is true here, so this request carries only cid and page, whatever
					// sid holds.
					firstLoadData(cid, sid, page, true);
				}else{
					// No item request is made here, and isLoading stays true from onCreate, so
					// scroll stops start none.
					pb_loading.setVisibility(View.GONE);
					Toast.makeText(context, "网络异常,请检查网络..", Toast.LENGTH_SHORT).show();
				}

			}
		}.execute();
	}

	/**
	 * The parameters are final copies, so later changes to page or sid do not change a request
	 * already running; the task is kept in pageTask so that a tag choice can cancel it.
	 */
	private void firstLoadData(final int cid,final int sid,final int page,final boolean isFirst) {
		pageTask = new AsyncTask<Void, Void, ArrayList<ItemBean>>() {
			@Override
			protected ArrayList<ItemBean> doInBackground(Void... params) {
				ArrayList<ItemBean> beans = getItemList(cid,sid,page,isFirst);
				// generateBeans always returns a list, so the size check cannot hit null.
				if (beans.size() == 0) {
					beans = null;
				}
				return beans;
			}

			@Override
			protected void onPostExecute(ArrayList<ItemBean> result) {
				isLoading = false;
				isLastRow = false;
				if (result != null) {
					pb_loading.setVisibility(View.GONE);
					item_beans.addAll(result);
					adapter.notifyDataSetChanged();
				} else {
					pb_loading.setVisibility(View.GONE);
					Toast.makeText(context, "数据已经全部加载.", Toast.LENGTH_SHORT).show();
					rl_footer.setVisibility(View.GONE);
				}
			}

		}.execute();
	}

	/**
	 * Does network I/O on the calling thread, so it is called from doInBackground. When isFirst is
	 * true or sid is -1, the query carries only cid and page; otherwise sid is added.
	 */
	public ArrayList<ItemBean> getItemList(int cid,int sid,int page,boolean isFirst) {
		URLUtils utils = new URLUtils();
		String result = null; 
		if(isFirst){
			result = utils
					.connectToURL("http://www.phonebook.example/mx/?type=tellist", "&cid="+ cid + "&page="+ page);
		}else if(sid == -1){
			result = utils
					.connectToURL("http://www.phonebook.example/mx/?type=tellist", "&cid="+ cid + "&page="+ page);
		} else {
			result = utils
					.connectToURL("http://www.phonebook.example/mx/?type=tellist", "&cid="+cid+"&sid=" + sid + "&page="+page);
		}
		return generateBeans(result);
	}

	/**
	 * Parses the same response shape as loadType, where each entry must have all eight keys. On
	 * any exception, including a null or non-JSON response or a missing key, the entries read so
	 * far are returned, so the list may be empty or stop short.
	 */
	public ArrayList<ItemBean> generateBeans(String result) {
		// This local list shadows the field, and the field is left untouched.
		ArrayList<ItemBean> item_beans = new ArrayList<ItemBean>();
		try {
			JSONArray j_array = new JSONArray(result);
			JSONObject json_obj = j_array.getJSONObject(0);
			JSONArray item_arrays = json_obj.getJSONArray("result");
			for (int i = 0; i < item_arrays.length(); i++) {
				JSONObject item_obj = item_arrays.getJSONObject(i);
				ItemBean bean = new ItemBean();
				bean.name = item_obj.getString("title");
				bean.call_number = item_obj.getString("num");
				bean.address = item_obj.getString("addr");
				bean.id = item_obj.getString("id");
				bean.phone_number = item_obj.getString("tel");
				bean.tui = item_obj.getString("tui");
				bean.cheng = item_obj.getString("cheng");
				bean.hui = item_obj.getString("hui");
				item_beans.add(bean);
			}
			return item_beans;
		} catch (Exception e) {
		}
		return item_beans;
	}

	private void findView() {
		tv_title = (TextView) findViewById(R.id.tv_item_title);
		iv_back = (ImageView) findViewById(R.id.iv_item_back);
		iv_pull = (ImageView) findViewById(R.id.iv_item_pull);
		rl_head = (RelativeLayout) findViewById(R.id.rl_item_head);
		lv_item = (ListView) findViewById(R.id.lv_item);
		pb_loading = (ProgressBar) findViewById(R.id.pb_item_loading);
	}

	private View createPopupList(Context context, ArrayList<TagBean> beans) {
		lv_popup = new ListView(context);
		// The adapter wraps the tag_beans field itself, so loadType's addAll plus
		// notifyDataSetChanged make new tags appear.
		my_adapter = new MyAdapter(tag_beans, context);
		lv_popup.setAdapter(my_adapter);
		lv_popup.setDividerHeight(5);
		lv_popup.setDivider(null);
		// A transparent hint keeps the list from drawing a solid colour behind rows while scrolling.
		lv_popup.setCacheColorHint(Color.TRANSPARENT);
		lv_popup.setSelector(new ColorDrawable(Color.BLACK));
		lv_popup.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With no header rows, the position indexes tag_beans directly.
				TagBean bean = tag_beans.get(position);
				tv_title.setText(bean.title + "( " + bean.snum + " 个)");
				window.dismiss();
				// parseInt throws if the server's sid is not a whole number.
				sid = Integer.parseInt(tag_beans.get(position).sid);
				// Picking a tag drops the running page request and restarts at page 1 with an
				// emptied list, and the progress bar shows until the first page arrives.
				if (pageTask != null) {
					// With cancel(false) the background work runs on, but AsyncTask then calls
					// onCancelled instead of onPostExecute, so the old page is not added to the
					// emptied list.
					pageTask.cancel(false);
				}
				isLoading = true;
				page = 1;
				item_beans.clear();
				adapter.notifyDataSetChanged();
				pb_loading.setVisibility(View.VISIBLE);
				firstLoadData(cid, sid, page, false);
				
			}
		});
		return lv_popup;
	}
}
