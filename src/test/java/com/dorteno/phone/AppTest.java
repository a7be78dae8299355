/*
 * Robolectric tests that drive LoadingActivity, MainActivity's tabs, HelpActivity and PushService
 * against the stub server that Host starts before each test. The splash tests watch the saved
 * category list and advance the main looper's clock. The tab tests click bottom bars, send back
 * keys and read the bars' background colours. The push test reads PushService's private timer and
 * task fields by reflection, runs the task once, then feeds answers to getPushMessage directly.
 */
package com.dorteno.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorteno.phone.utils.MainConstants;
import com.dorteno.phone.utils.MySharedPreferences;

import java.time.Duration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Splash, tabs, help tab and push notices.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * ARGB backgrounds of a selected and an unselected bottom bar; colour() reads them back from
	 * the bars' ColorDrawables.
	 */
	private static final int SELECTED = 0xFFFF7F02;
	private static final int UNSELECTED = 0xFF2C2C2C;

	@Before
	public void setUp() throws Exception {
		// Besides the server and proxy, Host.start clears MyOpenHelper's cached helper, so each
		// test gets a fresh database.
		Host.start();
	}

	@Test
	public void splashSavesCategoriesStartsPushAndOpensHomeAfterThreeSeconds() throws Exception {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertEquals(R.drawable.loading, shadowOf(((ImageView) loading.findViewById(R.id.iv_loading))
				.getDrawable()).getCreatedFromResId());
		// The splash must have started PushService during setup.
		assertEquals(PushService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedService().getComponent().getClassName());
		MySharedPreferences msp = MySharedPreferences.getMySharedPreferences(loading);
		// The categories arrive from a background thread, so the main looper is idled until the
		// saved list holds a category name the stub serves.
		Host.await(() -> msp.getValue(LoadingActivity.LOCAL_LIST, "").contains("餐饮美食"));
		// At 2.9 s nothing may have started yet; another 0.1 s reaches 3 s, when MainActivity
		// opens and the splash finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(loading).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(MainActivity.class.getName(),
				shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
		assertTrue(loading.isFinishing());
	}

	@Test
	public void splashKeepsTheCategoriesSavedWithinADay() throws Exception {
		MySharedPreferences msp = MySharedPreferences.getMySharedPreferences(RuntimeEnvironment.getApplication());
		// A "lst" time one minute old is within a day, so the splash must not fetch again; the
		// saved "[]" would otherwise be replaced by the served list.
		msp.setValue("lst", System.currentTimeMillis() - 60000 + "");
		msp.setValue(LoadingActivity.LOCAL_LIST, "[]");
		Robolectric.buildActivity(LoadingActivity.class).setup();
		// The half second gives any fetch that was started time to finish before the looper runs
		// its callback.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[]", msp.getValue(LoadingActivity.LOCAL_LIST, ""));
	}

	@Test
	public void tabsSwitchBackReturnsHomeAndConfirmedQuitFinishesEveryScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LocalActivityManager tabs = main.getLocalActivityManager();
		assertEquals("index", tabs.getCurrentId());
		assertTrue(tabs.getCurrentActivity() instanceof IndexActivity);

		main.findViewById(R.id.ll_bottom_save).performClick();
		assertTrue(tabs.getCurrentActivity() instanceof SaveActivity);
		assertEquals(SELECTED, colour(main, R.id.ll_bottom_save));
		assertEquals(UNSELECTED, colour(main, R.id.ll_bottom_call));

		// Back from another tab returns home and clears that bar's highlight.
		back(main);
		assertEquals("index", tabs.getCurrentId());
		assertEquals(UNSELECTED, colour(main, R.id.ll_bottom_save));

		// Back on the home tab asks to quit: cancel keeps the screen, and ok finishes it together
		// with the embedded home tab.
		back(main);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rl_del_cancel).performClick();
		assertFalse(main.isFinishing());
		back(main);
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		quit.findViewById(R.id.rl_del_ok).performClick();
		assertTrue(main.isFinishing());
		assertTrue(tabs.getActivity("index").isFinishing());
	}

	@Test
	public void tagExtraOpensItsTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tag", 1)).setup().get();
		assertEquals("call", main.getLocalActivityManager().getCurrentId());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof CallActivity);
		assertEquals(SELECTED, colour(main, R.id.ll_bottom_call));
	}

	@Test
	public void helpTabOpensTheHelpPage() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_bottom_help).performClick();
		HelpActivity help = (HelpActivity) main.getLocalActivityManager().getCurrentActivity();
		// HelpActivity's WebView is the only child of the content view.
		View web = ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(MainConstants.URL_HELP, shadowOf((android.webkit.WebView) web).getLastLoadedUrl());
		assertEquals(SELECTED, colour(main, R.id.ll_bottom_help));
	}

	@Test
	public void pushPostsANotificationThatOpensTheMessagesScreen() {
		ServiceController<PushService> push = Robolectric.buildService(PushService.class).create();
		PushService service = push.get();
		// The timer is read before destroy, since destroy is what must cancel it.
		Timer timer = ReflectionHelpers.getField(service, "timer");
		push.destroy();
		// A destroyed service's timer is cancelled: it polls no more.
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			public void run() {
			}
		}, 0));
		((TimerTask) ReflectionHelpers.getField(service, "task")).run();
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		assertEquals(1, posted.size());
		Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("101", open.getStringExtra("id"));

		// Type 1 builds a DetailActivity intent with the id; posting replaces the earlier
		// notification, so 102 is what shows.
		service.getPushMessage("[{\"id\":\"102\",\"cid\":\"1\",\"title\":\"t\",\"content\":\"c\",\"status\":\"1\",\"type\":\"1\"}]");
		assertEquals("102", shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent().getStringExtra("id"));
		// Type 2 builds a PeopleDetailActivity intent with cid and id. The third message, with
		// status 0, posts nothing, so the notification left still carries id 2.
		service.getPushMessage("[{\"id\":\"2\",\"cid\":\"2\",\"title\":\"t\",\"content\":\"c\",\"status\":\"1\",\"type\":\"2\"}]");
		service.getPushMessage("[{\"id\":\"3\",\"cid\":\"2\",\"title\":\"t\",\"content\":\"c\",\"status\":\"0\",\"type\":\"2\"}]");
		// Without a new poll they take the same notification id: the last one posted stays.
		posted = shadowOf(nm).getAllNotifications();
		assertEquals(1, posted.size());
		open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(PeopleDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("2", open.getStringExtra("cid"));
		assertEquals("2", open.getStringExtra("id"));
	}

	private static int colour(MainActivity main, int id) {
		return ((ColorDrawable) main.findViewById(id).getBackground()).getColor();
	}

	private static void back(MainActivity main) {
		// Only ACTION_DOWN is sent, and MainActivity acts on that alone.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
