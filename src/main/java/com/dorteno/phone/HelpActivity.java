/*
 * Shows the help tab as a WebView made in code as the whole content view, loads URL_HELP into it,
 * and registers the screen so exit finishes it.
 */
package com.dorteno.phone;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.dorteno.phone.utils.MainConstants;

/**
 * The help tab: the server's help page in a WebView.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebView web = new WebView(this);
		setContentView(web);
		web.loadUrl(MainConstants.URL_HELP);
		MyApplication.getInstance().addActivity(this);
	}
}
