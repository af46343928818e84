/*
 * Exercises the main feed's pull-down refresh, load-more paging and sex filter. Photos are
 * published straight to the server, and the feed's rows are read through row(), which binds any
 * position on demand. A pull-down is a drag downward from the top; load-more is upward drags until
 * the last position shows. List counts include one header and one footer, so a count of 5 means 3
 * photos. down makes one feed's first load fail.
 */
package com.melritec.bnm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melritec.bnm.mainpageactivity.MainPageActivity;
import com.melritec.bnm.vo.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The feed. */
public class FeedTest extends AppTest {

	private static String photoText(ListView list, int position) {
		// Binds the row anew, so positions off screen can be read too.
		return text(row(list, position), R.id.item_ofmainpage_content_text_tv);
	}

	private static void scrollToBottom(ListView list) {
		// At most five drags, stopping once the last position, the footer, is visible.
		for (int i = 0; i < 5 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			drag(list, 400, 50);
		}
	}

	private static void chooseSex(MainPageActivity feed, int item) {
		feed.findViewById(R.id.mainpage_changesex_layout).performClick();
		// The first click must show the popup; the item is then clicked inside the latest popup
		// window.
		shadowOf(feed.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	@Test
	public void pagesFiltersAndRefreshes() throws Exception {
		startApp();
		User her = newUser("1");
		User him = newUser("2");
		logIn(her);
		// a feed whose first load finds nothing fills on pull-down, newest first, of the shown sex
		MainPageActivity first = Robolectric.setupActivity(MainPageActivity.class);
		ListView firstList = (ListView) first.findViewById(R.id.main_page_listview);
		View noPic = first.findViewById(R.id.nopic_text);
		waitFor(() -> noPic.getVisibility() == View.VISIBLE);
		publish(her, "w1");
		publish(him, "m1");
		publish(her, "w2");
		// 10 to 400 is a downward drag, a pull-down.
		drag(firstList, 10, 400);
		// the list shows a header and a footer around the photos
		waitFor(() -> firstList.getCount() == 4);
		assertEquals("w2", photoText(firstList, 1));
		assertEquals("w1", photoText(firstList, 2));
		assertEquals(View.GONE, noPic.getVisibility());
		// m1 came after this feed started: the men's filter finds nothing and leaves no rows
		chooseSex(first, R.id.pop_item2);
		waitFor(() -> noPic.getVisibility() == View.VISIBLE);
		// Header and footer alone.
		assertEquals(2, firstList.getCount());

		// a new feed starts at its own first page, with the women's filter its title shows
		publish(her, "w3");
		MainPageActivity feed = Robolectric.setupActivity(MainPageActivity.class);
		ListView list = (ListView) feed.findViewById(R.id.main_page_listview);
		// The first page holds two photos here; w1 arrives only with load-more.
		waitFor(() -> list.getCount() == 4);
		assertEquals("w3", photoText(list, 1));
		assertEquals("w2", photoText(list, 2));

		scrollToBottom(list);
		waitFor(() -> list.getCount() == 5);
		assertEquals("w1", photoText(list, 3));

		scrollToBottom(list);
		// A further load-more finds nothing, and the count stays at 5.
		waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, list.getCount());

		chooseSex(feed, R.id.pop_item2);
		// 3 means m1 alone.
		waitFor(() -> list.getCount() == 3);
		assertEquals("m1", photoText(list, 1));
		assertEquals("只看男神", ((TextView) feed.findViewById(R.id.mainpage_choosesex_text)).getText().toString());

		// after a switch, load-more goes on from the switch's first page
		chooseSex(feed, R.id.pop_item3);
		// pop_item3 shows both sexes, again starting from the first page: w3, w2, then m1 and w1
		// after load-more, 6 in all.
		waitFor(() -> list.getCount() == 4);
		assertEquals("w3", photoText(list, 1));
		assertEquals("w2", photoText(list, 2));
		scrollToBottom(list);
		waitFor(() -> list.getCount() == 6);
		assertEquals("m1", photoText(list, 3));
		assertEquals("w1", photoText(list, 4));

		feed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A single back press is answered with this toast.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());

		// a feed whose first load fails takes newer photos on pull-down, then its first page
		down = true;
		MainPageActivity failed = Robolectric.setupActivity(MainPageActivity.class);
		ListView failedList = (ListView) failed.findViewById(R.id.main_page_listview);
		waitForAlert("网络连接出现错误");
		down = false;
		publish(her, "w4");
		drag(failedList, 10, 400);
		// The pull-down brings w4, published after the failure, to position 1.
		waitFor(() -> failedList.getCount() >= 3);
		assertEquals("w4", photoText(failedList, 1));
		scrollToBottom(failedList);
		// Load-more then continues with w3 and w2.
		waitFor(() -> failedList.getCount() >= 5);
		assertEquals("w3", photoText(failedList, 2));
		assertEquals("w2", photoText(failedList, 3));
	}
}
