/*
 * Robolectric tests of where avatars and the self and other-user centers lead, and of the figures
 * those centers show. Likes are set up beforehand by posting to the server, before logIn. Each
 * navigation is checked by the class name and extras of the next started activity, read through
 * opened or nextStarted. The "1" users made here all display as 女, aged 20.
 */
package com.melritec.bnm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.melritec.bnm.completepersonalinfo.CompletePersonalInfo;
import com.melritec.bnm.mainpageactivity.MainPageActivity;
import com.melritec.bnm.managealbum.ManageAlbumActivity;
import com.melritec.bnm.otherusercenter.OtherUserCenterActivity;
import com.melritec.bnm.publishphotoactivity.PublishPhotoActivity;
import com.melritec.bnm.selfcenter.AboutBNMActivity;
import com.melritec.bnm.selfcenter.SelfCenterActivity;
import com.melritec.bnm.util.GlobalInfo;
import com.melritec.bnm.vo.User;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Avatars, the self center, another user's page. */
public class UserPageTest extends AppTest {

	/**
	 * Gives the class name of the next activity started by from, for checks that need no extras.
	 */
	private static String opened(Activity from) throws Exception {
		return nextStarted(from).getComponent().getClassName();
	}

	@Test
	public void avatarsOpenTheirOwnersPages() throws Exception {
		startApp();
		User me = newUser("1");
		User her = newUser("1");
		// Her photo is published before mine, which fixes the order of the rows below.
		publish(her, "hers");
		publish(me, "mine");
		logIn(me);
		MainPageActivity feed = Robolectric.setupActivity(MainPageActivity.class);
		ListView list = (ListView) feed.findViewById(R.id.main_page_listview);
		// Two photos fill four rows, and the test treats rows 1 and 2 as the photos.
		waitFor(() -> list.getCount() == 4);

		// Row 1 holds my photo, published after hers, so its avatar opens my own center. Row 2's
		// avatar opens her page and passes her id as the string extra userid.
		row(list, 1).findViewById(R.id.item_ofmainpage_head_image).performClick();
		assertEquals(SelfCenterActivity.class.getName(), opened(feed));
		row(list, 2).findViewById(R.id.item_ofmainpage_head_image).performClick();
		Intent other = nextStarted(feed);
		assertEquals(OtherUserCenterActivity.class.getName(), other.getComponent().getClassName());
		assertEquals(her.getUserId() + "", other.getStringExtra("userid"));
	}

	@Test
	public void selfCenterShowsWhatTheServerComputes() throws Exception {
		startApp();
		User me = newUser("1");
		int photoId = publish(me, "mine");
		// Two fresh users each like the photo once, so my yanzhi must read "2".
		for (int i = 0; i < 2; i++) {
			post("ClickLikeServlet", "userid", newUser("2").getUserId() + "", "photoid", photoId + "");
		}
		logIn(me);
		SelfCenterActivity self = Robolectric.setupActivity(SelfCenterActivity.class);
		View screen = self.getWindow().getDecorView();
		waitFor(() -> text(screen, R.id.selfcenter_yanzhi_tv).equals("2"));
		// nobody else here has a total over 1
		assertEquals(100 * (seq - 1) / seq + "%", text(screen, R.id.selfcenter_paiming_tv));
		assertEquals(me.getNickName(), text(screen, R.id.selfcenter_myname_tv));
		assertEquals("女", text(screen, R.id.selfcenter_mysex_tv));
		assertEquals("20", text(screen, R.id.selfcenter_myage_tv));

		// Each control of the center is checked by the activity it starts. The info editor also
		// gets comefrom "selfcenter" and the displayed sex, and the album gets my id as a string.
		click(self, R.id.selfcenter_topublishphoto_img);
		assertEquals(PublishPhotoActivity.class.getName(), opened(self));
		click(self, R.id.selfcenter_tochangeinfo_ll);
		Intent info = nextStarted(self);
		assertEquals(CompletePersonalInfo.class.getName(), info.getComponent().getClassName());
		assertEquals("selfcenter", info.getStringExtra("comefrom"));
		assertEquals("女", info.getStringExtra("sex"));
		click(self, R.id.selfcenter_tomanagephoto_rlayout);
		Intent album = nextStarted(self);
		assertEquals(ManageAlbumActivity.class.getName(), album.getComponent().getClassName());
		assertEquals(me.getUserId() + "", album.getStringExtra("userid"));
		click(self, R.id.selfcenter_aboutBNM);
		assertEquals(AboutBNMActivity.class.getName(), opened(self));
	}

	@Test
	public void otherUsersPageComparesAndLeadsToTheirAlbum() throws Exception {
		startApp();
		User me = newUser("2");
		User her = newUser("1");
		User fan = newUser("1");
		// The fan's like gives my photo yanzhi 1 while hers stays 0. That makes her rank "0%" and
		// the verdict say mine is higher.
		post("ClickLikeServlet", "userid", fan.getUserId() + "", "photoid", publish(me, "mine") + "");
		logIn(me);
		Intent intent = new Intent().putExtra("userid", her.getUserId() + "");
		OtherUserCenterActivity other = Robolectric.buildActivity(OtherUserCenterActivity.class, intent).setup().get();
		View screen = other.getWindow().getDecorView();
		waitFor(() -> text(screen, R.id.other_user_center_username_tv).equals(her.getNickName()));
		assertEquals("女", text(screen, R.id.other_user_center_usersex_tv));
		assertEquals("20", text(screen, R.id.other_user_center_userage_tv));
		assertEquals("0", text(screen, R.id.other_user_center_useryanzhi_tv));
		assertEquals("0%", text(screen, R.id.other_user_center_userpaiming_tv));
		View verdict = screen.findViewById(R.id.other_user_center_shuideyanzhigao_tv);
		// The verdict stays hidden until the compare button is pressed.
		assertEquals(View.GONE, verdict.getVisibility());

		click(other, R.id.other_user_center_shuideyanzhigao_img);
		assertEquals(View.VISIBLE, verdict.getVisibility());
		assertEquals("哇哦，你的颜值比TA高哦!", text(screen, R.id.other_user_center_shuideyanzhigao_tv));
		// The compare also records her id in GlobalInfo.isPKList, which is kept outside this
		// activity.
		assertTrue(GlobalInfo.isPKList.contains(her.getUserId()));

		// the PK is remembered when the page is opened again
		OtherUserCenterActivity again = Robolectric.buildActivity(OtherUserCenterActivity.class, intent).setup().get();
		View verdictAgain = again.findViewById(R.id.other_user_center_shuideyanzhigao_tv);
		waitFor(() -> verdictAgain.getVisibility() == View.VISIBLE);

		// The album link is taken from the first page, which is still set up, and it passes her
		// id, not mine.
		click(other, R.id.other_user_center_to_others_album_ll);
		Intent album = nextStarted(other);
		assertEquals(ManageAlbumActivity.class.getName(), album.getComponent().getClassName());
		assertEquals(her.getUserId() + "", album.getStringExtra("userid"));
	}
}
