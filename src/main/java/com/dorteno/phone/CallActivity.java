package com.dorteno.phone;

import com.dorteno.phone.utils.MyOpenHelper;

/**
 * The call-log tab: SaveActivity's list over the record table, which DetailActivity fills on
 * each call.
 */
public class CallActivity extends SaveActivity {

	public CallActivity() {
		table = MyOpenHelper.RECORD_TABLE_NAME;
	}
}
