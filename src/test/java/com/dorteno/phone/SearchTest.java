/*
 * Tests the search screen against the stub server. The search helper builds a new SearchActivity,
 * types the keys and presses search without waiting. Each test then checks what followed: the
 * started ItemActivity intent and its results, the refusal of blank keys, or the stored history,
 * shown newest first, which can refill the input and delete a key.
 */
package com.dorteno.phone;

import static com.dorteno.phone.ListingTest.entries;
import static com.dorteno.phone.ListingTest.nextStarted;
import static com.dorteno.phone.ListingTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.dorteno.phone.utils.MyOpenHelper;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Search and its history, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	@Test
	public void searchOpensTheMatchingEntriesAndKeepsTheKeys() throws Exception {
		SearchActivity search = search("中山");
		Intent open = nextStarted();
		assertEquals(ItemActivity.class.getName(), open.getComponent().getClassName());
		// The flag travels as the string "true", not as a boolean extra.
		assertEquals("true", open.getStringExtra("search"));
		// The search screen closes itself after starting the results, and the key is kept in the
		// search history.
		assertTrue(search.isFinishing());
		assertEquals(Arrays.asList("中山"), MyOpenHelper.getInstance(search).getAllSearch());

		ItemActivity item = Robolectric.buildActivity(ItemActivity.class, open).setup().get();
		ListView lv = (ListView) item.findViewById(R.id.lv_item);
		// Results arrive from the server after setup, so the test waits for three entries before
		// checking the title and the third row's address.
		Host.await(() -> entries(lv) == 3);
		assertEquals("搜索结果", text(item, R.id.tv_item_title));
		assertEquals("中山路50号", text(lv.getAdapter().getView(2, null, lv), R.id.tv_item_address));
	}

	@Test
	public void blankKeysOpenNothing() {
		// Two spaces count as empty keys: a toast appears, nothing starts, the screen stays open
		// and nothing is stored.
		SearchActivity search = search("  ");
		assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
		assertFalse(search.isFinishing());
		assertTrue(MyOpenHelper.getInstance(search).getAllSearch().isEmpty());
	}

	@Test
	public void historyShowsNewestFirstFillsTheInputAndDeletes() throws Exception {
		search("火锅");
		search("快餐");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView lv = (ListView) search.findViewById(R.id.lv_search);
		// Each earlier search stored its key, so the new screen waits for both keys to load.
		Host.await(() -> lv.getAdapter().getCount() == 2);
		assertEquals("快餐", lv.getAdapter().getItem(0));

		// Tapping a history row copies its key into the input.
		lv.performItemClick(null, 1, 0);
		assertEquals("火锅", text(search, R.id.et_input));

		// The delete button is found in a newly built row 0 view, and idling the main looper runs
		// the work it queued before the list and the table are checked.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_search_del).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(Arrays.asList("火锅"), MyOpenHelper.getInstance(search).getAllSearch());
	}

	private static SearchActivity search(String keys) {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.et_input)).setText(keys);
		search.findViewById(R.id.iv_search_search).performClick();
		return search;
	}
}
