/*
 * Drives the album, own-photo detail and publish screens under Robolectric. The tests put their
 * data on the server directly with AppTest helpers, then log a user in and build the screen.
 * Assertions read both the views and the server's stored photos through photosOf, so each action
 * is checked on screen and in storage. Confirmation dialogs are answered with answerDialog.
 * Screens opened for a result are built from the recorded intent, and their result is handed back
 * with receiveResult; the album needs that result to update its rows.
 */
package com.melritec.bnm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.melritec.bnm.managealbum.ManageAlbumActivity;
import com.melritec.bnm.publishphotoactivity.PublishPhotoActivity;
import com.melritec.bnm.selfsinglephotoactivity.SelfSinglePhotoActivity;
import com.melritec.bnm.vo.NicePhoto;
import com.melritec.bnm.vo.User;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The album, an own photo's detail, publishing a photo. */
public class AlbumTest extends AppTest {

	/**
	 * Builds a fully set-up album screen for the owner. The id travels as a string extra, so user
	 * id 3 becomes "3". Comparing this id with the logged-in user decides the title and whether
	 * rows offer delete, as the two album checks below show.
	 */
	private static ManageAlbumActivity album(User owner) {
		Intent intent = new Intent().putExtra("userid", owner.getUserId() + "");
		return Robolectric.buildActivity(ManageAlbumActivity.class, intent).setup().get();
	}

	/**
	 * Must follow the click that opened the dialog; otherwise it answers an older dialog, or
	 * throws when no dialog has been shown yet.
	 */
	private static void answerDialog(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
	}

	@Test
	public void albumListsAndDeletesOwnPhotos() throws Exception {
		startApp();
		User me = newUser("1");
		// Both users are sex "1", so the count of 2 below can come only from filtering by owner,
		// not by sex.
		User her = newUser("1");
		publish(me, "one");
		publish(me, "two");
		// publish waits for the next second after each photo, so each photo gets its own publish
		// time and "two" sorts ahead of "one".
		publish(her, "hers");
		logIn(me);
		ManageAlbumActivity mine = album(me);
		ListView list = (ListView) mine.findViewById(R.id.managealbum_listview);
		assertEquals("我的相册", text(mine.getWindow().getDecorView(), R.id.managealbum_title_text_tv));
		// The list fills asynchronously. Waiting for laid-out children as well as the adapter
		// makes getChildAt(0) below a real row.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
		assertEquals(2, list.getCount());
		assertEquals("two", text(list.getChildAt(0), R.id.managealbum_listview_context_tv));
		View delete = list.getChildAt(0).findViewById(R.id.managealbum_listview_deletepic_iv);
		assertEquals(View.VISIBLE, delete.getVisibility());

		// Delete first asks for confirmation, and only the positive answer removes the photo; the
		// list and photosOf both confirm the removal.
		delete.performClick();
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> list.getCount() == 1);
		assertEquals("one", text(list.getChildAt(0), R.id.managealbum_listview_context_tv));
		assertEquals(1, photosOf(me).length);

		// Still logged in as me, so her album shows the other title and hides delete on every row.
		ManageAlbumActivity hers = album(her);
		ListView herList = (ListView) hers.findViewById(R.id.managealbum_listview);
		assertEquals("TA的相册", text(hers.getWindow().getDecorView(), R.id.managealbum_title_text_tv));
		waitFor(() -> herList.getAdapter() != null);
		// Only the adapter was awaited, so the row is bound fresh through row() rather than read
		// from possibly absent children.
		assertEquals(View.GONE, row(herList, 0).findViewById(R.id.managealbum_listview_deletepic_iv).getVisibility());
	}

	@Test
	public void ownPhotoDetailShowsAndTakesComments() throws Exception {
		startApp();
		User me = newUser("2");
		User her = newUser("1");
		int photoId = publish(me, "mine");
		post("PublishCommentServlet", "photoid", photoId + "", "userid", her.getUserId() + "", "commenttext", "pretty");
		// Read before any screen opens, so the detail's publish time can be compared with the
		// server's exact string.
		NicePhoto photo = photosOf(me)[0];
		logIn(me);
		ManageAlbumActivity mine = album(me);
		ListView list = (ListView) mine.findViewById(R.id.managealbum_listview);
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
		list.getChildAt(0).performClick();
		// The row opens the detail for a result with request code 6; this same intent is later
		// handed back through receiveResult.
		IntentForResult opened = shadowOf(mine).getNextStartedActivityForResult();
		assertEquals(6, opened.requestCode);

		SelfSinglePhotoActivity detail = Robolectric.buildActivity(SelfSinglePhotoActivity.class, opened.intent).setup().get();
		View screen = detail.getWindow().getDecorView();
		ListView comments = (ListView) detail.findViewById(R.id.selfsinglephoto_commentlistview_lv);
		assertEquals(photo.getPublishTime(), text(screen, R.id.selfsinglephoto_listview_first_item_publishtime_tv));
		assertEquals("mine", text(screen, R.id.selfsinglephoto_listview_first_item_context_tv));
		// No likes and the one comment she posted.
		assertEquals("0", text(screen, R.id.selfsinglephoto_item_yanzhi_value));
		assertEquals("1", text(screen, R.id.selfsinglephoto_item_pinglun_value));
		assertNotNull(((ImageView) detail.findViewById(R.id.selfsinglephoto_listview_first_item_nicephoto_img)).getDrawable());
		// The comment list shows one more position than there are comments: 1 comment gives 2, and
		// comments start at position 1.
		waitFor(() -> comments.getCount() == 2);
		assertEquals("pretty", text(row(comments, 1), R.id.othersinglephoto_commentlist_comment_tv));

		((EditText) detail.findViewById(R.id.selfsinglephoto_editcomment_et)).setText("thanks");
		click(detail, R.id.selfsinglephoto_publishcomment_btn);
		waitFor(() -> comments.getCount() == 3);
		// The new comment takes position 1, ahead of hers, so comments run newest first.
		assertEquals("thanks", text(row(comments, 1), R.id.othersinglephoto_commentlist_comment_tv));
		assertEquals("2", text(screen, R.id.selfsinglephoto_item_pinglun_value));
		assertEquals(2, photosOf(me)[0].getCommentNum());

		click(detail, R.id.selfsinglephoto_back_img);
		// Back sets the result, which reaches the album only through receiveResult; the album row
		// must then read the new comment count.
		shadowOf(mine).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		waitFor(() -> text(list.getChildAt(0), R.id.managealbum_listview_pinglun_tv).equals("2"));
	}

	@Test
	public void publishPhoto() throws Exception {
		startApp();
		User me = newUser("1");
		logIn(me);
		ActivityController<PublishPhotoActivity> screen = Robolectric.buildActivity(PublishPhotoActivity.class).setup();
		// Publishing before a picture is chosen does nothing: the screen stays open and no photo
		// is stored.
		click(screen.get(), R.id.publishphoto_publish_image);
		assertFalse(screen.get().isFinishing());
		assertEquals(0, photosOf(me).length);

		// The shot below is written to the path the app puts in EXTRA_OUTPUT, and ImageIO does not
		// create missing folders.
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/camera");
		camera.mkdirs();
		click(screen.get(), R.id.publishactivity_choosephoto_img);
		// The positive answer takes the camera, as the ACTION_IMAGE_CAPTURE check shows; the
		// negative answer opens the picker.
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		IntentForResult shot = waitFor(() -> shadowOf(screen.get()).getNextStartedActivityForResult());
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// Plays the camera by writing an 80x60 PNG at the output path the app chose.
		Gallery.write(new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 80, 60);
		// the system may end the screen while the camera is in front: the new one takes the picture
		PublishPhotoActivity publish = screen.recreate().get();
		// The result carries no data, so the recreated screen must find the shot from what it kept
		// across recreation.
		shadowOf(publish).callOnActivityResult(shot.requestCode, Activity.RESULT_OK, new Intent());
		View choose = publish.findViewById(R.id.publishactivity_choosephoto_img);
		View chosen = publish.findViewById(R.id.publishactivity_loadphoto_img);
		assertEquals(View.VISIBLE, chosen.getVisibility());
		assertEquals(View.GONE, choose.getVisibility());

		// Removing the picture brings the chooser back and leaves publish unclickable.
		click(publish, R.id.publishactivity_deletephoto_img);
		assertEquals(View.VISIBLE, choose.getVisibility());
		assertEquals(View.GONE, chosen.getVisibility());
		assertFalse(publish.findViewById(R.id.publishphoto_publish_image).isClickable());

		// a picker that gives no file path: the picture is read through its address
		File document = new File(Environment.getExternalStorageDirectory(), "document.png");
		Gallery.write(document, 40, 40);
		choose.performClick();
		answerDialog(DialogInterface.BUTTON_NEGATIVE);
		IntentForResult picker = waitFor(() -> shadowOf(publish).getNextStartedActivityForResult());
		// The data is a file address to a 40x40 picture.
		shadowOf(publish).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(document)));
		assertEquals(View.VISIBLE, chosen.getVisibility());

		choose.performClick();
		answerDialog(DialogInterface.BUTTON_NEGATIVE);
		IntentForResult gallery = waitFor(() -> shadowOf(publish).getNextStartedActivityForResult());
		shadowOf(publish).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(Gallery.pick(new File(Environment.getExternalStorageDirectory(), "DCIM"), 50, 50)));
		assertTrue(publish.findViewById(R.id.publishphoto_publish_image).isClickable());
		((EditText) publish.findViewById(R.id.activity_publishphoto_addtext)).setText("my photo");

		// the saved login names a user the server does not know
		RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit().putInt("userid", -5).commit();
		click(publish, R.id.publishphoto_publish_image);
		waitFor(() -> "发表失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(publish.isFinishing());

		// Overwrites the bad saved id with the real user.
		logIn(me);
		click(publish, R.id.publishphoto_publish_image);
		waitFor(() -> "发表成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(publish.isFinishing());
		// Index 0 is the newest photo.
		assertEquals("my photo", photosOf(me)[0].getContentText());
	}
}
