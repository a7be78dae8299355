package com.dorteno.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (mvn test -Dtest=StartApp), which plays the launcher's part under
 * Robolectric: it starts the stub server, launches the manifest's launcher activity, lets the
 * splash's work and timer run in real time, opens the MainActivity that it starts and prints what
 * the home tab lists and which tab button is selected. Its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	private static final int[] BUTTONS = {R.id.ll_bottom_call, R.id.ll_bottom_save, R.id.ll_bottom_people,
			R.id.ll_bottom_help};

	@Test
	public void start() throws Exception {
		Host.start();
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			next = shadowOf(splash).getNextStartedActivity();
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ListView lv = (ListView) main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.lv_index);
		Host.await(() -> lv.getAdapter().getCount() > 0);
		System.out.println("Home tab \"" + main.getLocalActivityManager().getCurrentId() + "\" lists:");
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			System.out.println("  " + ((TextView) lv.getAdapter().getView(i, null, lv)).getText());
		}
		String selected = "none (the home tab has no button)";
		for (int id : BUTTONS) {
			ViewGroup button = (ViewGroup) main.findViewById(id);
			if (((ColorDrawable) button.getBackground()).getColor() == 0xFFFF7F02) {
				selected = ((TextView) button.getChildAt(0)).getText().toString();
			}
		}
		System.out.println("Selected tab button: " + selected);
	}
}
