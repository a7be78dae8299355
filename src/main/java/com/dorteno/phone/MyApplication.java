/*
 * Keeps a static reference to the Application object and a list of registered screens; screens add
 * themselves in onCreate, and exit finishes each in turn and empties the list.
 */
package com.dorteno.phone;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;

/**
 * Holds every screen that registers, so that exit can close them all.
 */
public class MyApplication extends Application {
	/**
	 * Set in onCreate; getInstance returns null before that.
	 */
	private static MyApplication instance;
	private ArrayList<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
