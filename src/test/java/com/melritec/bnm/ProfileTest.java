/*
 * Robolectric tests that drive the profile editor, the feedback form and the round-head screen
 * through helpers inherited from AppTest. Each app test first calls startApp, makes users with
 * newUser and signs one in with logIn before it opens an activity. It then checks the screen, the
 * shared GlobalInfo.user and, through post, what the server kept. Results that show up only later,
 * such as toasts and dialogs after a request, are awaited with waitFor rather than read at once.
 */
package com.melritec.bnm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.example.roundhead.CircularImage;
import com.example.roundhead.MainActivity;
import com.melritec.bnm.completepersonalinfo.CompletePersonalInfo;
import com.melritec.bnm.selfcenter.AboutBNMActivity;
import com.melritec.bnm.selfcenter.SelfCenterActivity;
import com.melritec.bnm.util.GlobalInfo;
import com.melritec.bnm.vo.User;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Editing the profile, feedback, the round head screen. */
public class ProfileTest extends AppTest {

	/**
	 * Edits every field once (nickname, age, sex and two head pictures) and submits. It checks the
	 * result locally and on the server, then checks the failure path when the server does not know
	 * the user.
	 */
	@Test
	public void editProfile() throws Exception {
		startApp();
		User me = newUser("1");
		logIn(me);
		SelfCenterActivity self = Robolectric.setupActivity(SelfCenterActivity.class);
		click(self, R.id.selfcenter_tochangeinfo_ll);
		CompletePersonalInfo info = Robolectric.buildActivity(CompletePersonalInfo.class, nextStarted(self)).setup().get();
		View screen = info.getWindow().getDecorView();
		Button submit = (Button) info.findViewById(R.id.completepersonalinfo_submitInfo_btn);
		assertEquals(me.getNickName(), text(screen, R.id.completepersonalinfo_nickname_tv));
		// Submit starts disabled while nothing differs from the loaded profile, and it turns on
		// after the rename below.
		assertFalse(submit.isEnabled());

		// In the nickname dialog, OK follows whether the text differs from the current nickname.
		// "renamed" enables it and typing the old name back disables it again, so the last setText
		// must differ before the click.
		edit(info, R.id.completepersonalinfo_nickname_relativelayout_rl, edit -> {
			EditText name = (EditText) edit.findViewById(R.id.edituserinfo_nickname_tv);
			View ok = edit.findViewById(R.id.edituserinfo_queding_btn);
			assertEquals(View.VISIBLE, name.getVisibility());
			assertFalse(ok.isEnabled());
			name.setText("renamed");
			assertTrue(ok.isEnabled());
			name.setText(me.getNickName());
			assertFalse(ok.isEnabled());
			name.setText("renamed");
			ok.performClick();
		});
		assertEquals("renamed", text(screen, R.id.completepersonalinfo_nickname_tv));
		assertTrue(submit.isEnabled());
		// The age 25 entered here is what GlobalInfo.user and the server's login reply must carry
		// after the submit.
		edit(info, R.id.completepersonalinfo_age_relativelayout_rl, edit -> {
			((EditText) edit.findViewById(R.id.edituserinfo_age_tv)).setText("25");
			click(edit, R.id.edituserinfo_queding_btn);
		});
		// Picking the nan button shows 男 on screen, and after the submit it is stored as sex "2".
		edit(info, R.id.completepersonalinfo_xingbie_relativelayout_rl,
				edit -> click(edit, R.id.edituserinfo_sex_nan_rb));
		assertEquals("男", text(screen, R.id.completepersonalinfo_xingbie_tv));

		// Tapping the head row opens a choice dialog; its negative button leads to a picker
		// started for a result with ACTION_GET_CONTENT.
		click(info, R.id.completepersonalinfo_headimage_relativelayout_rl);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		IntentForResult gallery = waitFor(() -> shadowOf(info).getNextStartedActivityForResult());
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// Temp files are counted before the result arrives, so the one head file it writes shows
		// up as the extra entry, taken as the last one listFiles returns.
		File[] before = new File(GlobalInfo.tempPicDir).listFiles();
		shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(Gallery.pick(Environment.getExternalStorageDirectory(), 60, 40)));
		File[] temp = new File(GlobalInfo.tempPicDir).listFiles();
		assertEquals(before.length + 1, temp.length);
		// A 60 by 40 picture comes back as a 40 by 40 file, a square of its shorter side.
		Bitmap head = BitmapFactory.decodeFile(temp[temp.length - 1].getPath());
		assertEquals(40, head.getWidth());
		assertEquals(40, head.getHeight());
		// a picker that gives no file path: the picture is read through its address
		File document = new File(Environment.getExternalStorageDirectory(), "document.png");
		Gallery.write(document, 30, 50);
		click(info, R.id.completepersonalinfo_headimage_relativelayout_rl);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		IntentForResult picker = waitFor(() -> shadowOf(info).getNextStartedActivityForResult());
		shadowOf(info).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(document)));
		ImageView shown = (ImageView) info.findViewById(R.id.completepersonalinfo_userhead_img);
		// The head shown is 30 high from a 30 by 50 file, again the shorter side, so the picture
		// was read through its Uri alone.
		assertEquals(30, ((BitmapDrawable) shown.getDrawable()).getBitmap().getHeight());

		// Submit sends the whole profile, and GlobalInfo.user is checked only once the success
		// toast has appeared.
		click(info, R.id.completepersonalinfo_submitInfo_btn);
		waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("renamed", GlobalInfo.user.getNickName());
		assertEquals(25, GlobalInfo.user.getAge());
		assertEquals("2", GlobalInfo.user.getSex());
		// The head address must lie under the server's images folder, so the picture went up with
		// the submit.
		assertTrue(GlobalInfo.user.getHeadImageUrl().startsWith(server.getUrl() + "images/"));
		// Logging in again under the new name shows the server itself stored the rename and the
		// age.
		assertTrue(post("LoginServlet", "name", "renamed", "password", me.getPassword()).contains("\"age\":25"));

		GlobalInfo.user.setUserId(-5);// a user the server does not know
		click(info, R.id.completepersonalinfo_submitInfo_btn);
		// the progress dialog shows first; the failure alert replaces it as the latest dialog
		waitFor(() -> "提交失败，请稍后重试".equals(
				String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage())));
	}

	/**
	 * A message under ten characters is refused before any send. A failed send keeps the text, and
	 * a good send clears it.
	 */
	@Test
	public void feedback() throws Exception {
		startApp();
		logIn(newUser("2"));
		AboutBNMActivity about = Robolectric.setupActivity(AboutBNMActivity.class);
		EditText message = (EditText) about.findViewById(R.id.aboutbnm_message_et);
		ViewGroup content = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		// The send control is taken as the last child of the activity's root layout, not found by
		// an id.
		View send = content.getChildAt(content.getChildCount() - 1);

		// "too short" has 9 characters, one below ten, so the form stops with a toast and sends
		// nothing.
		message.setText("too short");
		send.performClick();
		assertEquals("不到十个字哎，真的想对我说点啥？", ShadowToast.getTextOfLatestToast());

		message.setText("the app is great, thank you");
		// With down set the send fails and the message must still be in the field; clearing down
		// lets the same text go through.
		down = true;
		send.performClick();
		waitFor(() -> "发送失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("the app is great, thank you", message.getText().toString());
		down = false;
		send.performClick();
		waitFor(() -> "发送成功，谢谢".equals(ShadowToast.getTextOfLatestToast()));
		// Only a successful send empties the field.
		assertEquals("", message.getText().toString());
	}

	@Test
	public void roundHeadScreenShowsItsImage() {
		MainActivity round = Robolectric.setupActivity(MainActivity.class);
		CircularImage head = (CircularImage) round.findViewById(0x7f080001);
		assertEquals(R.drawable.bianji, shadowOf(head.getDrawable()).getCreatedFromResId());
		// A PopupMenu is built only to get a real Menu for onCreateOptionsMenu to fill. The test
		// then checks that the call returned true and added action_settings.
		Menu menu = new PopupMenu(round, head).getMenu();
		assertTrue(round.onCreateOptionsMenu(menu));
		assertTrue(menu.findItem(R.id.action_settings) != null);
	}
}
