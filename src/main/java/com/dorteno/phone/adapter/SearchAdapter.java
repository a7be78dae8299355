/*
 * Lists strings in search_item rows. Deleting is not done here: the adapter only reports the term
 * through the Handler and leaves the list itself to whoever owns it.
 */
package com.dorteno.phone.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorteno.phone.R;

import java.util.ArrayList;

/**
 * Rows of saved search terms. A row's delete control sends the handler message 0 with the term.
 */
public class SearchAdapter extends BaseAdapter {
	private ArrayList<String> list;
	private Context context;
	private Handler handler;

	public SearchAdapter(ArrayList<String> list, Context context, Handler handler) {
		this.list = list;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.search_item, parent, false);
		}
		final String name = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_search_name)).setText(name);
		// The listener is set again on every bind, so a recycled row reports the term it shows
		// now, not the one it was first built for.
		convertView.findViewById(R.id.tv_search_del).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The message has what = 0 and obj = the term; the handler runs it on its own
				// looper's thread.
				handler.obtainMessage(0, name).sendToTarget();
			}
		});
		return convertView;
	}
}
