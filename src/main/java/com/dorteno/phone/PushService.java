/*
 * A background service that polls the server two hours apart, starting 20 seconds after creation,
 * and turns the first entry of the returned JSON array into a notification. Tapping the
 * notification opens one of two detail screens, depending on the entry's type. notificationId is
 * shared between the timer task and getPushMessage. It is bumped on each poll, so each
 * notification gets its own id and pending intent instead of replacing the last. The timer is
 * created in onCreate and cancelled in onDestroy.
 */
package com.dorteno.phone;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dorteno.phone.utils.URLUtils;
import com.dorteno.phone.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushService extends Service {
	private Timer timer;
	private TimerTask task;
	/**
	 * 1000 × 60 × 60 × 2 = 7,200,000 ms, which is two hours between polls.
	 */
	private static final long PERIOD = 1000 * 60 * 60 * 2;
	/**
	 * The first poll runs 20,000 ms, or 20 seconds, after the service is created.
	 */
	private static final long DELAY = 20000;
	private NotificationManager nm;
	/**
	 * Incremented before each poll, so the first notification uses 10087.
	 */
	private int notificationId = 10086;
	@Override
	public void onCreate() {
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		timer = new Timer();
		// Polls the server for a push message every two hours, starting after a short delay
		task = new TimerTask() {
			@Override
			public void run() {
				// Bumped even when no notification follows, so posted ids can skip numbers.
				notificationId++;
				URLUtils utils = new URLUtils();
				String result = utils.connectToURL("http://www.portal.example/mx/ts.asp", "");
				if (result != null && !result.trim().equals("")) {
					getPushMessage(result);
				}
			}
		};
		// Timer runs the task on its own thread. schedule with a period is fixed-delay, measuring
		// each run from the start of the previous one.
		timer.schedule(task, DELAY, PERIOD);
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	@Override
	public void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Reads only element 0. Title, content, cid, id, status and type must each pass isAvailable,
	 * and status must equal "1". An empty array or a missing key throws, and the catch drops the
	 * message silently.
	 */
	public void getPushMessage(String result) {
		try {
			JSONArray array = new JSONArray(result);

			JSONObject jsonObject = array.getJSONObject(0);
			String title = jsonObject.getString("title");
			if (isAvailable(title)) {

				String content = jsonObject.getString("content");

				if (isAvailable(content)) {

					String cid = jsonObject.getString("cid");

					if (isAvailable(cid)) {

						String itemId = jsonObject.getString("id");

						if (isAvailable(itemId)) {

							String status = jsonObject.getString("status");

							if (isAvailable(status) && status.equals("1")) {

								String type = jsonObject.getString("type");

								if (isAvailable(type)) {

									Notification notification = new Notification(R.drawable.push_logo, title,
											System.currentTimeMillis());

									notification.defaults = Notification.DEFAULT_SOUND;

									notification.flags = Notification.FLAG_AUTO_CANCEL;

									Intent intent = null;
									// Type "1" passes only the item id. Any other type opens the
									// people screen with both cid and id.
									if (type.equals("1")) {
										intent = new Intent(PushService.this, DetailActivity.class);
										intent.putExtra("id", itemId);
									} else {
										intent = new Intent(PushService.this, PeopleDetailActivity.class);
										intent.putExtra("cid", cid);
										intent.putExtra("id", itemId);
									}
									// Using the per-poll id as the request code keeps pending
									// intents distinct, so FLAG_UPDATE_CURRENT does not overwrite
									// the extras of earlier notifications.
									PendingIntent pIntent = PendingIntent.getActivity(PushService.this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
									notification.setLatestEventInfo(PushService.this, title, content, pIntent);
									nm.notify(notificationId, notification);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	public boolean isAvailable(String value) {
		return Utils.isAvailable(value);
	}

}
