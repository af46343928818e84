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

/** J6: the feed. */
public class FeedTest extends AppTest {

	private static String photoText(ListView list, int position) {
		return text(row(list, position), R.id.item_ofmainpage_content_text_tv);
	}

	private static void scrollToBottom(ListView list) {
		for (int i = 0; i < 5 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			drag(list, 400, 50);
		}
	}

	@Test
	public void pagesFiltersAndRefreshes() throws Exception {
		startApp();
		User her = newUser("1");
		User him = newUser("2");
		publish(her, "w1");
		publish(him, "m1");
		publish(her, "w2");
		publish(her, "w3");
		logIn(her);
		MainPageActivity feed = Robolectric.setupActivity(MainPageActivity.class);
		ListView list = (ListView) feed.findViewById(R.id.main_page_listview);
		waitFor(() -> list.getAdapter() != null);
		// the list shows a header and a footer around the photos
		assertEquals(4, list.getCount());
		assertEquals("w3", photoText(list, 1));
		assertEquals("w2", photoText(list, 2));

		scrollToBottom(list);
		waitFor(() -> list.getCount() == 5);
		assertEquals("w1", photoText(list, 3));

		scrollToBottom(list);
		waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, list.getCount());

		Thread.sleep(1100);// a photo published after the feed was loaded
		publish(her, "w4");
		publish(him, "m2");
		for (int i = 0; i < 5 && list.getFirstVisiblePosition() > 0; i++) {
			drag(list, 50, 400);
		}
		drag(list, 10, 400);
		waitFor(() -> list.getCount() == 6);
		assertEquals("w4", photoText(list, 1));
		assertEquals("w3", photoText(list, 2));

		feed.findViewById(R.id.mainpage_changesex_layout).performClick();
		View pop = shadowOf(feed.getApplication()).getLatestPopupWindow().getContentView();
		pop.findViewById(R.id.pop_item2).performClick();
		waitFor(() -> list.getCount() == 3);
		assertEquals("m1", photoText(list, 1));
		assertEquals("只看男神", ((TextView) feed.findViewById(R.id.mainpage_choosesex_text)).getText().toString());

		feed.findViewById(R.id.mainpage_changesex_layout).performClick();
		pop.findViewById(R.id.pop_item3).performClick();
		waitFor(() -> list.getCount() == 4);
		assertEquals("w3", photoText(list, 1));
		assertEquals("w2", photoText(list, 2));

		feed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
	}
}
