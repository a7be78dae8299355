/*
 * Caches a row's TextViews so recycled rows skip repeated lookups.
 */
package com.dorteno.phone.adapter;

import android.widget.TextView;

class ViewHolder {
	TextView tv_name;
	TextView tv_number;
	TextView tv_tui, tv_cheng, tv_hui;
	TextView tv_address;
}
