/*
 * Robolectric tests of the account flows, run through real activities against TestServer. Each
 * test builds MainActivity, works the views of the fragment at index 3 and runs the main looper
 * through TestServer.run until a condition holds. setUp starts the server and logs out. The @After
 * method interrupts leftover login timer threads. The helpers build started activities, read SMS
 * codes from the server and register users with random mobiles.
 */
package com.evvolio.qingkele;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.evvolio.qingkele.activity.ChangePasswordActivity;
import com.evvolio.qingkele.activity.FindPasswordActivity;
import com.evvolio.qingkele.activity.MainActivity;
import com.evvolio.qingkele.activity.MyInformationActivity;
import com.evvolio.qingkele.activity.RegisterActivity;
import com.evvolio.qingkele.db.DataBaseTools;
import com.evvolio.qingkele.model.UserInfoModel;
import com.evvolio.qingkele.net.NetTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * The mine tab's account screens: login, logout, the prize badge, register, password reset and
 * change, and the server's session check.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * xUtils keeps its database open across the test's apps, so a user left logged in by an
	 * earlier test is logged out first.
	 */
	@Before
	public void setUp() throws Exception {
		TestServer.start();
		NetTools.Logout();
	}

	/** The login's 15 s timeout threads are ended here, so that none shows its toast in a later test. */
	@After
	public void endLoginTimers() throws Exception {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Anonymous classes of MineFragment are named MineFragment$1 and so on, so this prefix
			// matches the timer threads.
			if (t.getClass().getName().startsWith("com.evvolio.qingkele.fragment.MineFragment$")) {
				t.interrupt();
				// Waits up to 2 s for each interrupted timer to end. A thread still alive after
				// that is left running.
				t.join(2000);
			}
		}
	}

	@Test
	public void loginWithSeedUserShowsProfile() throws Exception {
		MainActivity main = main();
		login(main, "13800000001", "123456");
		// Login answers arrive through the looper, not during the click, so the test must wait for
		// them.
		await(() -> mine(main, R.id.IsLogin_contaner).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, mine(main, R.id.Login_contaner).getVisibility());
		// The balance is the server's (other test classes may have spent some of it).
		await(() -> MainActivity.user.credit > 0 && ((TextView) mine(main, R.id.MyMoneyText)).getText().toString().startsWith("积分: "));
		assertFalse(((TextView) mine(main, R.id.MyNameText)).getText().toString().isEmpty());
		// The login is also persisted: the user cached in the database has Login set.
		assertTrue(DataBaseTools.getSingleTon().getUserInfoCache(UserInfoModel.class).Login);
	}

	/** The password goes in the login's body, never in an address. */
	@Test
	public void loginSendsNoPasswordInAnAddress() throws Exception {
		List<String> seen = Collections.synchronizedList(new ArrayList<String>());
		// The finally block puts back the selector that record returned, so later tests are not
		// recorded into seen.
		ProxySelector old = TestServer.record(seen);
		try {
			MainActivity main = main();
			login(main, "13800000001", "123456");
			await(() -> mine(main, R.id.IsLogin_contaner).getVisibility() == View.VISIBLE);
		} finally {
			ProxySelector.setDefault(old);
		}
		// A non-empty list shows that requests were recorded, which gives the check below its
		// meaning.
		assertFalse(seen.isEmpty());
		assertFalse(seen.toString().contains("pwd="));
	}

	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		MainActivity main = main();
		login(main, "13800000001", "wrong");
		await(() -> ShadowToast.showedToast("密码错误"));
		// A failed login leaves the login form on screen.
		assertEquals(View.VISIBLE, mine(main, R.id.Login_contaner).getVisibility());
	}

	/** The flag that a login was answered is reset for each login. */
	@Test
	public void loginAfterAnsweredOneStillTimesOut() throws Exception {
		MainActivity main = main();
		login(main, "13800000001", "wrong");
		await(() -> ShadowToast.showedToast("密码错误"));
		// The second login's answer is held back (the looper does not run) while its timeout ends.
		mine(main, R.id.LoginButton).performClick();
		// Interrupting the timer ends its wait at once. The timeout toast must then appear even
		// though the first login was answered.
		endLoginTimers();
		await(() -> ShadowToast.showedToast("登录超时"));
	}

	@Test
	public void logoutShowsLoginForm() throws Exception {
		MainActivity main = main();
		login(main, "13800000001", "123456");
		await(() -> mine(main, R.id.IsLogin_contaner).getVisibility() == View.VISIBLE);
		mine(main, R.id.LogoutButton).performClick();
		// No await here: the logout must finish within 200 ms of looper time.
		TestServer.run(200);
		assertEquals(View.VISIBLE, mine(main, R.id.Login_contaner).getVisibility());
		assertFalse(DataBaseTools.getSingleTon().getUserInfoCache(UserInfoModel.class).Login);
	}

	@Test
	public void pushedDrawResultsCountOnPrizeBadge() throws Exception {
		MainActivity main = main();
		login(main, "13800000001", "123456");
		await(() -> mine(main, R.id.IsLogin_contaner).getVisibility() == View.VISIBLE);
		// No badge shows before any push.
		assertEquals(View.GONE, mine(main, R.id.MyPrizeText).getVisibility());
		for (int i = 0; i < 2; i++) {
			// setPackage makes the broadcast explicit, so it reaches the app's own receiver. The
			// custom content carries an eid.
			main.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(main.getPackageName())
				.putExtra(PushMessageReceiver.EXTRA_MESSAGE, "开奖了").putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, "{\"eid\":\"1\"}"));
			TestServer.run(200);
		}
		assertEquals(View.VISIBLE, mine(main, R.id.MyPrizeText).getVisibility());
		// Two pushes give a count of 2. trim allows for padding around the number.
		assertEquals("2", ((TextView) mine(main, R.id.MyPrizeText)).getText().toString().trim());
	}

	@Test
	public void registerWithSmsCodeLogsIn() throws Exception {
		MainActivity main = main();
		mine(main, R.id.registerButton).performClick();
		RegisterActivity reg = (RegisterActivity) next(main);
		String mobile = newMobile();
		text(reg, R.id.PhoneNoET, mobile);
		Button send = reg.findViewById(R.id.SendPhoneNo);
		send.performClick();
		// The button is disabled at once, before any answer arrives.
		assertFalse(send.isEnabled());
		// sms waits for the server's code. The looper run after it lets the countdown text appear.
		String code = sms("reg", mobile);
		TestServer.run(200);
		assertTrue(send.getText().toString().contains("秒后重新获取"));
		text(reg, R.id.VerCode, code);
		text(reg, R.id.RegistrPassWord, "pw1234");
		text(reg, R.id.ConfirmPassWord, "pw1234");
		text(reg, R.id.uname, "新用户");
		reg.findViewById(R.id.DoRegister).performClick();
		// The activity finishing is the sign of success.
		await(reg::isFinishing);
		assertTrue(ShadowToast.showedToast("注册成功"));
		// Back on the mine tab, the new user is logged in.
		MainActivity again = main();
		assertEquals(View.VISIBLE, mine(again, R.id.IsLogin_contaner).getVisibility());
		assertEquals("新用户", ((TextView) mine(again, R.id.MyNameText)).getText().toString());
	}

	@Test
	public void registerWithWrongCodeShowsMessage() throws Exception {
		// Built directly, without MainActivity, since only the error path is checked.
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String mobile = newMobile();
		text(reg, R.id.PhoneNoET, mobile);
		reg.findViewById(R.id.SendPhoneNo).performClick();
		String code = sms("reg", mobile);
		// Any code but the real one: 000000, or 111111 when 000000 is the real code.
		text(reg, R.id.VerCode, code.equals("000000") ? "111111" : "000000");
		text(reg, R.id.RegistrPassWord, "pw1234");
		text(reg, R.id.ConfirmPassWord, "pw1234");
		text(reg, R.id.uname, "某人");
		reg.findViewById(R.id.DoRegister).performClick();
		TextView err = reg.findViewById(R.id.RegistrErr);
		// The error shows in the activity's own RegistrErr view, and the activity stays open.
		await(() -> err.getText().toString().equals("验证码错误"));
		assertFalse(reg.isFinishing());
	}

	@Test
	public void findPasswordResetsBySmsCode() throws Exception {
		String mobile = registered("old123");
		MainActivity main = main();
		mine(main, R.id.find_pass_word).performClick();
		FindPasswordActivity find = (FindPasswordActivity) next(main);
		text(find, R.id.PhoneNoET, mobile);
		find.findViewById(R.id.SendPhoneNo).performClick();
		// The kind pwd reads the reset code, kept apart from registration codes.
		text(find, R.id.VerCode, sms("pwd", mobile));
		text(find, R.id.PassWord, "new456");
		text(find, R.id.ConfirmPassWord, "new456");
		find.findViewById(R.id.ok).performClick();
		await(find::isFinishing);
		assertTrue(ShadowToast.showedToast("修改密码成功"));
		// Logging out first makes the login below go through the form with the new password.
		NetTools.Logout();
		MainActivity fresh = main();
		login(fresh, mobile, "new456");
		await(() -> mine(fresh, R.id.IsLogin_contaner).getVisibility() == View.VISIBLE);
	}

	@Test
	public void changePasswordFromProfile() throws Exception {
		String mobile = registered("old123");
		MainActivity main = main();
		mine(main, R.id.myInformation).performClick();
		MyInformationActivity info = (MyInformationActivity) next(main);
		info.findViewById(R.id.change_password_text).performClick();
		// next(info) builds the screen that the profile screen started, two levels down from the
		// main screen.
		ChangePasswordActivity change = (ChangePasswordActivity) next(info);
		text(change, R.id.old_password, "old123");
		text(change, R.id.new_password, "new789");
		text(change, R.id.password_again, "new789");
		change.findViewById(R.id.change_password).performClick();
		await(change::isFinishing);
		assertTrue(ShadowToast.showedToast("密码修改成功"));
		NetTools.Logout();
		MainActivity fresh = main();
		login(fresh, mobile, "new789");
		await(() -> mine(fresh, R.id.IsLogin_contaner).getVisibility() == View.VISIBLE);
	}

	/** Code 4 (the server does not know the session) logs the user out: the mine tab asks to log in. */
	@Test
	public void rejectedSessionLogsOut() throws Exception {
		UserInfoModel stale = new UserInfoModel();
		stale.uid = "1";
		stale.accessToken = "stale-token";
		stale.mobile = "13800000001";
		stale.uname = "旧会话";
		stale.Login = true;
		DataBaseTools.getSingleTon().saveUserInfo(stale);
		ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = ctl.get();
		// At first the cached user is shown as logged in, before the server has answered.
		assertEquals(View.VISIBLE, mine(main, R.id.IsLogin_contaner).getVisibility());
		await(() -> !DataBaseTools.getSingleTon().getUserInfoCache(UserInfoModel.class).Login);
		// The pause and resume make the screen show the changed login state.
		ctl.pause().resume();
		assertEquals(View.VISIBLE, mine(main, R.id.Login_contaner).getVisibility());
	}

	/**
	 * uid and accessToken are tested by content, so a cached user without a token
	 * (an empty text read back from the database) does not become logged in when its info is read.
	 */
	@Test
	public void cachedUserWithoutTokenIsNoLogin() throws Exception {
		UserInfoModel u = new UserInfoModel();
		u.uid = "1";
		// Only uid is set, so the cached user has no token.
		DataBaseTools.getSingleTon().saveUserInfo(u);
		UserInfoModel cached = DataBaseTools.getSingleTon().getUserInfoCache(UserInfoModel.class);
		String info = "{\"code\":0,\"uid\":\"1\",\"mobile\":\"13800000001\",\"uname\":\"张三\"}";
		// A success answer still leaves Login false while the token is missing. Setting a token is
		// the only change before the second parse.
		UserInfoModel.parse(cached, info);
		assertFalse(cached.Login);
		cached.accessToken = "ab12";
		UserInfoModel.parse(cached, info);
		assertTrue(cached.Login);
	}

	// ---------------------------------------------------------------- helpers

	static MainActivity main() throws Exception {
		// setup takes the activity through create, start and resume. run(300) then lets the first
		// answers arrive.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestServer.run(300);
		return main;
	}

	static View mine(MainActivity main, int id) {
		// Index 3 is the fragment these tests treat as the mine tab. Every helper here depends on
		// that order.
		return main.getSupportFragmentManager().getFragments().get(3).getView().findViewById(id);
	}

	static void login(MainActivity main, String mobile, String pwd) {
		((TextView) mine(main, R.id.Login_user)).setText(mobile);
		((TextView) mine(main, R.id.Login_password)).setText(pwd);
		mine(main, R.id.LoginButton).performClick();
	}

	static void text(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** Builds the activity that `from` started last, as Android would. */
	static Activity next(Activity from) throws Exception {
		Intent it = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", it);
		// The class comes from the started Intent's component, and the activity is built with that
		// same Intent, so its extras reach the new activity.
		Class<? extends Activity> type = Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, it).setup().get();
	}

	/** Runs the main looper until the condition holds (at most 8 s). */
	static void await(BooleanSupplier cond) throws Exception {
		// The limit is wall-clock time. Each loop runs the looper for 100 ms and then checks
		// again.
		long end = System.currentTimeMillis() + 8000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			TestServer.run(100);
		}
	}

	/** The SMS code the server sent to this mobile, once it has answered. */
	static String sms(String kind, String mobile) throws Exception {
		await(() -> {
			try {
				// A throw from smsCode counts as the code not being there yet.
				return TestServer.smsCode(kind, mobile) != null;
			} catch (Exception e) {
				return false;
			}
		});
		return TestServer.smsCode(kind, mobile);
	}

	static String newMobile() {
		// Eight random digits, zero-padded, after 139. For example, 42 gives 13900000042. A repeat
		// across tests is not excluded.
		return "139" + String.format("%08d", new Random().nextInt(100000000));
	}

	/** A new user registered through the app's calls, left logged in in the app's database. */
	static String registered(String pwd) throws Exception {
		String mobile = newMobile();
		// A one-element array lets the anonymous listener set the flag from its callback.
		final boolean[] done = { false };
		// No listener is needed for the code request, since sms polls the server for the code.
		NetTools.getRegistCode(mobile, null);
		// The name takes the mobile's last four digits. For example, 13912345678 gives 用户5678.
		NetTools.UserRegist(mobile, pwd, sms("reg", mobile), "用户" + mobile.substring(7), new NetTools.RegistListener() {
			@Override
			public void onSuccess(UserInfoModel userInfo) {
				done[0] = true;
			}

			// A failure leaves done false, so the await below fails with timed out after 8 s.
			@Override
			public void onFaild(com.evvolio.qingkele.net.ParseResponseHead.AccessResult ar) {
			}
		});
		await(() -> done[0]);
		return mobile;
	}
}
