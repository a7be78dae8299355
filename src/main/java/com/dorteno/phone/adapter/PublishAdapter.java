package com.dorteno.phone.adapter;

import android.content.Context;

import com.dorteno.phone.bean.TagBean;

import java.util.ArrayList;

/**
 * Rows of category titles alone, as the publish dialog and the home tab list them.
 */
public class PublishAdapter extends MyAdapter {

	public PublishAdapter(ArrayList<TagBean> beans, Context context) {
		super(beans, context);
	}

	@Override
	protected String getText(TagBean bean) {
		return bean.title;
	}
}
