/*
 * Stand-in for the analytics SDK's MobclickAgent, which no registry serves: it takes the session
 * calls that the app makes and records nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
