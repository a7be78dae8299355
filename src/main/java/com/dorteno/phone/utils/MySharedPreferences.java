package com.dorteno.phone.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the app's one preferences file.
 */
public class MySharedPreferences {
	private static final String NAME = "phone";
	private SharedPreferences sp;

	private MySharedPreferences(Context context) {
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static MySharedPreferences getMySharedPreferences(Context context) {
		return new MySharedPreferences(context);
	}

	public String getValue(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void setValue(String key, String value) {
		// commit, not apply: callers read the value back at once, some from other threads.
		sp.edit().putString(key, value).commit();
	}
}
