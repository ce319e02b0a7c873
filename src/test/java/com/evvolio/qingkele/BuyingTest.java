/*
 * Drives the app's buying screens under Robolectric against a local test server. Each test starts
 * the server, taps views, waits on the main looper until the server's answers show, and builds
 * each next activity from the intent the previous screen started. The helpers chain together:
 * app() or login() opens the main screen, details() opens an event by its eid, cartWith() adds
 * that event and returns the main screen on its cart tab, and next() follows each started intent.
 * The cart also lives in the static GoodsCarModel.goodsCarmodels, so tests assert on it directly.
 * Two tests move a round's draw time into the past through the server's private events map.
 */
package com.evvolio.qingkele;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.evvolio.qingkele.activity.ActionDetails;
import com.evvolio.qingkele.activity.CommitBillActivity;
import com.evvolio.qingkele.activity.HisActivity;
import com.evvolio.qingkele.activity.LuckyBagActivity;
import com.evvolio.qingkele.activity.MainActivity;
import com.evvolio.qingkele.activity.PayBillActivity;
import com.evvolio.qingkele.activity.PayBillErrActivity;
import com.evvolio.qingkele.activity.ReChargeActivity;
import com.evvolio.qingkele.activity.RuleActivity;
import com.evvolio.qingkele.activity.WebBrowserActivity;
import com.evvolio.qingkele.db.DataBaseTools;
import com.evvolio.qingkele.model.ActionsModel;
import com.evvolio.qingkele.model.GoodsCarModel;
import com.evvolio.qingkele.net.NetTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;
import org.xutils.x;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ProxySelector;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Buying: an event's detail, the cart tab, the bill and its payment, the joined list, the draw
 * and its push, history and rules. Seed rounds used: 301 (5 places, 1 each, bought out by the
 * flow), 402 (10 each, bought once by buy-now), 501 (1 each, per user 10, never paid), 102, 101, 201.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class BuyingTest {

	/**
	 * xUtils keeps its first application and its open database for the whole JVM, so a test's
	 * fresh app would read an earlier test's cart and user: each test starts on its own app's
	 * database, and forgets it afterwards.
	 */
	@Before
	public void ownXutilsApp() throws Exception {
		// Robolectric gives each test a new application, so an identity mismatch means xUtils
		// still points at an earlier one. Only then is it dropped, reinitialised with this
		// application, and the database reopened under the same name at version 1.
		if (x.app() != RuntimeEnvironment.getApplication()) {
			forgetXutilsApp();
			x.Ext.init(RuntimeEnvironment.getApplication());
			// This runs before the test body builds any activity, so the first screen already
			// reads this test's database.
			DataBaseTools.getSingleTon().initDb(new DbManager.DaoConfig().setDbName("qingkele.db").setDbVersion(1));
		}
	}

	@After
	public void forgetXutilsApp() throws Exception {
		TestServer.forgetXutilsApp();
	}

	// ------------------------------------------------------------------ helpers

	/** Opens the app's main screen, as the start does before any other. */
	private static MainActivity app() throws Exception {
		// setup() takes the activity through create, start, resume and visible, so its tabs and
		// fragments exist when callers look them up.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Runs the main looper until the value is the expected one (the server's answers come in). */
	private static void await(Object expected, Supplier<Object> actual) throws Exception {
		// Polls at most 60 times, giving TestServer.run(50) a turn each time, and stops as soon as
		// the values are equal. The final assertEquals reports the last value seen. expected is
		// the receiver of equals, so an Integer such as View.VISIBLE compares correctly against
		// the boxed int the supplier returns.
		for (int i = 0; i < 60 && !expected.equals(actual.get()); i++)
			TestServer.run(50);
		assertEquals(expected, actual.get());
	}

	/** Builds the activity that `from` started next, as Android would. */
	private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		// peek leaves the intent queued for the getNextStartedActivity below. The loop is needed
		// because some screens start the next one only after a server answer.
		for (int i = 0; i < 60 && shadowOf(from).peekNextStartedActivity() == null; i++)
			TestServer.run(50);
		Intent it = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), it);
		// Checks the target class, so a flow that opens a different screen fails here instead of
		// building the wrong activity.
		assertEquals(type.getName(), it.getComponent().getClassName());
		// Building with the started intent hands the new activity the same extras the app put in
		// it.
		return Robolectric.buildActivity(type, it).setup().get();
	}

	/** Opens the app's main screen and logs in on the mine tab. */
	private static MainActivity login(String mobile) throws Exception {
		return login(app(), mobile);
	}

	/**
	 * Switches to the Mine tab first because the login fields live there. Every login in these
	 * tests uses the same password.
	 */
	private static MainActivity login(MainActivity main, String mobile) throws Exception {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(MainActivity.Mine);
		((EditText) main.findViewById(R.id.Login_user)).setText(mobile);
		((EditText) main.findViewById(R.id.Login_password)).setText("123456");
		main.findViewById(R.id.LoginButton).performClick();
		// Login counts as done once the logged-in container becomes visible. await fails the test
		// if that never happens within its tries.
		await(View.VISIBLE, () -> main.findViewById(R.id.IsLogin_contaner).getVisibility());
		return main;
	}

	private static ActionDetails details(String eid) throws Exception {
		// The explicit class name set below picks the activity regardless of the action string.
		// The eid extra is what the detail screen loads.
		Intent it = new Intent("eid").putExtra("eid", eid);
		it.setClassName("com.evvolio.qingkele", ActionDetails.class.getName());
		ActionDetails ad = Robolectric.buildActivity(ActionDetails.class, it).setup().get();
		// Waits until the title view fills, at most 60 runs. It does not assert, so a caller sees
		// an empty title if the event never arrived.
		for (int i = 0; i < 60 && text(ad, R.id.tv_dttt).isEmpty(); i++)
			TestServer.run(50);
		return ad;
	}

	/**
	 * Returns a view's text as a String. The cast fails if the id is not a TextView.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static View cartTab(MainActivity main) {
		// Looks up the fragment at index MainActivity.GoodsCar. This relies on the fragment list
		// holding the tabs' fragments in tab order.
		return main.getSupportFragmentManager().getFragments().get(MainActivity.GoodsCar).getView();
	}

	private static int tab(MainActivity main) {
		return ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab();
	}

	/** Adds the event to the cart on its detail screen and opens the cart tab from there. */
	private static MainActivity cartWith(String eid) throws Exception {
		ActionDetails ad = details(eid);
		ad.findViewById(R.id.btn_bottom_input_car).performClick();
		// Called directly with a null view. The callers then expect it to have started
		// MainActivity, which next() builds.
		ad.jumtoGoodCar(null);
		return next(ad, MainActivity.class);
	}

	private static View row(ListView lv, int i) {
		// Each call builds a fresh row with no recycled view, so what a caller reads after a click
		// comes from the adapter's data and not from an older view.
		return lv.getAdapter().getView(i, null, lv);
	}

	/** Makes the round's draw time come now (the server draws it on its next request). */
	private static void drawTimeUp(int eid) throws Exception {
		// Reads the test server's static events map by reflection. Keys are round ids, and the int
		// argument autoboxes to match them.
		Field f = server.Server.class.getDeclaredField("events");
		f.setAccessible(true);
		Object e = ((Map<?, ?>) f.get(null)).get(eid);
		Field d = e.getClass().getDeclaredField("drawTime");
		d.setAccessible(true);
		// Sets the draw time to epoch seconds minus one, so it is already past at the server's
		// next check.
		d.setLong(e, System.currentTimeMillis() / 1000 - 1);
	}

	// ------------------------------------------------------------------ the flow

	@Test
	public void loginCartPayJoinedListAndWinner() throws Exception {
		TestServer.start();
		// Logs in first, so the checkout later in the flow runs for this user.
		MainActivity main = login("13800000001");

		ActionDetails ad = details("301");
		assertEquals("海鲜自助晚餐券", text(ad, R.id.tv_dttt));
		ad.findViewById(R.id.btn_bottom_input_car).performClick();
		assertEquals("成功加入到了购物车", ShadowToast.getTextOfLatestToast());
		ad.jumtoGoodCar(null);
		main = next(ad, MainActivity.class);
		// jumtoGoodCar is expected to open the main screen with the cart tab current.
		assertEquals(MainActivity.GoodsCar, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());

		View cart = cartTab(main);
		ListView lv = cart.findViewById(R.id.lv_will_open);
		View r = row(lv, 0);
		// Four plus taps take the count from 1 to 5, which is all five places of round 301. At 1
		// each, the total becomes 5.
		for (int i = 0; i < 4; i++)
			r.findViewById(R.id.add_botton).performClick();
		assertEquals("合计5元(积分)", text(cart, R.id.total_price));
		cart.findViewById(R.id.commit).performClick();
		// The cart's commit button is on the main screen, so the bill is started from main.
		CommitBillActivity bill = next(main, CommitBillActivity.class);
		assertEquals("5积分", text(bill, R.id.total_price));
		bill.findViewById(R.id.commit).performClick();
		PayBillActivity paid = next(bill, PayBillActivity.class);
		assertTrue(text(paid, R.id.price).endsWith("5"));
		// Paying the whole cart empties the static cart list.
		assertTrue(GoodsCarModel.goodsCarmodels.isEmpty());

		paid.findViewById(R.id.goto_my_lucky_bag).performClick();
		LuckyBagActivity bag = next(paid, LuckyBagActivity.class);
		ListView bl = bag.findViewById(R.id.lv_will_open);
		// The supplier returns "" while the joined list is still empty, so reading row 0 never
		// throws before the rows arrive.
		await("海鲜自助晚餐券", () -> bl.getCount() == 0 ? "" : text(row(bl, 0), R.id.title));
		assertEquals("活动进行中,敬请期待", text(row(bl, 0), R.id.awards));

		// The round is full and counts down to its draw; when the count ends the draw is asked for.
		shadowOf(bl).performItemClick(0);
		ActionDetails ad2 = next(bag, ActionDetails.class);
		// The round is full, so the detail screen shows its countdown instead of the buy bar.
		await("即将揭晓: 1", () -> text(ad2, R.id.tv_count_down_gogdnum));
		drawTimeUp(301);
		// The draw time is moved into the past first. Then 40 simulated seconds let the countdown
		// run out and the screen ask the server for the draw.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		await("获奖者: 小明", () -> text(ad2, R.id.tv_hasopen_lucky));
		assertEquals(View.VISIBLE, ad2.findViewById(R.id.ll_hasopened).getVisibility());

		// The draw result is pushed to the joined list.
		Intent push = new Intent(PushMessageReceiver.ACTION_MESSAGE)
				.putExtra(PushMessageReceiver.EXTRA_MESSAGE, "开奖啦").putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, "{\"eid\":\"301\"}");
		// Sent with the push receiver's message action, text and custom content holding the eid.
		// The following lines expect the joined list to show the win toast and reload the row with
		// its exchange code.
		bag.sendBroadcast(push);
		await("你参与的活动:海鲜自助晚餐券  中奖啦!", ShadowToast::getTextOfLatestToast);
		// The exchange code is checked only as digits after its label, since the server picks its
		// value.
		assertTrue(text(row(bl, 0), R.id.exchange_code).matches("兑奖码：\\d+"));
		assertEquals(View.VISIBLE, row(bl, 0).findViewById(R.id.awards).getVisibility());
		assertEquals("本期中奖：1人次", text(row(bl, 0), R.id.awards));
	}

	// ------------------------------------------------------------------ the detail screen

	@Test
	public void detailsShowEventStoreLastWinnerAndHistory() throws Exception {
		TestServer.start();
		ActionDetails ad = details("102");
		assertEquals("手机 Note 64G", text(ad, R.id.tv_dttt));
		assertEquals("\u00a51999", text(ad, R.id.tv_dtprice));
		assertEquals(2, ((ViewPager) ad.findViewById(R.id.marquee_image_viewpager)).getAdapter().getCount());
		assertEquals(View.VISIBLE, ad.findViewById(R.id.ll_collection).getVisibility());
		// The label and count are one text with a line break between them.
		assertEquals("剩余名额\n 185", text(ad, R.id.collention_left));
		assertEquals("获奖者:小红", text(ad, R.id.lucker_name));
		await("青秀数码城", () -> text(ad, R.id.tv_title));
		assertEquals(View.VISIBLE, ad.findViewById(R.id.rll_bottom_canbuy).getVisibility());

		ad.findViewById(R.id.iv_cad_sharecase).performClick();
		// The sharing app is not installed under Robolectric, so only the refusal toast is
		// checked.
		assertEquals("对不起,您还没安装微信,不能使用该功能", ShadowToast.getTextOfLatestToast());

		ad.findViewById(R.id.luckyhis).performClick();
		HisActivity his = next(ad, HisActivity.class);
		ListView lv = his.findViewById(R.id.lv_will_open);
		await(1, () -> lv.getAdapter().getCount());
		assertEquals("中奖者:小红", text(row(lv, 0), R.id.tv_luck_name));

		// That round's rule gives the same draw time as its row here.
		ActionDetails drawn = details("101");
		drawn.findViewById(R.id.tv_rule).performClick();
		RuleActivity rule = next(drawn, RuleActivity.class);
		// The rule screen labels its time "夺宝时间" where the history row says "得奖时间". Swapping the
		// label makes the two texts comparable, so both screens must show the same draw time for
		// round 101.
		await(text(row(lv, 0), R.id.tv_luck_time).replace("得奖时间", "夺宝时间"), () -> text(rule, R.id.opentime));
	}

	@Test
	public void drawnRoundShowsItsWinnerAndRule() throws Exception {
		TestServer.start();
		ActionDetails ad = details("101");
		assertEquals(View.VISIBLE, ad.findViewById(R.id.ll_hasopened).getVisibility());
		assertEquals("获奖者: 小红", text(ad, R.id.tv_hasopen_lucky));
		// Round 101 is already drawn, so the bottom bar offers no buying.
		assertEquals(View.VISIBLE, ad.findViewById(R.id.rll_bottom_cannotbuy).getVisibility());

		ad.findViewById(R.id.tv_rule).performClick();
		RuleActivity rule = next(ad, RuleActivity.class);
		// The rule screen loads its figures from the server, so this waits for the joined count.
		await("本期参与 80人次", () -> text(rule, R.id.joined));
		assertTrue(text(rule, R.id.name_and_add).startsWith("小红"));
	}

	/** State 4 keeps showing the "揭晓中.." it has just set. */
	@Test
	public void countdownEndShowsRevealing() throws Exception {
		TestServer.start();
		ActionDetails ad = details("201");
		assertEquals("即将揭晓: 1", text(ad, R.id.tv_count_down_gogdnum));
		// Idles 700 simulated seconds, past round 201's countdown. run(500) then gives any request
		// it made time to be answered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(700));
		TestServer.run(500);
		assertEquals(View.VISIBLE, ad.findViewById(R.id.ll_countdown).getVisibility());
		// The expected text keeps its trailing space.
		assertEquals("揭晓中.. ", text(ad, R.id.tv_count_down_gogdnum));
	}

	/** inputCar refuses an eid that is not a number, so it is not added to the cart. */
	@Test
	public void badEidIsNotAddedToTheCart() throws Exception {
		TestServer.start();
		ActionsModel am = new ActionsModel();
		am.eid = "x1";
		am.title = "坏的活动";
		am.price = "1";
		// Hands the screen a model built here under "am" in place of an eid to load.
		Intent it = new Intent("model").putExtra("am", am);
		it.setClassName("com.evvolio.qingkele", ActionDetails.class.getName());
		// Opens the main screen first, as a real start would, before the detail screen.
		app();
		ActionDetails ad = Robolectric.buildActivity(ActionDetails.class, it).setup().get();
		TestServer.run(300);
		ad.findViewById(R.id.btn_bottom_input_car).performClick();
		assertEquals("加入购物车失败", ShadowToast.getTextOfLatestToast());
		// The refusal toast and the still-empty cart both show the bad eid went nowhere.
		assertTrue(GoodsCarModel.goodsCarmodels.isEmpty());
	}

	// ------------------------------------------------------------------ the cart

	/** The count and the sum show in their own views, and a row read back keeps its round's places. */
	@Test
	public void cartTotalsCountsAndDelete() throws Exception {
		TestServer.start();
		app();
		// Round 501 sells places at 1 each, so one place totals 1.
		MainActivity main = cartWith("501");
		assertEquals(MainActivity.GoodsCar, tab(main));
		View cart = cartTab(main);
		assertEquals("共1件商品", text(cart, R.id.total_count));
		assertEquals("合计1元(积分)", text(cart, R.id.total_price));
		View r = row((ListView) cart.findViewById(R.id.lv_will_open), 0);
		r.findViewById(R.id.add_botton).performClick();
		r.findViewById(R.id.add_botton).performClick();
		// Two plus taps take the count from 1 to 3, and 3 × 1 = 3.
		assertEquals("合计3元(积分)", text(cart, R.id.total_price));
		// The separate total view shows the same sum with two decimals.
		assertEquals("￥3.00", text(cart, R.id.total));
		r.findViewById(R.id.subbotton).performClick();
		assertEquals("合计2元(积分)", text(cart, R.id.total_price));

		// Read back from the database on a new start, each row keeps its round's places.
		main.finish();
		main = app();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(MainActivity.GoodsCar);
		cart = cartTab(main);
		r = row((ListView) cart.findViewById(R.id.lv_will_open), 0);
		// The row shows its round's places and remaining count, not the quantity that was picked.
		assertEquals("30个名额/剩余28个", text(r, R.id.remain_num));

		r.findViewById(R.id.delete_botton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ddl_ok).performClick();
		// Lets the delete queued by the dialog's OK run before the totals are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("共0件商品", text(cart, R.id.total_count));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkoutWithEndedSessionSendsToLogin() throws Exception {
		TestServer.start();
		login("13800000002");
		MainActivity main = cartWith("501");
		NetTools.Logout(); // the session ended: the app's answer to a code 4
		cartTab(main).findViewById(R.id.commit).performClick();
		// Without a session the commit switches to the Mine tab with the login form, and starts no
		// activity.
		await(MainActivity.Mine, () -> tab(main));
		assertEquals(View.VISIBLE, main.findViewById(R.id.Login_contaner).getVisibility());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void checkoutBeyondTheLimitGetsPartOfIt() throws Exception {
		TestServer.start();
		login("13800000002");
		MainActivity main = cartWith("501");
		View cart = cartTab(main);
		View r = row((ListView) cart.findViewById(R.id.lv_will_open), 0);
		// Eleven taps take the count from 1 to 12, above the per-user limit of 10. The server
		// accepts 10, and the bill shows 10 at 1 each.
		for (int i = 0; i < 11; i++)
			r.findViewById(R.id.add_botton).performClick();
		cart.findViewById(R.id.commit).performClick();
		CommitBillActivity bill = next(main, CommitBillActivity.class);
		assertEquals("蓝牙耳机仅抢得10件", ShadowToast.getTextOfLatestToast());
		assertEquals("10积分", text(bill, R.id.total_price));
	}

	// ------------------------------------------------------------------ the bill

	@Test
	public void billWeChatIsNotInstalledAndOnlinePayOpensThePayPage() throws Exception {
		TestServer.start();
		login("13800000002");
		MainActivity main = cartWith("501");
		cartTab(main).findViewById(R.id.commit).performClick();
		CommitBillActivity bill = next(main, CommitBillActivity.class);
		bill.findViewById(R.id.wei_xin_pay).performClick();
		assertEquals("对不起,您还没安装微信,不能使用该功能", ShadowToast.getTextOfLatestToast());
		// The checkbox unchecks itself when the app it needs is missing.
		assertFalse(((android.widget.CheckBox) bill.findViewById(R.id.wei_xin_pay)).isChecked());
		bill.findViewById(R.id.visa_pay).performClick();
		bill.findViewById(R.id.commit).performClick();
		// Read at once without next()'s waiting. The URL's query carries user 2, cost 1, type 1
		// and the bill's subid.
		Intent web = shadowOf(bill).getNextStartedActivity();
		assertEquals(WebBrowserActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").endsWith("?uid=2&cost=1&type=1&sibid=" + GoodsCarModel.subid));
	}

	/** A balance payment that fails on the network says so at once. */
	@Test
	public void balancePaymentNetworkFailureIsReported() throws Exception {
		TestServer.start();
		login("13800000002");
		MainActivity main = cartWith("501");
		cartTab(main).findViewById(R.id.commit).performClick();
		CommitBillActivity bill = next(main, CommitBillActivity.class);
		// cutOff returns the previous default ProxySelector. It is put back in finally, so
		// requests after this test reach the server again.
		ProxySelector old = TestServer.cutOff();
		try {
			bill.findViewById(R.id.commit).performClick();
			await("支付失败 ", ShadowToast::getTextOfLatestToast);
		} finally {
			ProxySelector.setDefault(old);
		}
		// The bill screen stays open after a failed payment.
		assertFalse(bill.isFinishing());
	}

	/** The bill screen's finish leaves buyNow for the paid screen to read. */
	@Test
	public void buyNowPaysOnlyThatItemAndKeepsTheCart() throws Exception {
		TestServer.start();
		login("13800000001");
		cartWith("501");
		ActionDetails ad = details("402");
		// Round 402 costs 10 a place, so buy-now bills 10 for that single item.
		ad.findViewById(R.id.btn_bottom_buy_now).performClick();
		CommitBillActivity bill = next(ad, CommitBillActivity.class);
		assertEquals("10积分", text(bill, R.id.total_price));
		bill.findViewById(R.id.commit).performClick();
		next(bill, PayBillActivity.class);
		// Only the bought item was paid: the 501 line is still in the cart.
		assertEquals(1, GoodsCarModel.goodsCarmodels.size());
		assertEquals("蓝牙耳机", GoodsCarModel.goodsCarmodels.get(0).title);
	}

	/** A failed buy-now clears buyNow, so the next checkout sends the whole cart. */
	@Test
	public void failedBuyNowLeavesTheNextCheckoutWhole() throws Exception {
		TestServer.start();
		login("13800000002");
		MainActivity main = cartWith("501");
		ActionDetails ad = details("402");
		NetTools.Logout(); // the session ended: the app's answer to a code 4
		ad.findViewById(R.id.btn_bottom_buy_now).performClick();
		// The buy-now checkout fails without a session.
		await("网络请求失败", ShadowToast::getTextOfLatestToast);

		// Logs in again on the same main screen, which still holds the cart.
		login(main, "13800000002");
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(MainActivity.GoodsCar);
		cartTab(main).findViewById(R.id.commit).performClick();
		CommitBillActivity bill = next(main, CommitBillActivity.class);
		// A total of 1 is the 501 line alone, so the whole cart was sent and not the 402 buy-now
		// item.
		assertEquals("1积分", text(bill, R.id.total_price));
	}

	// ------------------------------------------------------------------ recharge

	@Test
	public void rechargeWeChatIsNotInstalledAndOnlinePayAnswersUnpaid() throws Exception {
		TestServer.start();
		MainActivity main = login("13800000002");
		main.findViewById(R.id.RechargeButton).performClick();
		ReChargeActivity rc = next(main, ReChargeActivity.class);
		((EditText) rc.findViewById(R.id.recharge_credit)).setText("50");
		rc.findViewById(R.id.wei_xin_pay).performClick();
		// The commit with the unavailable app selected only toasts and starts nothing.
		rc.findViewById(R.id.commit).performClick();
		assertEquals("对不起,您还没安装微信,不能使用该功能", ShadowToast.getTextOfLatestToast());

		rc.findViewById(R.id.visa_pay).performClick();
		rc.findViewById(R.id.commit).performClick();
		WebBrowserActivity web = next(rc, WebBrowserActivity.class);
		// The page, as the web view loads it; the user taps its link back to the app.
		WebView wv = web.findViewById(R.id.web_view);
		String url = shadowOf(wv).getLastLoadedUrl();
		String page;
		// Robolectric's WebView does not fetch pages, so the loaded URL is read here directly.
		try (InputStream in = new URL(url).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(page.contains("未支付"));
		Matcher m = Pattern.compile("href=\"(qingkele://[^\"]+)\"").matcher(page);
		assertTrue(m.find());
		// Unescapes &amp; as a browser would, then hands the link to the web view client as a tap
		// on it would.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, m.group(1).replace("&amp;", "&"));
		PayBillErrActivity err = next(web, PayBillErrActivity.class);
		assertEquals("支付失败", text(err, R.id.title));
	}
}
