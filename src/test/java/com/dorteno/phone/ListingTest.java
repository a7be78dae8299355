/*
 * Robolectric tests of IndexActivity, ItemActivity and DetailActivity against Host's stub server,
 * whose data the assertions depend on: three home categories, a category 1 of seven entries served
 * five then two, two tags, and entry 201 whose call count the server keeps. Background loads are
 * waited for by idling the main looper through Host.await. Started screens are read from the
 * application's shadow, and list sizes through the HeaderViewListAdapter that ItemActivity's
 * footer brings. Scrolling is played by calling the list's own scroll listener.
 */
package com.dorteno.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorteno.phone.bean.ItemBean;
import com.dorteno.phone.utils.MainConstants;
import com.dorteno.phone.utils.MyOpenHelper;
import com.dorteno.phone.utils.MySharedPreferences;
import com.dorteno.phone.utils.URLUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Home tab, category listings and entry detail, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class ListingTest {

	@Before
	public void setUp() throws Exception {
		// Points the proxy at the stub server and gives each test a fresh database helper.
		Host.start();
	}

	@Test
	public void homeFetchesTheCategoriesWhenNoneAreSavedAndATapOpensTheListing() throws Exception {
		// No categories are saved yet, so the home tab must fetch them itself.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		IndexActivity index = (IndexActivity) main.getLocalActivityManager().getCurrentActivity();
		ListView lv = (ListView) index.findViewById(R.id.lv_index);
		Host.await(() -> lv.getAdapter().getCount() == 3);
		assertEquals("餐饮美食", ((TextView) lv.getAdapter().getView(0, null, lv)).getText().toString());
		// Position 1 is the second category, whose cid in the served data is "2".
		lv.performItemClick(null, 1, 0);
		Intent open = nextStarted();
		assertEquals(ItemActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("2", open.getStringExtra("cid"));
		// The fetch also saved the list, so the name can be looked up afterwards.
		assertEquals("生活服务", IndexActivity.getNameFromSp(index, "2"));

		index.findViewById(R.id.tv_index_search).performClick();
		assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void homeListsTheSavedCategories() {
		MySharedPreferences.getMySharedPreferences(RuntimeEnvironment.getApplication())
				.setValue(LoadingActivity.LOCAL_LIST, "[{\"cid\":\"9\",\"cname\":\"本地\"}]");
		// Built on its own, with a list already saved, the home tab shows it at once and needs no
		// network wait.
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		ListView lv = (ListView) index.findViewById(R.id.lv_index);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("本地", ((TextView) lv.getAdapter().getView(0, null, lv)).getText().toString());
	}

	@Test
	public void listingPagesOnScrollAndReloadsForAPickedTag() throws Exception {
		ItemActivity item = Robolectric.buildActivity(ItemActivity.class,
				new Intent().putExtra("cid", "1")).setup().get();
		ListView lv = (ListView) item.findViewById(R.id.lv_item);
		// The first page holds five of category 1's seven entries, and the title shows the total:
		// "餐饮美食( 7 个)".
		Host.await(() -> entries(lv) == 5);
		assertEquals("餐饮美食( 7 个)", text(item, R.id.tv_item_title));
		View row = lv.getAdapter().getView(2, null, lv);
		assertEquals("好味快餐", text(row, R.id.tv_item_name));
		// Row 2 was called 7 times and its tui view is hidden, while row 0 shows its hui view.
		assertEquals("已有7人拨打", text(row, R.id.tv_item_number));
		assertEquals(View.GONE, row.findViewById(R.id.tv_item_tui).getVisibility());
		assertEquals(View.VISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_item_hui).getVisibility());

		// The first scroll to the end loads the last two entries; the second finds none, shows the
		// toast and keeps the count at 7.
		scrollToEnd(lv);
		Host.await(() -> entries(lv) == 7);
		scrollToEnd(lv);
		Host.await(() -> "数据已经全部加载.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(7, entries(lv));

		// The pull control opens a popup of the category's two tags; picking the second retitles
		// the listing "快餐( 4 个)" and reloads it with four entries.
		item.findViewById(R.id.iv_item_pull).performClick();
		ListView tags = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(2, tags.getAdapter().getCount());
		tags.performItemClick(null, 1, 0);
		assertEquals("快餐( 4 个)", text(item, R.id.tv_item_title));
		Host.await(() -> entries(lv) == 4);

		// Row 0 of the tag listing is entry 103, so the tap opens its detail.
		lv.performItemClick(null, 0, 0);
		Intent open = nextStarted();
		assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("103", open.getStringExtra("id"));
	}

	@Test
	public void aTagPickedWhileAPageLoadsListsOnlyThatTag() throws Exception {
		ItemActivity item = Robolectric.buildActivity(ItemActivity.class,
				new Intent().putExtra("cid", "1")).setup().get();
		ListView lv = (ListView) item.findViewById(R.id.lv_item);
		Host.await(() -> entries(lv) == 5);
		scrollToEnd(lv);
		item.findViewById(R.id.iv_item_pull).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
				.performItemClick(null, 1, 0);
		Host.await(() -> entries(lv) >= 4);
		assertEquals(4, entries(lv));
		assertEquals("好味快餐", text(lv.getAdapter().getView(0, null, lv), R.id.tv_item_name));
	}

	@Test
	public void listingOfAnUnknownCategorySaysTheNetworkFailed() throws Exception {
		// Category 99 is not in the served data, so the listing must end with the network toast.
		Robolectric.buildActivity(ItemActivity.class, new Intent().putExtra("cid", "99")).setup();
		Host.await(() -> "网络异常,请检查网络..".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void detailShowsTheEntryAndCallRecordsCountsAndDials() throws Exception {
		// The server's count is read first, since every call in any run raises it.
		int before = calls("201");
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
				new Intent().putExtra("id", "201")).setup().get();
		Host.await(() -> text(detail, R.id.tv_detail_tel).contains("0551-6002001"));
		assertEquals("安心家政", text(detail, R.id.tv_item_name));
		assertEquals("服务\n保洁 月嫂", text(detail, R.id.tv_detail_jing));

		detail.findViewById(R.id.tv_detail_call).performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0551-6002001", dial.getDataString());
		// The record row is written before the dialer opens, so it can be checked at once; the
		// count request runs on its own thread and is waited for.
		assertEquals("201", MyOpenHelper.getInstance(detail).getAll(MyOpenHelper.RECORD_TABLE_NAME).get(0).id);
		Host.await(() -> calls("201") == before + 1);

		// Two saves must leave a single row in the collect table.
		detail.findViewById(R.id.tv_detail_save).performClick();
		detail.findViewById(R.id.tv_detail_save).performClick();
		assertEquals("收藏成功..", ShadowToast.getTextOfLatestToast());
		ArrayList<ItemBean> saved = MyOpenHelper.getInstance(detail).getAll(MyOpenHelper.COLLECT_TABLE_NAME);
		assertEquals(1, saved.size());
		assertEquals("安心家政", saved.get(0).name);
	}

	@Test
	public void detailOfAnUnknownEntrySaysTheNetworkFailedAndStoresNothing() throws Exception {
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
				new Intent().putExtra("id", "999")).setup().get();
		Host.await(() -> "网络异常,请检查网络..".equals(ShadowToast.getTextOfLatestToast()));
		// After a failed load bean is still null, so save must store nothing.
		detail.findViewById(R.id.tv_detail_save).performClick();
		assertTrue(MyOpenHelper.getInstance(detail).getAll(MyOpenHelper.COLLECT_TABLE_NAME).isEmpty());
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static int entries(ListView lv) {
		// ItemActivity's list has a footer, so its adapter is a HeaderViewListAdapter; entries are
		// counted in the wrapped adapter, which leaves out the footer.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	static String text(Object parent, int id) {
		// The parent may be a View, such as a built row, or an Activity.
		View view = parent instanceof View ? ((View) parent).findViewById(id)
				: ((android.app.Activity) parent).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	/**
	 * What the list's own scroll listener hears when the user scrolls to the footer and stops.
	 */
	static void scrollToEnd(ListView lv) {
		// Reads ListView's private listener field, which holds the listener ItemActivity set.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(lv, "mOnScrollListener");
		int total = lv.getAdapter().getCount();
		// First visible 0 and visible count equal to total put the last row, the footer, on screen
		// before the scroll stops.
		listener.onScroll(lv, 0, total, total);
		listener.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/**
	 * Reads the entry's call count straight from the server; any failure fails the test.
	 */
	private static int calls(String id) {
		try {
			String result = new URLUtils().connectToURL(MainConstants.URL_DETAIL, "&id=" + id);
			return new JSONArray(result).getJSONObject(0).getInt("num");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
