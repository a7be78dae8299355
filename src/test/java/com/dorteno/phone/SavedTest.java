/*
 * Exercises the saved-list tab and the call-log tab, which MainActivity opens from its tag extra,
 * 2 and 1 here. Entries reach them only through store, which opens DetailActivity for an id, waits
 * for it to load from the stub server and presses its save or call button. The tests then check
 * the list rows, the ids their taps start with and what MyOpenHelper holds in its collect table.
 */
package com.dorteno.phone;

import static com.dorteno.phone.ListingTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.dorteno.phone.bean.ItemBean;
import com.dorteno.phone.utils.MyOpenHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The saved-list and call-log tabs, over entries that the detail screen stored.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedTest {

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	@Test
	public void savedListOpensDeletesOneAndClearsAllOnlyWhenConfirmed() throws Exception {
		// Two entries are saved in order, and the list shows the later one, 102, in row 0.
		store("101", R.id.tv_detail_save);
		store("102", R.id.tv_detail_save);
		SaveActivity save = (SaveActivity) tab(2);
		ListView lv = (ListView) save.findViewById(R.id.lv_save);
		Host.await(() -> lv.getAdapter().getCount() == 2);

		lv.performItemClick(null, 0, 0);
		assertEquals("102", nextStarted().getStringExtra("id"));

		// A long press on row 0 followed by the dialog's confirm button removes 102 from both the
		// list and the table, leaving 101.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rl_del_ok).performClick();
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("101", stored(MyOpenHelper.COLLECT_TABLE_NAME).id);

		save.findViewById(R.id.iv_save_gc).performClick();
		// Cancelling the clear-all dialog keeps the row, and only its confirm button empties both
		// the list and the table.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rl_del_cancel).performClick();
		assertEquals(1, lv.getAdapter().getCount());
		save.findViewById(R.id.iv_save_gc).performClick();
		AlertDialog clear = ShadowAlertDialog.getLatestAlertDialog();
		clear.findViewById(R.id.rl_del_ok).performClick();
		assertEquals(0, lv.getAdapter().getCount());
		assertTrue(MyOpenHelper.getInstance(save).getAll(MyOpenHelper.COLLECT_TABLE_NAME).isEmpty());
	}

	@Test
	public void callLogListsTheCalledEntriesAndSaysWhenEmpty() throws Exception {
		tab(1);
		// With nothing called yet, opening the call log only shows a toast.
		Host.await(() -> "暂无拨号记录..".equals(ShadowToast.getTextOfLatestToast()));

		store("104", R.id.tv_detail_call);
		CallActivity call = (CallActivity) tab(1);
		ListView lv = (ListView) call.findViewById(R.id.lv_save);
		Host.await(() -> lv.getAdapter().getCount() == 1);
		lv.performItemClick(null, 0, 0);
		assertEquals("104", nextStarted().getStringExtra("id"));
		// Pressing call puts the entry in the call log but leaves the collect table empty.
		assertTrue(MyOpenHelper.getInstance(call).getAll(MyOpenHelper.COLLECT_TABLE_NAME).isEmpty());
	}

	/**
	 * Opens the entry's detail and presses the given button there.
	 */
	private static void store(String id, int button) throws Exception {
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
				new Intent().putExtra("id", id)).setup().get();
		// The phone field is filled once the detail has loaded, so the button is pressed only
		// after that.
		Host.await(() -> ListingTest.text(detail, R.id.tv_detail_tel).length() > 0);
		detail.findViewById(button).performClick();
		// The start caused by the press is read off here, so the caller's next nextStarted sees
		// the list tap's start.
		nextStarted();
	}

	private static ItemBean stored(String table) {
		return MyOpenHelper.getInstance(RuntimeEnvironment.getApplication()).getAll(table).get(0);
	}

	private static android.app.Activity tab(int tag) {
		// Each call builds a new MainActivity whose tag extra chooses the tab, and returns its
		// current hosted activity.
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tag", tag)).setup().get();
		return main.getLocalActivityManager().getCurrentActivity();
	}
}
