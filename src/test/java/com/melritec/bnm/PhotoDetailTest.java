/*
 * Covers another user's photo detail. A feed row opens the detail for a result and hands over its
 * images through GlobalInfo. The detail's like and comment actions reach the server, and the
 * result brought back updates the feed row. headAndPhoto gives the owner a head image so a row has
 * one to pass on; comments are posted straight to the server. The second test uses down to make
 * the detail's loads fail, then retries.
 */
package com.melritec.bnm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.melritec.bnm.mainpageactivity.MainPageActivity;
import com.melritec.bnm.othersinglephotoactivity.OtherSinglePhotoActivity;
import com.melritec.bnm.selfcenter.SelfCenterActivity;
import com.melritec.bnm.util.GlobalInfo;
import com.melritec.bnm.vo.User;

import java.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A photo's detail with its comments, and the feed row afterwards. */
public class PhotoDetailTest extends AppTest {

	/** Gives her a head image, which a feed row hands over to the detail screen, and publishes her photo. */
	private static int headAndPhoto(User her) throws Exception {
		// The update takes every field at once, so her nickname, age 20 and sex "1" are sent again
		// unchanged.
		post("UpdatePersonalInfoServlet", "headimage", Base64.getEncoder().encodeToString(image()), "nickname",
				her.getNickName(), "age", "20", "sex", "1", "userid", her.getUserId() + "");
		return publish(her, "look");
	}

	@Test
	public void detailShowsLikesAndComments() throws Exception {
		startApp();
		User me = newUser("2");
		User her = newUser("1");
		int photoId = headAndPhoto(her);
		post("PublishCommentServlet", "photoid", photoId + "", "userid", her.getUserId() + "", "commenttext", "first");
		post("PublishCommentServlet", "photoid", photoId + "", "userid", her.getUserId() + "", "commenttext", "second");
		logIn(me);
		MainPageActivity feed = Robolectric.setupActivity(MainPageActivity.class);
		ListView feedList = (ListView) feed.findViewById(R.id.main_page_listview);
		waitForRows(feedList, 1);
		feedList.getChildAt(1).findViewById(R.id.item_ofmainpage_pinglun_img).performClick();
		// The comment icon opens the detail for a result with request code 4.
		ShadowActivity.IntentForResult opened = shadowOf(feed).getNextStartedActivityForResult();
		assertEquals(4, opened.requestCode);

		OtherSinglePhotoActivity detail = Robolectric.buildActivity(OtherSinglePhotoActivity.class, opened.intent).setup().get();
		View screen = detail.getWindow().getDecorView();
		ListView comments = (ListView) detail.findViewById(R.id.othersinglephoto_commentlist_lv);
		// 3 is the two comments plus position 0; comments run newest first from position 1.
		waitFor(() -> comments.getAdapter() != null && comments.getCount() == 3);
		assertEquals(her.getNickName(), text(screen, R.id.item_name_tv));
		assertEquals("look", text(screen, R.id.item_contenttext_tv));
		assertEquals("0", text(screen, R.id.item_yanzhinum_tv));
		assertEquals("2", text(screen, R.id.item_pinglunnum_tv));
		assertEquals("second", text(row(comments, 1), R.id.othersinglephoto_commentlist_comment_tv));
		assertEquals("first", text(row(comments, 2), R.id.othersinglephoto_commentlist_comment_tv));

		View like = detail.findViewById(R.id.item_dianzan_img);
		like.performClick();
		// The like shows at once on screen; the server count is awaited separately.
		assertFalse(like.isEnabled());
		assertEquals("1", text(screen, R.id.item_yanzhinum_tv));
		waitFor(() -> photosOf(her)[0].getPhotoYanzhi() == 1);

		((EditText) detail.findViewById(R.id.othersinglephoto_editcomment_et)).setText("nice");
		click(detail, R.id.othersinglephoto_publishcomment_btn);
		waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("3", text(screen, R.id.item_pinglunnum_tv));
		assertEquals("nice", text(row(comments, 1), R.id.othersinglephoto_commentlist_comment_tv));
		// The new comment carries the logged-in user's nickname.
		assertEquals(me.getNickName(), text(row(comments, 1), R.id.othersinglephoto_commentlist_commentername_tv));
		assertEquals(3, photosOf(her)[0].getCommentNum());

		// the new comment's avatar opens one's own center, which doesn't show the owner's head as one's own
		Drawable ownerHead = ((ImageView) detail.findViewById(R.id.item_head_image)).getDrawable();
		assertNotNull(ownerHead);
		row(comments, 1).findViewById(R.id.othersinglehoto_commentlist_commenterhead_img).performClick();
		Intent mine = nextStarted(detail);
		assertEquals(SelfCenterActivity.class.getName(), mine.getComponent().getClassName());
		SelfCenterActivity self = Robolectric.buildActivity(SelfCenterActivity.class, mine).setup().get();
		// Compares drawable instances, so the owner's head must not reappear as one's own.
		assertNotSame(ownerHead, ((ImageView) self.findViewById(R.id.selfcenter_headimage_img)).getDrawable());

		click(detail, R.id.othersinglephoto_backimage);
		// Only this handed-back result lets the feed row show 3 comments and 1 like.
		shadowOf(feed).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		waitFor(() -> text(feedList.getChildAt(1), R.id.item_ofmainpage_pinglun_x_value_tv).equals("3"));
		assertEquals("1", text(feedList.getChildAt(1), R.id.item_ofmainpage_yanzhi_value_tv));
	}

	@Test
	@Config(qualifiers = "h2000dp")// a screen tall enough for two rows
	public void laterRowHandsOverItsOwnImagesAndCommentsSurviveFailures() throws Exception {
		startApp();
		User me = newUser("2");
		User her = newUser("1");
		headAndPhoto(her);
		User you = newUser("1");
		publish(you, "yours");
		logIn(me);
		MainPageActivity feed = Robolectric.setupActivity(MainPageActivity.class);
		ListView feedList = (ListView) feed.findViewById(R.id.main_page_listview);
		// Children 1 and 2: "yours" is newest, so hers, with the head image, is child 2.
		waitForRows(feedList, 2);
		// each row hands its own head and photo to the detail screen
		View second = feedList.getChildAt(2);
		// Binding position 1 after child 2 was laid out means a click that used the latest bound
		// images would fail the checks below.
		row(feedList, 1);// another row bound afterwards, as scrolling does
		// Set before the click so the detail's own comment-list load fails as well.
		down = true;
		second.findViewById(R.id.item_ofmainpage_pinglun_img).performClick();
		// Identity checks: the exact drawables of this row must be the ones handed over.
		assertSame(((ImageView) second.findViewById(R.id.item_ofmainpage_head_image)).getDrawable(), GlobalInfo.headDrawable);
		assertSame(((ImageView) second.findViewById(R.id.item_ofmainpage_mian_photo_img)).getDrawable(),
				GlobalInfo.nicephotoDrawable);
		OtherSinglePhotoActivity detail = Robolectric.buildActivity(OtherSinglePhotoActivity.class,
				shadowOf(feed).getNextStartedActivityForResult().intent).setup().get();
		ListView comments = (ListView) detail.findViewById(R.id.othersinglephoto_commentlist_lv);

		// neither the comment list nor the comment gets through: the progress dialog goes
		((EditText) detail.findViewById(R.id.othersinglephoto_editcomment_et)).setText("nice");
		click(detail, R.id.othersinglephoto_publishcomment_btn);
		waitFor(() -> "评论失败".equals(ShadowToast.getTextOfLatestToast()));
		// The latest dialog is the progress dialog, and after the failure it is no longer showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		down = false;
		// The text is still "nice", so the same comment is sent again.
		click(detail, R.id.othersinglephoto_publishcomment_btn);
		waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		// The comment shows at position 1 even though the list's first load failed.
		assertEquals("nice", text(row(comments, 1), R.id.othersinglephoto_commentlist_comment_tv));
	}
}
