/*
 * Screen that only runs the base Activity setup and sets no layout.
 */
package com.dorteno.phone;

import android.app.Activity;
import android.os.Bundle;

public class SearchDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

}
