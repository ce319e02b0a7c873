/*
 * Robolectric tests that drive the app's screens against TestServer, from the splash through the
 * home tab to the browsing screens, and check what each one shows and which activity it starts
 * next. Most tests call TestServer.start() or home() first. They then poll with until(), which
 * calls TestServer.run between checks until the replies have filled the views, and they follow
 * screen changes with start(), which pops the next started intent and builds that activity from
 * it. QKApplication's static city fields, the database and KnownCityGeocoder's static fields live
 * for the whole JVM. Tests that change the city fields restore them in finally, and closeDb closes
 * the database after every test.
 */
package com.evvolio.qingkele;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.evvolio.qingkele.activity.ActionDetails;
import com.evvolio.qingkele.activity.ArticleActivity;
import com.evvolio.qingkele.activity.FAQActivity;
import com.evvolio.qingkele.activity.GoodShopActivity;
import com.evvolio.qingkele.activity.GuiderActivity;
import com.evvolio.qingkele.activity.LoadingActivity;
import com.evvolio.qingkele.activity.MainActivity;
import com.evvolio.qingkele.activity.MapActivity;
import com.evvolio.qingkele.activity.PayBillErrActivity;
import com.evvolio.qingkele.activity.SearchActivity;
import com.evvolio.qingkele.activity.SearchResultActivity;
import com.evvolio.qingkele.activity.TenYuanActivity;
import com.evvolio.qingkele.activity.WebBrowserActivity;
import com.evvolio.qingkele.activity.WillOpenActivity;
import com.evvolio.qingkele.db.DataBaseTools;
import com.evvolio.qingkele.model.ActionsModel;
import com.evvolio.qingkele.model.BussinessCityModel;
import com.evvolio.qingkele.model.CurrentCityModel;
import com.evvolio.qingkele.net.NetTools;
import com.evvolio.qingkele.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xutils.DbManager;
import org.xutils.x;

/**
 * The start (splash, guide, main tabs), the home tab (ads, categories, the "即将揭晓" strip, the
 * event tabs, the area and city popups) and the screens it opens for browsing: search, the ten-yuan
 * zone, rounds about to be drawn, a shop's goods, the nearby map and the in-app browser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class StartAndBrowseTest {

	/** xUtils keeps the open database by name for the whole JVM; the next test's app opens its own. */
	@After
	public void closeDb() throws Exception {
		// JUnit runs @After methods even when the test failed, so the database is closed after
		// every test.
		x.getDb(new DbManager.DaoConfig().setDbName("qingkele.db")).close();
	}

	// ------------------------------------------------------------------ the start

	@Test
	public void firstStartShowsTheGuideFromItsFirstPageAndASecondStartGoesStraightToMain() throws Exception {
		// The server is started before any activity is built, because the activities ask for data
		// as soon as they are set up.
		TestServer.start();
		// setup() takes the activity through create, start and resume, so it is on screen when it
		// is returned.
		LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// The splash starts its next screen only after time has passed; 2500 is enough for it to
		// choose between the guide and main.
		TestServer.run(2500);
		// start() checks that the popped intent names GuiderActivity and builds the guide from
		// that same intent, so any extras carry over.
		GuiderActivity guide = (GuiderActivity) start(splash, GuiderActivity.class);
		ViewPager pager = guide.findViewById(R.id.guide_viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		// Lets pending looper work finish before each page's button is pressed.
		TestServer.run(300);
		// Page 0 is image_guide_0 ("参与活动"), not a second copy of page 1 ("等待揭晓").
		pageWith(pager, "参与活动").findViewById(R.id.next_bt).performClick();
		assertEquals(1, pager.getCurrentItem());
		TestServer.run(300);
		pageWith(pager, "等待揭晓").findViewById(R.id.next_bt).performClick();
		assertEquals(2, pager.getCurrentItem());
		TestServer.run(300);
		// The start button is pressed on the last page, index 2.
		guide.findViewById(R.id.start_bt).performClick();
		start(guide, MainActivity.class);
		// The guide finishes itself once main starts, so Back cannot return to it.
		assertTrue(guide.isFinishing());

		// This second splash runs in the same test, so whatever the first run stored after the
		// guide is still there, and it opens MainActivity directly.
		LoadingActivity again = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		TestServer.run(2500);
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	/** A version name of three parts is not parsed as a number, so the splash goes on to the guide. */
	@Test
	public void aVersionNameOfThreePartsStillLeadsToTheGuide() throws Exception {
		TestServer.start();
		Context app = RuntimeEnvironment.getApplication();
		// The package info is changed before the splash is built, so the splash reads "1.0.1" when
		// it checks the version.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.1";
		LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		TestServer.run(2500);
		start(splash, GuiderActivity.class);
	}

	@Test
	@Config(shadows = KnownCityGeocoder.class)
	public void mainSavesTheLocatedCityAndDistrictAsTheCurrentCity() throws Exception {
		TestServer.start();
		// The splash's time: the business cities come in.
		until(() -> QKApplication.CITIES.size() > 0);
		KnownCityGeocoder.locality = "南宁市";
		KnownCityGeocoder.subLocality = "兴宁区";
		// Stores a GPS fix that MainActivity reads; the shadow geocoder names that point 南宁市, 兴宁区.
		locateAt(22.8210, 108.3200);

		Robolectric.buildActivity(MainActivity.class).setup();
		// A non-null current city alone would not show that this fix was saved; matching the
		// latitude ties the saved row to this location.
		until(() -> DataBaseTools.getSingleTon().getCurrentCity() != null && DataBaseTools.getSingleTon().getCurrentCity().lat == 22.8210);
		CurrentCityModel ccm = DataBaseTools.getSingleTon().getCurrentCity();
		assertEquals("南宁市", ccm.cityName);
		// "1" is the cid the server gives 南宁市.
		assertEquals("1", ccm.cid);
		assertEquals(1, ccm.pos); // 兴宁区 is the city's second area
		// Doubles are compared within 1e-6 rather than exactly.
		assertEquals(108.3200, ccm.lon, 1e-6);
	}

	// ------------------------------------------------------------------ the home tab

	@Test
	public void homeTabFirstLoadFillsAdsCategoriesStripAndPopularListAndAnAdOpensItsEvent() throws Exception {
		// home() returns only after the ads, the categories, the three strip rounds and the event
		// list have all arrived.
		MainActivity main = home();
		PullToRefreshView ptr = main.findViewById(R.id.ptr_index);
		// headerRefreshing ran the listener, and the answers ended the refresh.
		assertEquals("下拉刷新", ((TextView) ptr.findViewById(R.id.pull_to_refresh_text)).getText().toString());

		ViewPager ads = main.findViewById(R.id.index_marquee_image_ad).findViewById(R.id.marquee_image_viewpager);
		// 4 ads, 8 categories and 3 strip rounds are the counts this test expects from the
		// server's replies.
		assertEquals(4, ads.getAdapter().getCount());
		assertEquals(8, ((GridView) main.findViewById(R.id.index_gv_menu)).getAdapter().getCount());
		assertEquals(3, strip(main).getAdapter().getCount());
		List<ActionsModel> popular = footerItems(main);
		assertTrue(popular.size() > 1);
		// The popular tab must not rise in joinedCount from one row to the next: 5, 5, 3 passes,
		// but 3, 5 fails.
		for (int i = 1; i < popular.size(); i++) {
			assertTrue(popular.get(i - 1).joinedCount >= popular.get(i).joinedCount);
		}

		// The first ad (type 1) opens its event.
		((ViewGroup) ads).getChildAt(0).performClick();
		// getNextStartedActivity removes the intent it returns, so later calls see only activities
		// started later.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ActionDetails.class.getName(), next.getComponent().getClassName());
		assertEquals("101", next.getStringExtra("eid"));
	}

	@Test
	public void categoryGridOpensEachCategorysScreen() throws Exception {
		MainActivity main = home();
		GridView grid = main.findViewById(R.id.index_gv_menu);

		// tapCategory clicks the cell at that position and pops the intent it started, or returns
		// null when nothing started.
		Intent web = tapCategory(main, grid, 0);
		assertEquals(WebBrowserActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://api.shop.example/article.php?aid=1", web.getStringExtra("url"));

		// Position 1 switches main's own TabHost to tab 1 instead of starting a screen, which the
		// assertNull below confirms.
		grid.performItemClick(null, 1, 0);
		assertEquals(1, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
		assertNull(shadowOf(main).getNextStartedActivity());

		grid.performItemClick(null, 2, 0); // "敬请期待" has no screen
		assertNull(shadowOf(main).getNextStartedActivity());

		assertEquals(TenYuanActivity.class.getName(), tapCategory(main, grid, 3).getComponent().getClassName());
		assertEquals(WillOpenActivity.class.getName(), tapCategory(main, grid, 4).getComponent().getClassName());
		assertEquals(FAQActivity.class.getName(), tapCategory(main, grid, 5).getComponent().getClassName());
		// The article category passes its aid as an extra.
		Intent article = tapCategory(main, grid, 6);
		assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("2", article.getStringExtra("aid"));
		// The last category opens TenYuanActivity with the "category" action and its id and title
		// as extras; the ten-yuan test builds such an intent by hand.
		Intent category = tapCategory(main, grid, 7);
		assertEquals(TenYuanActivity.class.getName(), category.getComponent().getClassName());
		assertEquals("category", category.getAction());
		assertEquals("12", category.getStringExtra("actionData"));
		assertEquals("美食娱乐", category.getStringExtra("title"));
	}

	@Test
	public void stripCountdownReachingZeroFetchesTheDrawResult() throws Exception {
		MainActivity main = home();
		GridView strip = strip(main);
		// A drawn round whose countdown the phone is still running: one second to go.
		int drawn = -1;
		// The loop stops at the first drawn round (ptye 3), because the condition also checks
		// drawn < 0.
		for (int i = 0; i < strip.getAdapter().getCount() && drawn < 0; i++) {
			if (((ActionsModel) strip.getAdapter().getItem(i)).ptye == 3) {
				drawn = i;
			}
		}
		ActionsModel am = (ActionsModel) strip.getAdapter().getItem(drawn);
		String eid = am.eid;
		// The drawn round is turned back into a counting one (ptye 2) one second from the end, so
		// when the countdown reaches zero, the server has a result to send for this eid.
		am.ptye = 2;
		am.countdownTime = 1;
		((android.widget.BaseAdapter) strip.getAdapter()).notifyDataSetChanged();
		// Idling lays the cells out again at once; without it countdownText would read the old
		// cell text.
		shadowOf(Looper.getMainLooper()).idle(); // lays the cells out again, no time passes
		// The countdown is shown as hours:minutes:seconds, so 1 second reads "00:00:01".
		assertEquals("00:00:01", countdownText(strip, drawn));

		// At zero the cell shows "揭晓中" and asks for the result, which replaces the round in place.
		final int row = drawn;
		// countdownText returns null while the cell is off screen, which keeps until() polling.
		until(() -> "中奖".equals(countdownText(strip, row)));
		ActionsModel result = (ActionsModel) strip.getAdapter().getItem(drawn);
		// A different object proves the server's reply replaced the round rather than the old
		// object being changed in place.
		assertTrue(result != am);
		assertEquals(eid, result.eid);
		assertEquals(3, result.ptye);
		assertFalse(result.luckNames.isEmpty());
		// The count stays at 3, so the result took the round's place instead of being added.
		assertEquals(3, strip.getAdapter().getCount());
	}

	@Test
	public void eventTabsListTheirOrderAndLoadMoreKeepsTheList() throws Exception {
		MainActivity main = home();
		List<ActionsModel> popular = footerItems(main);
		main.findViewById(R.id.index_left_rll).performClick();
		// footerItems returns a new list each time, so popular keeps the old rows and the wait
		// ends when the tab's reply has replaced them.
		until(() -> !footerItems(main).equals(popular));
		List<ActionsModel> fewestLeft = footerItems(main);
		for (int i = 1; i < fewestLeft.size(); i++) {
			// Rows are ordered by places left, fewest first: a row with 10 left comes before one
			// with 20 left.
			assertTrue(left(fewestLeft.get(i - 1)) <= left(fewestLeft.get(i)));
		}
		assertEquals(View.VISIBLE, main.findViewById(R.id.index_left_iv).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.index_popu_iv).getVisibility());

		// Pulling up asks for the next page; the server has no more, so the list stays as it was.
		PullToRefreshView ptr = main.findViewById(R.id.ptr_index);
		// Starts a load-more as a pull-up would; the footer text going back to "上拉加载更多" below
		// marks the end of the load.
		ptr.footerRefreshing();
		until(() -> "上拉加载更多".equals(((TextView) ptr.findViewById(R.id.pull_to_load_text)).getText().toString()));
		assertEquals(fewestLeft.size(), footerItems(main).size());

		// The pinned copy of the tabs switches too; an empty tab loads page 1.
		main.findViewById(R.id.index_new_rllf).performClick();
		until(() -> !footerItems(main).equals(fewestLeft));
		assertTrue(isNewest(footerItems(main)));
		main.findViewById(R.id.index_left_rll).performClick();
		// Switching back shows the earlier list without a wait, so each tab keeps the rows it has
		// already loaded.
		assertEquals(fewestLeft, footerItems(main));
	}

	/** A tab's reply that comes after the user has moved on leaves the shown tab's list alone. */
	@Test
	public void aTabsLateReplyStaysOutOfTheShownTab() throws Exception {
		MainActivity main = home();
		List<ActionsModel> popular = footerItems(main);
		// The empty tab asks for its first page; the user is back on the popular tab before the reply is in.
		main.findViewById(R.id.index_left_rll).performClick();
		// Both clicks come before any looper time passes, so the left tab's reply is still pending
		// when the popular tab is back.
		main.findViewById(R.id.index_popu_rll).performClick();
		// Gives the left tab's reply time to arrive.
		TestServer.run(1500);
		assertEquals(popular, footerItems(main));
	}

	/** A recycled cell stops saving its old countdown into a round it no longer shows. */
	@Test
	public void aRecycledStripCellLeavesItsOldRoundsCountdownAlone() throws Exception {
		MainActivity main = home();
		GridView strip = strip(main);
		int counting = -1, drawn = -1;
		// Keeps the last counting round (ptye 2) and the last drawn round (ptye 3) in the strip.
		for (int i = 0; i < strip.getAdapter().getCount(); i++) {
			int ptye = ((ActionsModel) strip.getAdapter().getItem(i)).ptye;
			counting = ptye == 2 ? i : counting;
			drawn = ptye == 3 ? i : drawn;
		}
		ActionsModel round = (ActionsModel) strip.getAdapter().getItem(counting);
		// The cell is bound first to the counting round.
		View cell = strip.getAdapter().getView(counting, null, strip);
		// The cell scrolls on to a drawn round, while another cell counts the round down.
		strip.getAdapter().getView(drawn, cell, strip);
		// Stands for another cell that keeps counting the round down and saves its value.
		round.countdownTime = 100;
		// A second bind of the recycled cell must not write the cell's old countdown back into
		// round.
		strip.getAdapter().getView(drawn, cell, strip);
		assertEquals(100, round.countdownTime);
	}

	@Test
	public void areaPopupPicksAnAreaAndCityPopupSwitchesTheCity() throws Exception {
		MainActivity main = home();
		TextView label = main.findViewById(R.id.tv_cur_addre);
		try {
			pickAreaThenCity(main, label);
		} finally {
			// currentCityName is static and outlives this test, so it goes back to 南宁市 even when
			// an assertion failed.
			QKApplication.currentCityName = "南宁市";
		}
	}

	private static void pickAreaThenCity(MainActivity main, TextView label) {
		label.performClick();
		// The popup is taken from the application's shadow, the most recently shown one.
		PopupWindow areas = latestPopup();
		assertTrue(areas.isShowing());
		ListView list = areas.getContentView().findViewById(R.id.list_addr);
		assertEquals(4, list.getAdapter().getCount());
		// Picking area 1 closes the popup, puts the area name in the label and saves 1 as the
		// current city's pos.
		list.performItemClick(null, 1, 0);
		assertFalse(areas.isShowing());
		assertEquals("兴宁区", label.getText().toString());
		assertEquals(1, DataBaseTools.getSingleTon().getCurrentCity().pos);

		label.performClick();
		// The switch button in the area popup opens a second popup with the city grid.
		areas.getContentView().findViewById(R.id.btn_swit_addr).performClick();
		PopupWindow cities = latestPopup();
		assertTrue(cities != areas && cities.isShowing());
		GridView grid = cities.getContentView().findViewById(R.id.gv_addr);
		int liuzhou = -1;
		// Finds 柳州市 by name; if the name appears twice, the last match is kept.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if ("柳州市".equals(((BussinessCityModel) grid.getAdapter().getItem(i)).cityName)) {
				liuzhou = i;
			}
		}
		grid.performItemClick(null, liuzhou, 0);
		assertFalse(cities.isShowing());
		// list is still the area popup's list, which now holds 柳州市's two areas.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("城中区", ((BussinessCityModel.Area) list.getAdapter().getItem(0)).aname);
		CurrentCityModel ccm = DataBaseTools.getSingleTon().getCurrentCity();
		assertEquals("柳州市", ccm.cityName);
		// A newly picked city starts at its first area, pos 0.
		assertEquals(0, ccm.pos);
		// A picked city has no position, so requests name the city and leave lon and lat out.
		String sent = NetTools.getCommonParams("getEventList").toString();
		assertTrue(sent.contains("cityid=" + ccm.cid));
		assertFalse(sent.contains("lon=") || sent.contains("lat="));
	}

	@Test
	public void areaPopupShowsTheAreasOfACityRestoredFromTheDatabase() throws Exception {
		MainActivity main = home();
		// Waits until the business cities have been saved to the database, since they are read
		// back from there below.
		until(() -> DataBaseTools.getSingleTon().getBussinessCities().size() > 0);
		ArrayList<BussinessCityModel> loaded = QKApplication.CITIES;
		try {
			// The cities as QKApplication restores them when the server can't be reached.
			QKApplication.CITIES = (ArrayList<BussinessCityModel>) DataBaseTools.getSingleTon().getBussinessCities();
			assertTrue(QKApplication.CITIES.get(0).areaObjs.isEmpty());
			main.findViewById(R.id.tv_cur_addre).performClick();
			ListView list = latestPopup().getContentView().findViewById(R.id.list_addr);
			// The popup still lists the city's four areas, first 青秀区, even though areaObjs is
			// empty.
			assertEquals(4, list.getAdapter().getCount());
			assertEquals("青秀区", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.btn_area)).getText().toString());
		} finally {
			// CITIES is static, so the loaded list is put back even when an assertion failed.
			QKApplication.CITIES = loaded;
		}
	}

	// ------------------------------------------------------------------ browsing screens

	@Test
	public void searchHotWordShowsMatchingEventsAndARowOpensItsEvent() throws Exception {
		TestServer.start();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		GridView hot = search.findViewById(R.id.lv_hot_search);
		// Hot words come from the server; this test expects four of them.
		until(() -> hot.getAdapter().getCount() == 4);
		int phone = -1;
		for (int i = 0; i < 4; i++) {
			// texts() collects every non-empty text in the cell, so the word is matched whatever
			// view holds it.
			if (texts(hot.getAdapter().getView(i, null, hot)).contains("手机")) {
				phone = i;
			}
		}
		hot.performItemClick(null, phone, 0);
		SearchResultActivity results = (SearchResultActivity) start(search, SearchResultActivity.class);
		ListView lv = results.findViewById(R.id.lv_will_open);
		until(() -> lv.getAdapter().getCount() > 0);
		// Only one event matches the word "手机".
		assertEquals(1, lv.getAdapter().getCount());
		assertTrue(texts(lv.getAdapter().getView(0, null, lv)).contains("手机 Note 64G"));
		assertEquals(View.GONE, results.findViewById(R.id.img_no_result).getVisibility());
		// The row click opens the event's details with its eid as an extra.
		shadowOf(lv).performItemClick(0);
		Intent detail = shadowOf(results).getNextStartedActivity();
		assertEquals(ActionDetails.class.getName(), detail.getComponent().getClassName());
		assertFalse(detail.getStringExtra("eid").isEmpty());

		// The word searched is listed in the history when the search screen comes back.
		SearchActivity back = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView history = back.findViewById(R.id.lv_his_search);
		assertTrue(texts(history.getAdapter().getView(0, null, history)).contains("手机"));
	}

	/** A hardware Enter searches once, not on both its key down and its key up. */
	@Test
	public void hardwareEnterSearchesOnce() throws Exception {
		TestServer.start();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText word = search.findViewById(R.id.et_search);
		word.setText("手机");
		// A hardware Enter arrives as a key down and then a key up; both are sent.
		word.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		word.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// start() pops the one search that was started and checks the word it carried.
		assertEquals("手机", start(search, SearchResultActivity.class).getIntent().getStringExtra("keyWord"));
		// A second pending start would mean that the key up had searched again.
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void searchWithoutMatchShowsNoResultAndHotWords() throws Exception {
		TestServer.start();
		// The result screen is opened directly with a word that matches no event.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).setAction("keyWord")
				.putExtra("keyWord", "不存在的商品");
		SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
		GridView hot = results.findViewById(R.id.lv_hot_search);
		// When nothing matches, the result screen shows the hot words along with the no-result
		// image.
		until(() -> hot.getAdapter().getCount() == 4);
		assertEquals(View.VISIBLE, results.findViewById(R.id.img_no_result).getVisibility());
		assertEquals(0, ((ListView) results.findViewById(R.id.lv_will_open)).getAdapter().getCount());
	}

	@Test
	public void tenYuanZoneListsTenYuanRoundsAndACategoryListsItsGoodsWithPrices() throws Exception {
		TestServer.start();
		TenYuanActivity zone = Robolectric.buildActivity(TenYuanActivity.class).setup().get();
		ListView lv = zone.findViewById(R.id.lv_will_open);
		until(() -> lv.getAdapter().getCount() > 0);
		// Every row in the ten-yuan zone carries the price "10".
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			assertEquals("10", ((ActionsModel) lv.getAdapter().getItem(i)).price);
		}
		// Index 1 is the row's second non-empty text, in the order texts() walks the views.
		assertTrue(texts(lv.getAdapter().getView(0, null, lv)).get(1).startsWith("商品期数: "));
		shadowOf(lv).performItemClick(0);
		Intent detail = shadowOf(zone).getNextStartedActivity();
		// The zone passes the whole ActionsModel as the "am" extra under the "model" action, not
		// just the eid.
		assertEquals("model", detail.getAction());
		assertEquals(((ActionsModel) lv.getAdapter().getItem(0)).eid, ((ActionsModel) detail.getSerializableExtra("am")).eid);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TenYuanActivity.class).setAction("category")
				.putExtra("type", "1").putExtra("title", "美食娱乐").putExtra("actionData", "12");
		TenYuanActivity category = Robolectric.buildActivity(TenYuanActivity.class, intent).setup().get();
		ListView clv = category.findViewById(R.id.lv_will_open);
		until(() -> clv.getAdapter().getCount() > 0);
		assertEquals("美食娱乐", ((TextView) category.findViewById(R.id.title)).getText().toString());
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < clv.getAdapter().getCount(); i++) {
			titles.add(((ActionsModel) clv.getAdapter().getItem(i)).title);
		}
		assertTrue(titles.contains("双人电影套票"));
		// The category's list is filtered to that category, so the phone goods are not in it.
		assertFalse(titles.contains("手机 Note 64G"));
		// Rows in a category show a price where the zone shows the round number.
		assertTrue(texts(clv.getAdapter().getView(0, null, clv)).get(1).startsWith("价格: ￥"));
	}

	@Test
	public void willOpenShowsCountdownsAndWinnersWithTheCornerMarkInItsOwnView() throws Exception {
		TestServer.start();
		WillOpenActivity willOpen = Robolectric.buildActivity(WillOpenActivity.class).setup().get();
		ListView lv = willOpen.findViewById(R.id.lv_will_open);
		// More than one row is needed, because two drawn rounds are used below.
		until(() -> lv.getAdapter().getCount() > 1);
		List<Integer> drawn = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (((ActionsModel) lv.getAdapter().getItem(i)).ptye == 3) {
				drawn.add(i);
			}
		}
		// A round still counting down an hour on the phone (the seeded full round is drawn
		// ten minutes after the server starts).
		int counting = drawn.remove(1);
		ActionsModel am = (ActionsModel) lv.getAdapter().getItem(counting);
		am.ptye = 2;
		// 3600 seconds is 01:00:00; after any tick the countdown reads below one hour.
		am.countdownTime = 3600;
		View countingRow = lv.getAdapter().getView(counting, null, lv);
		View drawnRow = lv.getAdapter().getView(drawn.get(0), null, lv);
		// Lets the countdown tick; the pattern below accepts 00:50:00 to 00:59:59.
		TestServer.run(1500);
		assertEquals(View.VISIBLE, countingRow.findViewById(R.id.ll_right_bottom_end_countdown).getVisibility());
		assertTrue(((TextView) countingRow.findViewById(R.id.tv_countDownTime)).getText().toString().matches("00:5\\d:\\d\\d"));
		// A drawn row shows its bottom part for winners instead of the countdown.
		assertEquals(View.VISIBLE, drawnRow.findViewById(R.id.ll_right_bottom_end).getVisibility());
		assertTrue(((TextView) drawnRow.findViewById(R.id.tv_luck_name)).getText().toString().startsWith("中奖者:"));

		// The corner mark goes into its own view (over the goods' picture, not instead of it).
		until(() -> shows((ImageView) countingRow.findViewById(R.id.iv_al_little_corner))
				&& shows((ImageView) drawnRow.findViewById(R.id.iv_al_little_corner)));
	}

	@Test
	public void goodShopListsTheShopsGoodsAndNoResultStaysHiddenWhenPagingRunsOut() throws Exception {
		TestServer.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodShopActivity.class).setAction("shopid")
				.putExtra("shopid", "1").putExtra("title", "青秀数码城");
		GoodShopActivity shop = Robolectric.buildActivity(GoodShopActivity.class, intent).setup().get();
		ListView lv = shop.findViewById(R.id.lv_will_open);
		until(() -> lv.getAdapter().getCount() > 0);
		assertEquals("青秀数码城", ((TextView) shop.findViewById(R.id.tv_title)).getText().toString());
		// Shop 1 has two goods.
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals(View.GONE, shop.findViewById(R.id.img_no_result).getVisibility());

		PullToRefreshView ptr = shop.findViewById(R.id.ptr_will_open);
		// The server has no second page; the list must stay at two rows, and the no-result image
		// must stay hidden.
		ptr.footerRefreshing();
		until(() -> "上拉加载更多".equals(((TextView) ptr.findViewById(R.id.pull_to_load_text)).getText().toString()));
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals(View.GONE, shop.findViewById(R.id.img_no_result).getVisibility());

		// Clicks the second row.
		shadowOf(lv).performItemClick(1);
		Intent detail = shadowOf(shop).getNextStartedActivity();
		assertEquals(ActionDetails.class.getName(), detail.getComponent().getClassName());
		assertFalse(detail.getStringExtra("eid").isEmpty());
	}

	@Test
	@Config(shadows = KnownCityGeocoder.class)
	public void mapShowsNearbyShopsAsMarkersAndAMarkerOpensTheShop() throws Exception {
		TestServer.start();
		KnownCityGeocoder.locality = "南宁市";
		KnownCityGeocoder.subLocality = "青秀区";
		// The street and number are set so the location line can be checked below.
		KnownCityGeocoder.street = "民族大道";
		KnownCityGeocoder.streetNumber = "100号";
		locateAt(22.8170, 108.3660);
		MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		BaiduMap baiduMap = ((com.baidu.mapapi.map.MapView) map.findViewById(R.id.map_view)).getMap();
		// Three nearby shops, each shown as one marker.
		until(() -> baiduMap.getMarkers().size() == 3);
		// The location line joins the geocoder's street and street number after "当前位置:".
		assertEquals("当前位置:民族大道100号", ((TextView) map.findViewById(R.id.my_location)).getText().toString());
		Marker cinema = null;
		// Finds the marker by its title; this test expects one marker titled 朝阳影城.
		for (Marker m : baiduMap.getMarkers()) {
			if ("朝阳影城".equals(m.getTitle())) {
				cinema = m;
			}
		}
		// The test needs the click to report true.
		assertTrue(baiduMap.performMarkerClick(cinema));
		Intent shop = shadowOf(map).getNextStartedActivity();
		assertEquals(GoodShopActivity.class.getName(), shop.getComponent().getClassName());
		// 朝阳影城's shop id, passed with its name as the title.
		assertEquals("2", shop.getStringExtra("shopid"));
		assertEquals("朝阳影城", shop.getStringExtra("title"));
	}

	@Test
	public void browserShowsThePageAndHandlesThePayReturnWithoutLoadingIt() throws Exception {
		TestServer.start();
		String page = "http://api.shop.example/article.php?aid=1";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebBrowserActivity.class).putExtra("title", "活动介绍")
				.putExtra("url", page);
		WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();
		WebView web = browser.findViewById(R.id.web_view);
		assertEquals("活动介绍", ((TextView) browser.findViewById(R.id.title)).getText().toString());
		assertEquals(page, shadowOf(web).getLastLoadedUrl());

		// A top-up that failed comes back on the app's own scheme.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "qingkele://payMoneyDone?uid=1&cost=10&type=0&code=-1"));
		Intent err = shadowOf(browser).getNextStartedActivity();
		assertEquals(PayBillErrActivity.class.getName(), err.getComponent().getClassName());
		assertEquals("1", err.getStringExtra("type"));
		// The last loaded URL is still the page, so the pay-return URL never reached the WebView.
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
	}

	// ------------------------------------------------------------------ helpers

	/** Android's Geocoder naming every place with the city and district the test sets. */
	@Implements(Geocoder.class)
	public static class KnownCityGeocoder {
		/**
		 * Robolectric creates the shadow instances itself, so tests set these static fields before
		 * locating; nothing resets them between tests.
		 */
		static String locality, subLocality, street, streetNumber;

		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			Address a = new Address(Locale.CHINA);
			a.setLatitude(lat);
			a.setLongitude(lon);
			a.setAdminArea("广西壮族自治区");
			a.setLocality(locality);
			a.setSubLocality(subLocality);
			a.setThoroughfare(street);
			a.setSubThoroughfare(streetNumber);
			return Collections.singletonList(a);
		}

		@Implementation
		protected void getFromLocation(double lat, double lon, int max, Geocoder.GeocodeListener listener) {
			listener.onGeocode(getFromLocation(lat, lon, max));
		}
	}

	private static void locateAt(double lat, double lon) {
		Context app = RuntimeEnvironment.getApplication();
		// Location permissions are granted first so the app's permission checks pass before it
		// reads the fix.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		// The fix is stored as the GPS provider's last known location and stamped with the current
		// time.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** Whether the view shows a loaded picture (a cleared one holds a drawable without a bitmap). */
	private static boolean shows(ImageView iv) {
		return iv.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) iv.getDrawable()).getBitmap() != null;
	}

	private static View pageWith(ViewPager pager, String text) {
		// Only loaded pages are children; if none of them shows the text, the test fails with the
		// text it looked for.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (texts(pager.getChildAt(i)).contains(text)) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no guide page shows " + text);
	}

	private static MainActivity home() throws Exception {
		TestServer.start();
		// MainActivity needs the business cities, so it is built only after the application has
		// loaded them.
		until(() -> QKApplication.CITIES.size() > 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Each of the four parts of the home tab fills from its own reply, so the wait lasts until
		// all four have arrived.
		until(() -> strip(main).getAdapter().getCount() == 3 && footerItems(main).size() > 0
				&& ((GridView) main.findViewById(R.id.index_gv_menu)).getAdapter().getCount() > 0
				&& ((ViewPager) main.findViewById(R.id.marquee_image_viewpager)).getAdapter().getCount() > 0);
		return main;
	}

	private static GridView strip(Activity main) {
		return main.findViewById(R.id.index_gv_action_soon);
	}

	@SuppressWarnings("unchecked")
	private static List<ActionsModel> footerItems(Activity main) {
		// The list of the currently chosen event tab.
		GridView grid = main.findViewById(R.id.gv_action_container);
		// A fresh list each call, so a list taken earlier is a snapshot and does not change when
		// the adapter does.
		List<ActionsModel> l = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			l.add((ActionsModel) grid.getAdapter().getItem(i));
		}
		return l;
	}

	private static int left(ActionsModel am) {
		// Places left in the round: 100 allowed with 30 joined leaves 70.
		return am.limitedJoin - am.joinedCount;
	}

	private static boolean isNewest(List<ActionsModel> l) {
		// True for an empty list or a single row; eids are compared as ints, so each one must
		// parse as a number.
		for (int i = 1; i < l.size(); i++) {
			if (Integer.parseInt(l.get(i - 1).eid) < Integer.parseInt(l.get(i).eid)) {
				return false;
			}
		}
		return true;
	}

	private static String countdownText(GridView strip, int pos) {
		// Only laid-out cells are children, so a cell is matched by its adapter position, and null
		// is returned when the position is not on screen.
		for (int i = 0; i < strip.getChildCount(); i++) {
			View cell = strip.getChildAt(i);
			if (strip.getPositionForView(cell) == pos) {
				return ((TextView) cell.findViewById(R.id.tv_countDownTime)).getText().toString();
			}
		}
		return null;
	}

	private static Intent tapCategory(MainActivity main, GridView grid, int pos) {
		grid.performItemClick(null, pos, 0);
		return shadowOf(main).getNextStartedActivity();
	}

	private static PopupWindow latestPopup() {
		// The latest popup shown anywhere in the application, not only in the given activity.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static Activity start(Activity from, Class<? extends Activity> type) {
		// The popped intent must name the expected class; the new activity is built from it, so
		// its extras and action carry over.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Runs the main looper until the condition holds (the server's answers have come in). */
	private static void until(BooleanSupplier condition) throws Exception {
		// Checks before each step and calls TestServer.run(100) at most 80 times.
		for (int i = 0; i < 80 && !condition.getAsBoolean(); i++) {
			TestServer.run(100);
		}
		// Checks once more, so a condition that never held fails the test here.
		assertTrue(condition.getAsBoolean());
	}

	private static List<String> texts(View v) {
		List<String> l = new ArrayList<>();
		// Depth first, in child order; empty TextViews (EditTexts included) are skipped, so
		// indexes count only shown text.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			l.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				l.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return l;
	}
}
