/*
 * Shared JUnit base for the feature tests. Once per class it starts a BnmServer and an HttpServer
 * front ahead of it, then sets "bnm.url" so the app's requests pass through the front. The tests'
 * own seeding posts skip the front and go straight to the server. The static helpers register
 * users, publish photos and log users in the way the app keeps a login. Others pump the main
 * looper with waitFor until asynchronous work shows, and drive views by clicks, drags and activity
 * results. The static fields server, seq and down are shared by all helpers and tests of the
 * class.
 */
package com.melritec.bnm;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import bnmserver.BnmServer;

import com.google.gson.Gson;
import com.melritec.bnm.completepersonalinfo.CompletePersonalInfo;
import com.melritec.bnm.completepersonalinfo.EditUserInfoActivity;
import com.melritec.bnm.util.GlobalInfo;
import com.melritec.bnm.util.SharedPreferencesHelper;
import com.melritec.bnm.vo.NicePhoto;
import com.melritec.bnm.vo.User;
import com.melritec.bnm.welcomepage.WelcomePageActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Base of the job tests: each test class runs in its own JVM (see the pom) with the back-end
 * stand-in on this machine, and the app's server setting pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * All helper posts go here directly, so down never blocks test setup.
	 */
	protected static BnmServer server;
	/**
	 * Gives unique names, phones and passwords: the third registration is user3, phone "13800003",
	 * password pw3.
	 */
	protected static int seq;// users registered so far
	/**
	 * Volatile because the front's handler reads it on HttpServer threads while tests set it on
	 * the test thread.
	 */
	protected static volatile boolean down;// while set, every request of the app fails with status 500

	/** The app reaches the stand-in through a front that passes its requests on unless down is set. */
	@BeforeClass
	public static void startServer() throws Exception {
		server = BnmServer.start(0);
		HttpServer front = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Only paths under "/BNM/" reach the server.
		front.createContext("/BNM/", ex -> {
			byte[] body = down ? new byte[0]
					: post(ex.getRequestURI().getPath().substring(5), ex.getRequestBody().readAllBytes());
			// When down, the reply is status 500 with an empty body of length 0.
			ex.sendResponseHeaders(down ? 500 : 200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		front.start();
		// The port is read from the bound address, because port 0 lets the system choose one.
		System.setProperty("bnm.url", "http://127.0.0.1:" + front.getAddress().getPort() + "/BNM/");
	}

	/**
	 * The app's start screen, which sets up the image loader, the SDKs and the folders; it is then
	 * closed, which cancels its timer, so no late start lands among the ones a test reads.
	 */
	protected static void startApp() {
		// destroy follows setup directly so its timer cannot later start a screen that a test
		// would read.
		Robolectric.buildActivity(WelcomePageActivity.class).setup().destroy();
	}

	/** Runs the main looper until the condition gives a value other than null or false. */
	protected static <T> T waitFor(Callable<T> condition) throws Exception {
		// At most 500 rounds with 20 ms sleeps, about 10 seconds plus looper time.
		for (int i = 0; i < 500; i++) {
			// Idling first runs posted callbacks and finished background results before the check.
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.call();
			// Any non-null value other than false is returned as is, so a caller can wait for and
			// receive an object such as a started intent.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(20);
		}
		fail("timed out");
		return null;
	}

	protected static String post(String servlet, String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		// Fields alternate name and value, and only values are URL-encoded: ("text", "a b") gives
		// "text=a+b". An odd count throws ArrayIndexOutOfBoundsException on fields[i + 1].
		for (int i = 0; i < fields.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
					.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		return new String(post(servlet, body.toString().getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
	}

	private static byte[] post(String servlet, byte[] body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + servlet).openConnection();
		// setDoOutput makes HttpURLConnection send a POST; getInputStream throws IOException on an
		// error status, so a failing servlet fails the caller.
		c.setDoOutput(true);
		c.getOutputStream().write(body);
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	protected static String alert() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Gives null when no dialog has been shown, so waitForAlert keeps polling.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	/** Waits until the latest dialog says the message: a progress dialog may show before it. */
	protected static void waitForAlert(String message) throws Exception {
		waitFor(() -> message.equals(alert()));
	}

	/** Registers a new user with a unique name on the stand-in; sex "1" or "2" is then set. */
	protected static User newUser(String sex) throws Exception {
		String name = "user" + (++seq);
		String reply = post("RegisterServlet", "nickname", name, "phone", "1380000" + seq, "password", "pw" + seq);
		// The reply is a JSON array whose first element is the new user.
		User user = new Gson().fromJson(reply, User[].class)[0];
		// Sex is set by a second post; the local object is then updated to match, since it was
		// parsed from the register reply.
		post("UpdatePersonalInfoServlet", "headimage", "", "nickname", name, "age", "20", "sex", sex,
				"userid", user.getUserId() + "");
		user.setSex(sex);
		user.setAge(20);
		return user;
	}

	/** Logs the user in as the app keeps a login: saved and in GlobalInfo.user. */
	protected static void logIn(User user) {
		new SharedPreferencesHelper().putUser(user);
		GlobalInfo.user = user;
	}

	protected static byte[] image() throws Exception {
		// The path is relative to the working directory, the module root.
		return Files.readAllBytes(Paths.get("src/main/res/drawable/before_load.png"));
	}

	/**
	 * Publishes a photo of the owner's and returns its id. It then waits for the next second, as a
	 * feed asks for photos published at or before its start, which it gives to the second.
	 */
	protected static int publish(User owner, String text) throws Exception {
		post("SaveImageServlet2", "addText", text, "imgString", Base64.getEncoder().encodeToString(image()),
				"houzhui", ".png", "user_id", owner.getUserId() + "");
		// At 12.300 s it sleeps 700 ms, to 13.000 s.
		Thread.sleep(1000 - System.currentTimeMillis() % 1000);
		// Relies on photosOf listing newest first.
		return photosOf(owner)[0].getNicePhotoId();
	}

	protected static NicePhoto[] photosOf(User owner) throws Exception {
		return new Gson().fromJson(post("AllPhotosListServlet", "userid", owner.getUserId() + ""), NicePhoto[].class);
	}

	protected static Intent nextStarted(Activity activity) throws Exception {
		return waitFor(() -> shadowOf(activity).getNextStartedActivity());
	}

	/** Waits until the feed has laid out its first photo rows, after its header. */
	protected static void waitForRows(ListView feedList, int rows) throws Exception {
		// With one header, rows 1 waits until child 1 holds the comment icon, so it is a photo row
		// and not a header or footer.
		waitFor(() -> feedList.getChildCount() > rows
				&& feedList.getChildAt(rows).findViewById(R.id.item_ofmainpage_pinglun_img) != null);
	}

	/** The view the list shows at that position (headers included). */
	protected static View row(ListView list, int position) {
		// A null convertView inflates a new view each call. That view is not the laid-out child,
		// but binding it still runs the adapter's code.
		return list.getAdapter().getView(position, null, list);
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** A finger drawn across the view from one height to another. */
	protected static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves 30 ms apart at x 100: from 400 to 50 each step goes up 35 px.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE, 100,
					fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, 100, toY, 0));
		// Lets handlers the gesture posted run before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the edit screen from the given row, lets it do its part, and hands its result back. */
	protected static void edit(CompletePersonalInfo info, int row, EditAction action) throws Exception {
		click(info, row);
		IntentForResult asked = shadowOf(info).getNextStartedActivityForResult();
		EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class, asked.intent).setup().get();
		action.run(edit);
		assertTrue(edit.isFinishing());
		// Passes on whatever code and intent the edit screen set, after checking that the action
		// finished it.
		shadowOf(info).receiveResult(asked.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	interface EditAction {
		void run(EditUserInfoActivity edit) throws Exception;
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// A missing id makes findViewById return null and this line throw.
		view.performClick();
	}
}
