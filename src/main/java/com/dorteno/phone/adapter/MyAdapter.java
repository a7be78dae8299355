/*
 * Adapts a TagBean list to tag_item rows, each row a single TextView whose text comes from
 * getText. By default that is title plus count, e.g. title "快餐" with snum 4 gives "快餐( 4 个)";
 * PublishAdapter overrides getText to show the title alone. Item ids are the positions.
 */
package com.dorteno.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorteno.phone.R;
import com.dorteno.phone.bean.TagBean;

import java.util.ArrayList;

/**
 * One text row per TagBean: its title and count. Like ItemAdapter it holds the caller's list.
 */
public class MyAdapter extends BaseAdapter {
	private ArrayList<TagBean> beans;
	private Context context;

	public MyAdapter(ArrayList<TagBean> beans, Context context) {
		this.beans = beans;
		this.context = context;
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is used as it is and only its text is reset, which is enough because
			// the row is a single TextView.
			convertView = LayoutInflater.from(context).inflate(R.layout.tag_item, parent, false);
		}
		((TextView) convertView).setText(getText(beans.get(position)));
		return convertView;
	}

	protected String getText(TagBean bean) {
		return bean.title + "( " + bean.snum + " 个)";
	}
}
