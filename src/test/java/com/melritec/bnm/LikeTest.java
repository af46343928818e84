/*
 * Checks a like on the feed. A like must reach the server as the user's praised list and the
 * photo's count. The row must then redraw as liked and disabled. A fresh feed must rebuild
 * GlobalInfo.praisedPhotosList from the server.
 */
package com.melritec.bnm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.melritec.bnm.mainpageactivity.MainPageActivity;
import com.melritec.bnm.util.GlobalInfo;
import com.melritec.bnm.vo.User;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Liking a photo on the feed. */
public class LikeTest extends AppTest {

	@Test
	public void likeIsRecordedShownAndRemembered() throws Exception {
		startApp();
		User me = newUser("2");
		User her = newUser("1");
		int photoId = publish(her, "like me");
		logIn(me);
		MainPageActivity feed = Robolectric.setupActivity(MainPageActivity.class);
		ListView list = (ListView) feed.findViewById(R.id.main_page_listview);
		// Child 1 is the first photo row, after the header.
		waitForRows(list, 1);
		View row = list.getChildAt(1);
		ImageView like = (ImageView) row.findViewById(R.id.item_ofmainpage_like_img);
		assertTrue(like.isEnabled());

		like.performClick();
		// The whole reply must equal a one-id JSON array, so id 7 must give ["7"]; this also rules
		// out a duplicate entry.
		waitFor(() -> post("PraisedPhotosListServlet", "userid", me.getUserId() + "").equals("[\"" + photoId + "\"]"));
		assertEquals(1, photosOf(her)[0].getPhotoYanzhi());
		// Read again, as the row may have been redrawn.
		View shown = list.getChildAt(1);
		assertEquals("1", text(shown, R.id.item_ofmainpage_yanzhi_value_tv));
		ImageView liked = (ImageView) shown.findViewById(R.id.item_ofmainpage_like_img);
		assertFalse(liked.isEnabled());
		// Proves the liked image comes from that drawable resource.
		assertEquals(R.drawable.mainpage_like_yidian_img, shadowOf(liked.getDrawable()).getCreatedFromResId());

		// the next start asks the server which photos were liked
		GlobalInfo.praisedPhotosList = new ArrayList<String>();
		Robolectric.setupActivity(MainPageActivity.class);
		waitFor(() -> GlobalInfo.praisedPhotosList.contains(photoId + ""));
	}
}
