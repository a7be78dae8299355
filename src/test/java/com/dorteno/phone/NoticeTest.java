/*
 * Drives the notice-board tab of MainActivity under Robolectric against the stub server that setUp
 * starts before each test. Both tests begin with board, which opens the tab and waits for the list
 * and the saved categories. One test follows a tap from the board into a notice's detail screen.
 * The other takes the publish form through two refused submissions, a failed upload and a
 * successful one, then checks that the board shows the new notice.
 */
package com.dorteno.phone;

import static com.dorteno.phone.ListingTest.nextStarted;
import static com.dorteno.phone.ListingTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dorteno.phone.utils.MySharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The notice board, a notice's detail and publishing, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	@Test
	public void boardListsTheNoticesAndATapShowsOne() throws Exception {
		ListView lv = (ListView) board(Robolectric.buildActivity(MainActivity.class).setup().get())
				.findViewById(R.id.lv_people);
		// The notice under test sits in the adapter's last row, and its view is built again for
		// each check with getView and no convertView.
		int last = lv.getAdapter().getCount() - 1;
		assertEquals("招聘厨师", text(lv.getAdapter().getView(last, null, lv), android.R.id.text1));
		assertEquals("招聘求职", text(lv.getAdapter().getView(last, null, lv), android.R.id.text2));
		// The click passes only the position, and the board's item listener then starts the detail
		// screen with the intent that nextStarted returns.
		lv.performItemClick(null, last, 0);
		Intent open = nextStarted();
		assertEquals(PeopleDetailActivity.class.getName(), open.getComponent().getClassName());

		PeopleDetailActivity detail = Robolectric.buildActivity(PeopleDetailActivity.class, open).setup().get();
		// The content field fills in after the detail loads, so the test waits for it before
		// checking the title.
		Host.await(() -> text(detail, R.id.tv_people_content).equals("老街火锅招聘厨师两名。"));
		assertEquals("招聘厨师", text(detail, R.id.tv_people_title));
	}

	@Test
	public void publishChecksTheFormStoresTheNoticeAndTheBoardShowsIt() throws Exception {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		PeopleActivity people = board(home.get());
		people.findViewById(R.id.tv_people_publish).performClick();
		Intent open = nextStarted();
		// The publish button reopens MainActivity with tag 3, and the MainActivity built from that
		// intent hosts PublishActivity as its current tab.
		assertEquals(3, open.getIntExtra("tag", 0));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		PublishActivity publish = (PublishActivity) main.getLocalActivityManager().getCurrentActivity();

		publish.findViewById(R.id.tv_publish).performClick();
		assertEquals("信息不全不能发布", ShadowToast.getTextOfLatestToast());
		// A refused form shows no dialog.
		assertNull(ShadowDialog.getLatestDialog());

		fill(publish, R.id.et_title, "出售旧书");
		fill(publish, R.id.et_content, "九成新教材");
		fill(publish, R.id.et_phone, "13900000000");
		// Resetting toasts makes the next assertion see a toast from this click and not the one
		// left by the first refusal; with title, content and phone filled but no category chosen,
		// the form is still refused.
		ShadowToast.reset();
		publish.findViewById(R.id.tv_publish).performClick();
		assertEquals("信息不全不能发布", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		publish.findViewById(R.id.rl_publish_select).performClick();
		ListView types = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_type_item);
		// Choosing row 1 of the category dialog writes its name into the select label.
		types.performItemClick(null, 1, 0);
		assertEquals("房屋租售", text(publish, R.id.tv_publish_select));
		String port = System.getProperty("http.proxyPort");
		// Pointing the proxy port at 1 makes this upload fail, as the awaited failure toast shows,
		// and the finally block restores the old port so the retry reaches the server.
		System.setProperty("http.proxyPort", "1");
		try {
			publish.findViewById(R.id.tv_publish).performClick();
			Host.await(() -> "上传失败..".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// After the failure the dialog is closed and the screen stays open for a retry.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(publish.isFinishing());
		publish.findViewById(R.id.tv_publish).performClick();
		Host.await(() -> "上传成功..".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(publish.isFinishing());

		// Pausing and resuming the home activity makes the board load again, and the new notice is
		// expected in row 0 with the category picked above.
		home.pause().resume();
		ListView lv = (ListView) people.findViewById(R.id.lv_people);
		Host.await(() -> text(lv.getAdapter().getView(0, null, lv), android.R.id.text1).equals("出售旧书"));
		assertEquals("房屋租售", text(lv.getAdapter().getView(0, null, lv), android.R.id.text2));
	}

	/**
	 * Opens the notice-board tab and waits for its notices and categories.
	 */
	private static PeopleActivity board(MainActivity main) throws Exception {
		main.findViewById(R.id.ll_bottom_people).performClick();
		PeopleActivity people = (PeopleActivity) main.getLocalActivityManager().getCurrentActivity();
		ListView lv = (ListView) people.findViewById(R.id.lv_people);
		Host.await(() -> lv.getAdapter().getCount() >= 2);
		// The categories are read back from preferences under the key ptl and must include the one
		// that the publish test picks.
		assertTrue(MySharedPreferences.getMySharedPreferences(people).getValue("ptl", "").contains("房屋租售"));
		return people;
	}

	private static void fill(PublishActivity publish, int id, String text) {
		((EditText) publish.findViewById(id)).setText(text);
	}
}
