/*
 * A form screen for posting an entry. The user fills in a title, content and phone number, and
 * picks a category from a list cached in shared preferences under "ptl". The result is then sent
 * to the server on a background task. The chosen category id is kept in cid, which the selection
 * dialog's listener writes and postData reads. A reply whose "save" field is "1" closes the
 * screen. Every other outcome only shows a failure toast, so the user can try again.
 */
package com.dorteno.phone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorteno.phone.adapter.PublishAdapter;
import com.dorteno.phone.bean.TagBean;
import com.dorteno.phone.utils.MySharedPreferences;
import com.dorteno.phone.utils.URLUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class PublishActivity extends Activity {
	private ImageView iv_back;
	private RelativeLayout rl_select;
	private TextView tv_select;
	private TextView tv_publish;
	private EditText et_title,et_content,et_phone;
	private AlertDialog dialog;
	/**
	 * Stays null until a category is tapped in the dialog, and postData refuses to send while it
	 * is null.
	 */
	private String cid;
	/**
	 * Re-parsed each time the dialog opens; the click listener indexes into this same list by
	 * position.
	 */
	private ArrayList<TagBean> beans;
	/**
	 * Built once in onCreate, shown before the upload starts and dismissed on every branch of
	 * onPostExecute.
	 */
	private ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_publish);
		initView();
		pd = new ProgressDialog(this);
		pd.setTitle("温馨提示");
		pd.setMessage("数据正在上传,请等待..");
		MyApplication.getInstance().addActivity(this);
	}
	/**
	 * Builds a new dialog on every tap of the select row. If nothing is cached under "ptl", or
	 * parsing or adapter setup throws, no dialog appears and no message is shown.
	 */
	public void createDialog(){
		View view = LayoutInflater.from(this).inflate(R.layout.type_item, null);
		ListView lv = (ListView) view.findViewById(R.id.lv_type_item);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		MySharedPreferences pref = MySharedPreferences.getMySharedPreferences(this);
		String result = pref.getValue("ptl", "");
		if(result!=null&&!result.trim().equals("")){
			try {
				beans = IndexActivity.parseList(result);
				PublishAdapter adapter = new PublishAdapter(beans, this);
				lv.setDivider(null);
				lv.setDividerHeight(0);
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The position maps straight into beans because the adapter was built from
						// the same list.
						tv_select.setText(beans.get(position).title);
						cid = beans.get(position).sid;
						dialog.dismiss();
					}
				});
				// Assigned before show so the listener's dismiss call closes this instance rather
				// than an earlier one.
				dialog = builder.create();
				// Zero spacing lets the inflated list fill the dialog edge to edge.
				dialog.setView(view, 0,0,0 ,0);
				dialog.show();
			} catch (Exception e) {
			}
		}
	}
	private void initView(){
		et_title = (EditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_content);
		et_phone = (EditText) findViewById(R.id.et_phone);
		tv_publish = (TextView) findViewById(R.id.tv_publish);
		tv_publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postData();
			}
		});
		rl_select = (RelativeLayout) findViewById(R.id.rl_publish_select);
		rl_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createDialog();
			}
		});
		tv_select = (TextView) findViewById(R.id.tv_publish_select);
		iv_back = (ImageView) findViewById(R.id.iv_publish_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Checks title, content, phone and then category, stopping at the first that fails with the
	 * same toast; whitespace-only text counts as empty.
	 */
	protected void postData() {
		final String title = et_title.getText().toString();
		if(title==null||title.trim().equals("")){
			Toast.makeText(this, "信息不全不能发布", Toast.LENGTH_SHORT).show();
			return;
		}
		final String content = et_content.getText().toString();
		if(content==null||content.trim().equals("")){
			Toast.makeText(this, "信息不全不能发布", Toast.LENGTH_SHORT).show();
			return;
		}
		final String phone = et_phone.getText().toString();
		if(phone==null||phone.trim().equals("")){
			Toast.makeText(this, "信息不全不能发布", Toast.LENGTH_SHORT).show();
			return;
		}
		if(cid==null){
			Toast.makeText(this, "信息不全不能发布", Toast.LENGTH_SHORT).show();
			return;
		}
		// The network call runs in doInBackground, off the UI thread, while the pre and post steps
		// touch the dialog on the UI thread.
		new AsyncTask<Void,Void,String>(){
			@Override
			protected void onPreExecute() {
				pd.show();
			}
			@Override
			protected String doInBackground(Void... params) {
				URLUtils utils = new URLUtils();
				// The three text fields are URL-encoded, so a title "a b" is sent as title=a+b;
				// cid is appended unencoded.
				return utils.connectToURLPost("http://www.portal.example/mx/?type=bmxxsave", "", "&type=bmxxsave&cid="+cid+"&title="+URLEncoder.encode(title)+"&content="+URLEncoder.encode(content)+"&tel="+URLEncoder.encode(phone));
			}
			@Override
			protected void onPostExecute(String result) {
				if(result!=null&&!result.trim().equals("")){
					try {
						JSONObject jsonObject = new JSONObject(result);
						// If "save" is missing, getString throws and the catch below reports
						// failure. Only a trimmed "1" counts as success, so {"save":"0"} keeps the
						// screen open.
						String save = jsonObject.getString("save");
						if(save!=null&&save.trim().equals("1")){
							pd.dismiss();
							Toast.makeText(PublishActivity.this, "上传成功..", Toast.LENGTH_SHORT).show();
							finish();
						}else{
							pd.dismiss();
							Toast.makeText(PublishActivity.this, "上传失败..", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						pd.dismiss();
						Toast.makeText(PublishActivity.this, "上传失败..", Toast.LENGTH_SHORT).show();
					}
				}else{
					pd.dismiss();
					Toast.makeText(PublishActivity.this, "上传失败..", Toast.LENGTH_SHORT).show();
				}
			}
			
		}.execute();
	}
	
}
