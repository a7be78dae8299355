/*
 * Binds `ItemBean` rows into list items, reusing inflated views through a ViewHolder kept as each
 * view's tag. It reads straight from the list the caller passes, so the caller's changes show
 * after notifyDataSetChanged. `isShow` turns the dial-count line on or off, and each of the three
 * flag fields shows its label only when it equals "1".
 */
package com.dorteno.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorteno.phone.R;
import com.dorteno.phone.bean.ItemBean;

import java.util.ArrayList;

public class ItemAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ItemBean> beans;
	/**
	 * Fixed at construction; true shows the dial count on every row.
	 */
	private boolean isShow;

	public ItemAdapter(Context context, ArrayList<ItemBean> beans, boolean isShow) {
		super();
		this.context = context;
		this.beans = beans;
		this.isShow = isShow;
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the bean; callers index their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A view is inflated only when none is recycled; otherwise the cached holder saves the
		// findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.type_list_item, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_item_name);
			holder.tv_tui = (TextView) convertView.findViewById(R.id.tv_item_tui);
			holder.tv_cheng = (TextView) convertView.findViewById(R.id.tv_item_cheng);
			holder.tv_hui = (TextView) convertView.findViewById(R.id.tv_item_hui);
			holder.tv_number = (TextView) convertView.findViewById(R.id.tv_item_number);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_item_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ItemBean bean = beans.get(position);
		holder.tv_name.setText(bean.name);
		holder.tv_name.getPaint().setFakeBoldText(true);
		// Visibility is set in both branches because a recycled view may still carry the previous
		// row's state.
		if (isShow) {
			holder.tv_number.setVisibility(View.VISIBLE);
			holder.tv_number.setText("已有" + bean.call_number + "人拨打");
		} else {
			holder.tv_number.setVisibility(View.GONE);
		}
		holder.tv_address.setText(bean.address);
		// Only the exact string "1" shows the label; any other value hides it.
		if (bean.tui.equals("1")) {
			holder.tv_tui.setVisibility(View.VISIBLE);
		} else {
			holder.tv_tui.setVisibility(View.GONE);
		}
		if (bean.cheng.equals("1")) {
			holder.tv_cheng.setVisibility(View.VISIBLE);
		} else {
			holder.tv_cheng.setVisibility(View.GONE);
		}
		if (bean.hui.equals("1")) {
			holder.tv_hui.setVisibility(View.VISIBLE);
		} else {
			holder.tv_hui.setVisibility(View.GONE);
		}
		return convertView;
	}
}
