/*
 * Robolectric tests of the welcome screen, which prepares the image loader and the picture folders
 * and then, after a delay, opens either home or the feed. With no saved login it opens home. The
 * saved-login case stores a user through SharedPreferencesHelper and clears GlobalInfo.user first,
 * so the user the welcome screen restores can only come from storage.
 */
package com.melritec.bnm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melritec.bnm.home.HomeActivity;
import com.melritec.bnm.mainpageactivity.MainPageActivity;
import com.melritec.bnm.util.GlobalInfo;
import com.melritec.bnm.util.SharedPreferencesHelper;
import com.melritec.bnm.vo.User;
import com.melritec.bnm.welcomepage.WelcomePageActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The app's start. */
public class StartTest extends AppTest {

	@Test
	public void withoutSavedLoginOpensHomeAfterWelcome() throws Exception {
		WelcomePageActivity welcome = Robolectric.setupActivity(WelcomePageActivity.class);
		assertTrue(ImageLoader.getInstance().isInited());
		assertTrue(new File(GlobalInfo.lazyNicePhotoDir).isDirectory());
		assertTrue(new File(GlobalInfo.lazyUserHeadImageDir).isDirectory());
		assertTrue(new File(GlobalInfo.tempPicDir).isDirectory());
		// The clock is read before waiting for the next started activity. The gap of more than
		// 2000 ms shows the welcome screen holds for that delay before it opens home.
		long start = System.currentTimeMillis();
		Intent next = nextStarted(welcome);
		assertTrue(System.currentTimeMillis() - start > 2000);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		waitFor(welcome::isFinishing);
	}

	@Test
	public void leavingTheWelcomeScreenOpensNothing() throws Exception {
		// Back is pressed and the screen is destroyed at once. Sleeping 3500 ms, well past the
		// delay seen above, shows the pending start was dropped, not merely late.
		ActivityController<WelcomePageActivity> welcome = Robolectric.buildActivity(WelcomePageActivity.class).setup();
		welcome.get().onBackPressed();
		welcome.pause().stop().destroy();
		Thread.sleep(3500);
		assertNull(shadowOf(welcome.get()).getNextStartedActivity());
	}

	@Test
	public void savedLoginOpensFeedWithTheSavedUser() throws Exception {
		User saved = new User();
		saved.setUserId(7);
		saved.setNickName("lily");
		saved.setPhone("13800000007");
		saved.setSex("1");
		saved.setAge(21);
		new SharedPreferencesHelper().putUser(saved);
		GlobalInfo.user = null;

		WelcomePageActivity welcome = Robolectric.setupActivity(WelcomePageActivity.class);
		// These fields are read right after setup, so the saved user is restored while the welcome
		// screen starts, before it opens the feed.
		assertEquals(7, GlobalInfo.user.getUserId());
		assertEquals("lily", GlobalInfo.user.getNickName());
		assertEquals("1", GlobalInfo.user.getSex());
		assertEquals(21, GlobalInfo.user.getAge());
		Intent next = nextStarted(welcome);
		assertEquals(MainPageActivity.class.getName(), next.getComponent().getClassName());

		// the feed it opens says so when the server has no photos
		MainPageActivity feed = Robolectric.buildActivity(MainPageActivity.class, next).setup().get();
		TextView noPic = (TextView) feed.findViewById(R.id.nopic_text);
		// The message becomes visible only after the feed's query answers, hence the wait.
		waitFor(() -> noPic.getVisibility() == View.VISIBLE);
		assertEquals("没有查询到图片", noPic.getText().toString());
	}
}
