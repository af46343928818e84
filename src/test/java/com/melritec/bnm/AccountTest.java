/*
 * Robolectric tests that drive the account screens end to end. Each test starts the app, creates
 * users and photos through the helpers, clicks real views, and then checks the started Intents,
 * alerts, toasts, GlobalInfo and the preferences file named data. Replies arrive asynchronously,
 * so checks that follow a request use waitFor or waitForAlert instead of asserting straight away.
 * ShadowAlertDialog.reset comes before each awaited alert, so an earlier dialog cannot satisfy the
 * wait.
 */
package com.melritec.bnm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.melritec.bnm.completepersonalinfo.CompletePersonalInfo;
import com.melritec.bnm.home.HomeActivity;
import com.melritec.bnm.mainpageactivity.MainPageActivity;
import com.melritec.bnm.nologinmainpageactivity.NoLoginMainPageActivity;
import com.melritec.bnm.registactivity.RegisterActivity;
import com.melritec.bnm.registerokactivity.RegisterOKActivity;
import com.melritec.bnm.selfcenter.SelfCenterActivity;
import com.melritec.bnm.util.GlobalInfo;
import com.melritec.bnm.vo.User;
import com.melritec.bnm.welcomepage.WelcomePageActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Log in, browse without login, register, after registering, log off. */
public class AccountTest extends AppTest {

	private static void type(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * The app keeps the remembered login in this file; the tests read isRemember, userid and phone
	 * from it.
	 */
	private static SharedPreferences saved() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
	}

	@Test
	public void logIn() throws Exception {
		startApp();
		User user = newUser("1");
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);

		click(home, R.id.homeactivity_login_btn);
		// Empty fields are refused before any request is sent, so the alert can be checked without
		// waiting.
		assertEquals("用户名或密码不能为空", alert());

		// Cleared so that waitForAlert sees only the dialog from the next click.
		ShadowAlertDialog.reset();
		type(home, R.id.activity_login_nicheng_text, user.getNickName());
		type(home, R.id.activity_login_password, "wrong");
		click(home, R.id.homeactivity_login_btn);
		waitForAlert("用户不存在或密码错误");
		// A wrong password must not leave the login screen.
		assertNull(shadowOf(home).getNextStartedActivity());

		// The phone number works as the login name as well as the nickname.
		type(home, R.id.activity_login_nicheng_text, user.getPhone());
		type(home, R.id.activity_login_password, user.getPassword());
		click(home, R.id.homeactivity_login_btn);
		// Success opens MainPageActivity, stores the user, remembers the login and closes the
		// login screen.
		assertEquals(MainPageActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		assertEquals(user.getUserId(), GlobalInfo.user.getUserId());
		assertTrue(saved().getBoolean("isRemember", false));
		assertEquals(user.getUserId(), saved().getInt("userid", -1));
		assertTrue(home.isFinishing());
	}

	@Test
	public void browseWithoutLogin() throws Exception {
		startApp();
		// Three photos are published but only two rows are expected: her newest first, then his;
		// her older photo does not appear.
		User woman = newUser("1");
		User man = newUser("2");
		publish(woman, "oldest");
		publish(man, "his photo");
		publish(woman, "her photo");
		// Cleared so that the home screen is used as a visitor would use it.
		GlobalInfo.user = null;
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		click(home, R.id.homeactivity_to_noclickmainview);
		Intent intent = nextStarted(home);
		assertEquals(NoLoginMainPageActivity.class.getName(), intent.getComponent().getClassName());

		NoLoginMainPageActivity noLogin = Robolectric.buildActivity(NoLoginMainPageActivity.class, intent).setup().get();
		ListView list = (ListView) noLogin.findViewById(R.id.nologin_main_page_listview);
		// The adapter is set only when the reply arrives, so its presence shows that the list has
		// loaded.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("her photo", text(row(list, 0), R.id.item_ofmainpage_content_text_tv));
		assertEquals(woman.getNickName(), text(row(list, 0), R.id.item_ofmainpage_user_name_tv));
		assertEquals("his photo", text(row(list, 1), R.id.item_ofmainpage_content_text_tv));
		assertEquals(man.getNickName(), text(row(list, 1), R.id.item_ofmainpage_user_name_tv));

		click(noLogin, R.id.nologinmain_top_layout);
		assertEquals(HomeActivity.class.getName(), nextStarted(noLogin).getComponent().getClassName());
	}

	@Test
	public void register() throws Exception {
		startApp();
		User taken = newUser("1");
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		click(home, R.id.homeactivity_regist_btn);
		// Opening registration records the login screen in GlobalInfo.homeactivity, which
		// RegisterActivity finishes on success.
		assertEquals(home, GlobalInfo.homeactivity);
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, nextStarted(home)).setup().get();

		type(register, R.id.activity_register_nicheng_text, "newbie");
		type(register, R.id.activity_register_phone, "13912345678");
		type(register, R.id.activity_register_password1, "secret");
		click(register, R.id.registeractivity_register_btn);
		// The second password and the code are still empty, so the completeness check fires first.
		assertEquals("请把信息填写完整", alert());

		type(register, R.id.activity_register_password2, "other");
		type(register, R.id.activity_register_yanzhengma_et, "0000");
		click(register, R.id.registeractivity_register_btn);
		assertEquals("两次输入的密码不一致", alert());

		type(register, R.id.activity_register_password2, "secret");
		click(register, R.id.activity_register_yanzhengma_btn);
		// The sent code is read from the latest SMSSDK log line, as the text after its last space.
		waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("SMSSDK");
		String message = sms.get(sms.size() - 1).msg;
		String code = message.substring(message.lastIndexOf(' ') + 1);
		// Chooses a code that surely differs from the real one, so the wrong-code path is taken.
		type(register, R.id.activity_register_yanzhengma_et, code.equals("0000") ? "0001" : "0000");
		ShadowAlertDialog.reset();
		click(register, R.id.registeractivity_register_btn);
		waitForAlert("验证码错误");

		type(register, R.id.activity_register_yanzhengma_et, code);
		// A correct code with a taken nickname gets through the SMS check and is refused by the
		// server.
		type(register, R.id.activity_register_nicheng_text, taken.getNickName());
		ShadowAlertDialog.reset();
		click(register, R.id.registeractivity_register_btn);
		waitForAlert("手机号或昵称已被注册");

		// Submitting again repeats the whole code check before registering.
		type(register, R.id.activity_register_nicheng_text, "newbie");
		click(register, R.id.registeractivity_register_btn);
		Intent ok = nextStarted(register);
		assertEquals(RegisterOKActivity.class.getName(), ok.getComponent().getClassName());
		assertEquals("RegisterActivity", ok.getStringExtra("comefrom"));
		assertEquals("newbie", ok.getStringExtra("nickname"));
		assertEquals("newbie", GlobalInfo.user.getNickName());
		assertEquals("13912345678", saved().getString("phone", ""));
		// Success closes both the login screen and the registration screen.
		assertTrue(home.isFinishing());
		assertTrue(register.isFinishing());
	}

	@Test
	public void afterRegistering() throws Exception {
		// as RegisterActivity leaves it: a new user with no sex and no age yet
		GlobalInfo.user = new Gson().fromJson(post("RegisterServlet", "nickname", "newcomer", "phone", "13900000000",
				"password", "pw"), User[].class)[0];
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterOKActivity.class)
				.putExtra("comefrom", "RegisterActivity").putExtra("nickname", "newcomer");
		RegisterOKActivity ok = Robolectric.buildActivity(RegisterOKActivity.class, intent).setup().get();
		click(ok, R.id.registerokactivity_tofullinfo_btn);
		Intent info = nextStarted(ok);
		assertEquals(CompletePersonalInfo.class.getName(), info.getComponent().getClassName());

		CompletePersonalInfo complete = Robolectric.buildActivity(CompletePersonalInfo.class, info).setup().get();
		View screen = complete.getWindow().getDecorView();
		assertEquals("newcomer", text(screen, R.id.completepersonalinfo_nickname_tv));
		// No age was set, so it shows as 0.
		assertEquals("0", text(screen, R.id.completepersonalinfo_age_tv));
		// The nickname is changed before submitting, so the later login must use newcomer2.
		edit(complete, R.id.completepersonalinfo_nickname_relativelayout_rl, edit -> {
			((EditText) edit.findViewById(R.id.edituserinfo_nickname_tv)).setText("newcomer2");
			click(edit, R.id.edituserinfo_queding_btn);
		});
		click(complete, R.id.completepersonalinfo_submitInfo_btn);
		waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// with no sex chosen the app sends "2", and keeps what it sent
		assertEquals("2", GlobalInfo.user.getSex());
		// Logging in with the new nickname shows the server stored the sex that was sent.
		assertTrue(post("LoginServlet", "name", "newcomer2", "password", "pw").contains("\"sex\":\"2\""));
		// the shown sex is neither, so 女 is not checked in advance and tapping it answers
		edit(complete, R.id.completepersonalinfo_xingbie_relativelayout_rl,
				edit -> click(edit, R.id.edituserinfo_sex_nv_rb));
		assertEquals("女", text(screen, R.id.completepersonalinfo_xingbie_tv));
		// Back from the completion screen goes on to MainPageActivity instead of just closing it.
		complete.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainPageActivity.class.getName(), nextStarted(complete).getComponent().getClassName());

		// A second RegisterOKActivity checks the other button, which goes straight to
		// MainPageActivity.
		RegisterOKActivity ok2 = Robolectric.buildActivity(RegisterOKActivity.class, intent).setup().get();
		click(ok2, R.id.registerokactivity_tomain_btn);
		assertEquals(MainPageActivity.class.getName(), nextStarted(ok2).getComponent().getClassName());
	}

	@Test
	public void logOff() throws Exception {
		startApp();
		User me = newUser("1");
		publish(me, "mine");
		// logIn with a user argument is a different method from the logIn test above.
		logIn(me);
		MainPageActivity feed = Robolectric.setupActivity(MainPageActivity.class);
		ListView list = (ListView) feed.findViewById(R.id.main_page_listview);
		// Child 1 is the first photo row; child 0 comes before the data rows.
		waitForRows(list, 1);
		// the self center opened from one's own avatar, not from the feed's title image
		list.getChildAt(1).findViewById(R.id.item_ofmainpage_head_image).performClick();
		SelfCenterActivity self = Robolectric.buildActivity(SelfCenterActivity.class, nextStarted(feed)).setup().get();
		click(self, R.id.selfcenter_logoff_btn);
		assertEquals(HomeActivity.class.getName(), nextStarted(self).getComponent().getClassName());
		// Logging off closes the feed held in GlobalInfo.activity and clears the remembered login.
		assertTrue(feed.isFinishing());
		assertFalse(saved().getBoolean("isRemember", true));

		// With isRemember false, the welcome page sends the user to login instead of the feed.
		WelcomePageActivity next = Robolectric.setupActivity(WelcomePageActivity.class);
		assertEquals(HomeActivity.class.getName(), nextStarted(next).getComponent().getClassName());
	}
}
