/*
 * Exercises the share-post screens against the test server: the post tab, a post's detail and
 * report, the picture viewer, one event's posts, publishing a prize post with pictures, and the
 * help centre. Each test starts the server logged out and builds each next screen with Robolectric
 * from the intent the previous screen started (start()). until() then runs TestServer for up to
 * 100 turns until a condition holds. Users are made through NetTools calls rather than the UI.
 * register() asks for a code and reads it back from the test server, login() signs in, and
 * winARound() pays for a round and moves its end time into the past by reflection. pick() drives
 * the image picker and feeds its result back to the publish screen.
 */
package com.evvolio.qingkele;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvolio.qingkele.activity.ActionBbsActivity;
import com.evvolio.qingkele.activity.ActionDetails;
import com.evvolio.qingkele.activity.ArticleActivity;
import com.evvolio.qingkele.activity.BbsDetailActivity;
import com.evvolio.qingkele.activity.BigImageActivity;
import com.evvolio.qingkele.activity.FAQActivity;
import com.evvolio.qingkele.activity.MainActivity;
import com.evvolio.qingkele.activity.MyBbsActivity;
import com.evvolio.qingkele.activity.PublishActivity;
import com.evvolio.qingkele.adapter.BbsAdapter;
import com.evvolio.qingkele.model.BbsModel;
import com.evvolio.qingkele.model.GoodsCarModel;
import com.evvolio.qingkele.model.RegistCodeModel;
import com.evvolio.qingkele.model.SearchResultModel;
import com.evvolio.qingkele.model.UserInfoModel;
import com.evvolio.qingkele.net.NetTools;
import com.evvolio.qingkele.net.ParseResponseHead.AccessResult;
import com.evvolio.qingkele.view.PullToRefreshView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;
import org.xutils.x;

/**
 * Share posts (晒单): the BBS tab, a post's detail with its report, the picture viewer, one event's
 * posts, my prizes with publishing a post, and the help centre's lists and articles.
 */
@RunWith(RobolectricTestRunner.class)
public class PostsTest {

	/** The app's database outlives a test (xUtils keeps it open), so each test starts logged out. */
	@Before
	public void loggedOut() throws Exception {
		// The server is started before logging out, in case logging out itself calls it.
		TestServer.start();
		NetTools.Logout();
	}

	/**
	 * xUtils keeps its first application and its open database for the whole JVM; forgetting both
	 * lets the next test's app open its own (as BuyingTest does).
	 */
	@After
	public void forgetXutilsApp() throws Exception {
		// Pairs with the forgetting in BuyingTest, so test classes can run in any order in one
		// JVM.
		TestServer.forgetXutilsApp();
	}

	// ------------------------------------------------------------------ the BBS tab

	@Test
	public void bbsTabListsPostsAndOpensTheTappedOnesDetail() throws Exception {
		MainActivity main = bbsTab();
		ListView lv = main.findViewById(R.id.tab_bbs).findViewById(R.id.lv_index);
		// Finds the row by title, so the order the server lists posts in does not matter.
		int row = rowWithTitle(lv, "真的中了手机！");
		assertEquals("商品期数: 1", text(lv.getAdapter().getView(row, null, lv), R.id.bbs_goodnumber));

		shadowOf(lv).performItemClick(row);
		// shown() waits until the detail's title has filled from the server.
		Activity detail = shown(start(main, BbsDetailActivity.class));
		assertEquals("真的中了手机！", text(detail.getWindow().getDecorView(), R.id.bbs_title));
		assertEquals("小红", text(detail.getWindow().getDecorView(), R.id.bbs_uname));
		assertEquals("十块钱抢到新手机，已经收到货了。", text(detail.getWindow().getDecorView(), R.id.bbs_content));
		assertTrue(text(detail.getWindow().getDecorView(), R.id.bbs_lukynumber).matches("幸运号码: \\d+"));
		// This post has two pictures: the second slot shows and the third is gone.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.bbs_img2).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.bbs_img3).getVisibility());
	}

	/** A page past the end changes nothing, and a refresh replaces the list rather than adding to it. */
	@Test
	public void bbsTabPagingAddsNoRowTwice() throws Exception {
		MainActivity main = bbsTab();
		View tab = main.findViewById(R.id.tab_bbs);
		ListView lv = tab.findViewById(R.id.lv_index);
		int count = lv.getAdapter().getCount();
		// At least two rows are needed for a duplicate to be noticeable.
		assertTrue(count >= 2);
		PullToRefreshView ptr = tab.findViewById(R.id.ptr_index);
		// Asks for the next page. There is none, so the count must stay the same.
		ptr.footerRefreshing();
		TestServer.run(1000);
		assertEquals(count, lv.getAdapter().getCount());
		// A header refresh reloads page one. If it appended instead of replacing, the count would
		// double.
		ptr.headerRefreshing();
		TestServer.run(1000);
		assertEquals(count, lv.getAdapter().getCount());
	}

	@Test
	public void bbsTabPublishButtonAsksForALoginFirst() throws Exception {
		MainActivity main = bbsTab();
		View publish = main.findViewById(R.id.tab_bbs).findViewById(R.id.btn_publishbbs);
		publish.performClick();
		// Logged out, the button only toasts and starts nothing.
		TestServer.run(100);
		assertEquals("需要登录后才能操作", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		// Signs in through NetTools, then taps the same button on the same screen.
		login("13800000001", "123456");
		publish.performClick();
		assertEquals(MyBbsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** With a gap among the pictures, a later picture opens at its own place, not modulo. */
	@Test
	public void bbsRowPictureOpensTheViewerAtThatPicture() throws Exception {
		// A bare Activity hosts the adapter, so the row's tap starts the viewer from it.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		BbsModel post = new BbsModel();
		post.img1 = "http://api.shop-events.example/uploads/bbs/1_1.png";
		// img2 stays null, which leaves a gap between the two pictures.
		post.img3 = "http://api.shop-events.example/uploads/bbs/1_2.png";
		ListView lv = new ListView(host);
		View row = new BbsAdapter(new ArrayList<BbsModel>(Arrays.asList(post)), host).getView(0, null, lv);
		// The empty middle slot is INVISIBLE, so it still keeps its place in the row.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.bbs_img2).getVisibility());

		row.findViewById(R.id.bbs_img3).performClick();
		Intent viewer = shadowOf(host).getNextStartedActivity();
		// The viewer gets only the pictures that exist, so img3 is at index 1 and not at 2.
		assertEquals(Arrays.asList(post.img1, post.img3), viewer.getStringArrayListExtra("URLS"));
		assertEquals(1, viewer.getIntExtra("INDEX", -1));
	}

	// ------------------------------------------------------------------ detail, viewer, report

	@Test
	public void detailPictureOpensTheViewerWhichLoadsItAndClosesOnATap() throws Exception {
		Activity detail = detailOf("真的中了手机！");
		detail.findViewById(R.id.bbs_img2).performClick();
		Activity viewer = start(detail, BigImageActivity.class);
		ViewPager pager = viewer.findViewById(R.id.imagePager);
		assertEquals(2, pager.getAdapter().getCount());
		// The tapped second picture opens as the current item, index 1.
		assertEquals(1, pager.getCurrentItem());
		// Taken through reflection, because the pager's child order does not follow item order.
		View page = pageView(viewer, 1);
		final ImageView image = page.findViewById(R.id.bigImage);
		until("the picture", () -> image.getDrawable() != null);
		// The loading indicator is hidden once the picture has arrived.
		assertEquals(View.GONE, page.findViewById(R.id.pbloading).getVisibility());

		image.performClick();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void detailReportIsSentOnceAndThenRefused() throws Exception {
		// A fresh user, so this test's first report is that user's first.
		register();
		Activity detail = detailOf("话费到账");
		detail.findViewById(R.id.btn_report).performClick();
		Dialog sure = ShadowDialog.getLatestDialog();
		assertEquals("是否举报该晒单？", ((TextView) sure.findViewById(R.id.tv_content)).getText().toString());
		sure.findViewById(R.id.btn_ddl_ok).performClick();
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
		// Lets the report request finish before the screen is rebuilt.
		TestServer.run(500);

		// Rebuilt from the same intent, so the second report is checked against what the server
		// now holds.
		Activity again = shown(Robolectric.buildActivity(BbsDetailActivity.class, detail.getIntent()).setup().get());
		again.findViewById(R.id.btn_report).performClick();
		assertEquals("您已经举报过了,我们会尽快处理", ShadowToast.getTextOfLatestToast());
		// The same dialog is still the latest one, so the refusal opened no new dialog.
		assertSame(sure, ShadowDialog.getLatestDialog());
	}

	@Test
	public void detailOfAMissingPostSaysSo() throws Exception {
		// A post id the seed does not hold.
		Intent intent = new Intent().putExtra("bid", "987654");
		Activity detail = Robolectric.buildActivity(BbsDetailActivity.class, intent).setup().get();
		// Waits for any toast, meaning the server's answer has been handled.
		until("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("获取详情失败", ShadowToast.getTextOfLatestToast());
		// The title stays empty because no post was shown.
		assertEquals("", text(detail.getWindow().getDecorView(), R.id.bbs_title));
	}

	// ------------------------------------------------------------------ one event's posts

	@Test
	public void eventPostsListOnlyThatEventsPosts() throws Exception {
		Activity list = eventPosts("101");
		ListView lv = list.findViewById(R.id.lv_index);
		assertTrue(lv.getAdapter().getCount() > 0);
		// Every row, not just the first, must belong to event 101.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			assertEquals("手机 Note 64G", text(lv.getAdapter().getView(i, null, lv), R.id.bbs_etitle));
		assertEquals(View.GONE, list.findViewById(R.id.no_content).getVisibility());
		shadowOf(lv).performItemClick(0);
		assertEquals(BbsDetailActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eventWithoutPostsSaysSo() throws Exception {
		// Round 501 has no posts, so the list loader stops on the toast instead of rows.
		Activity list = eventPosts("501");
		assertEquals(0, ((ListView) list.findViewById(R.id.lv_index)).getAdapter().getCount());
		assertEquals("该活动还未有晒单数据", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, list.findViewById(R.id.no_content).getVisibility());
	}

	// ------------------------------------------------------------------ my prizes and publishing

	/**
	 * A user who wins a round publishes a post for the prize with a picture; the row then says
	 * "查看晒单" and opens the new post, whose id is kept. The first try fails on the network and
	 * the row offers to send it again rather than staying at sending.
	 */
	@Test
	public void myPrizePublishedWithAPictureOpensTheNewPost() throws Exception {
		register();
		winARound();
		// One picture is enough to publish.
		List<String> pictures = pictures(1);

		MyBbsActivity mine = Robolectric.buildActivity(MyBbsActivity.class).setup().get();
		final ListView lv = mine.findViewById(R.id.lv);
		// The winning round appears in my prizes once the server has drawn it.
		until("my prizes", () -> lv.getAdapter().getCount() > 0);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("未晒单", text(row, R.id.iv_al_little_corner));
		row.findViewById(R.id.btn_puborwatch).performClick();
		// Started for a result, which the list screen needs to learn of the new post.
		IntentForResult toPublish = shadowOf(mine).getNextStartedActivityForResult();
		PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, toPublish.intent).setup().get();

		pick(publish, R.id.bbs_img1, pictures.get(0));
		((EditText) publish.findViewById(R.id.et_btitle)).setText("海鲜自助吃到了");
		((EditText) publish.findViewById(R.id.et_content)).setText("一元吃了顿海鲜，很值。");
		// Publishing closes the screen and leaves the post's data in its result.
		publish.findViewById(R.id.btn_publish).performClick();
		assertTrue(publish.isFinishing());
		// The network is cut before the result is delivered, so the upload it triggers fails.
		ProxySelector old = TestServer.cutOff();
		try {
			// Delivers the publish screen's result to the prize list, as Android would on its
			// return.
			shadowOf(mine).receiveResult(toPublish.intent, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
			until("the failure", () -> "晒单失败:(".equals(text(lv.getAdapter().getView(0, null, lv), R.id.iv_al_little_corner)));
		} finally {
			ProxySelector.setDefault(old);
		}
		assertEquals("点击重发", text(lv.getAdapter().getView(0, null, lv), R.id.btn_puborwatch));
		// Retried with the network back in place.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_puborwatch).performClick();
		until("the post", () -> "已晒单".equals(text(lv.getAdapter().getView(0, null, lv), R.id.iv_al_little_corner)));

		row = lv.getAdapter().getView(0, null, lv);
		assertEquals("查看晒单", text(row, R.id.btn_puborwatch));
		row.findViewById(R.id.btn_puborwatch).performClick();
		// The row's button now opens the new post's detail.
		Activity detail = shown(start(mine, BbsDetailActivity.class));
		assertEquals("海鲜自助吃到了", text(detail.getWindow().getDecorView(), R.id.bbs_title));
		// Only one picture was published, so the second slot is gone.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.bbs_img1).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.bbs_img2).getVisibility());
	}

	@Test
	public void publishNeedsATitleAContentAndAPicture() throws Exception {
		PublishActivity publish = publishScreen();
		// The checks run in order: title, then content, then picture. Each click shows the first
		// one that is missing.
		publish.findViewById(R.id.btn_publish).performClick();
		assertEquals("标题不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) publish.findViewById(R.id.et_btitle)).setText("标题");
		publish.findViewById(R.id.btn_publish).performClick();
		assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) publish.findViewById(R.id.et_content)).setText("内容");
		publish.findViewById(R.id.btn_publish).performClick();
		assertEquals("至少选择一张图片才能发布", ShadowToast.getTextOfLatestToast());
		// Nothing was published, so the screen stays open.
		assertFalse(publish.isFinishing());
	}

	/** Picking fewer pictures again empties the slots beyond and hides all but the next free one. */
	@Test
	public void publishRepickingFewerPicturesEmptiesTheSlotsBeyond() throws Exception {
		List<String> pictures = pictures(3);
		PublishActivity publish = publishScreen();
		// Three pictures fill slots 1 to 3 and leave the fourth visible as the next free slot.
		pick(publish, R.id.bbs_img1, pictures.get(0), pictures.get(1), pictures.get(2));
		assertEquals(View.VISIBLE, publish.findViewById(R.id.bbs_img4).getVisibility());
		assertNotNull(((ImageView) publish.findViewById(R.id.bbs_img3)).getDrawable());

		// The fourth slot is free: tapping it opens the picker with the three ticked; two are unticked.
		pick(publish, R.id.bbs_img4, pictures.get(1));
		assertNotNull(((ImageView) publish.findViewById(R.id.bbs_img1)).getDrawable());
		assertNull(((ImageView) publish.findViewById(R.id.bbs_img2)).getDrawable());
		assertEquals(View.VISIBLE, publish.findViewById(R.id.bbs_img2).getVisibility());
		assertNull(((ImageView) publish.findViewById(R.id.bbs_img3)).getDrawable());
		assertEquals(View.GONE, publish.findViewById(R.id.bbs_img3).getVisibility());
		assertEquals(View.GONE, publish.findViewById(R.id.bbs_img4).getVisibility());
	}

	// ------------------------------------------------------------------ help centre

	@Test
	public void helpCentreListsQuestionsAndOpensTheirArticles() throws Exception {
		final FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
		final ListView questions = faq.findViewById(R.id.lv_will_open);
		// Waits for all three: the question list, the guide label and the readme loaded into the
		// web view.
		until("the help centre", () -> questions.getAdapter().getCount() > 0 && "新手指南".equals(text(faq.getWindow().getDecorView(), R.id.guide))
			&& shadowOf((WebView) faq.findViewById(R.id.tv_readme)).getLastLoadDataWithBaseURL() != null);
		assertEquals("如何参与", text(faq.getWindow().getDecorView(), R.id.how_to_join));
		// Six questions show at first, and the more button adds one to make seven.
		assertEquals(6, questions.getAdapter().getCount());
		faq.findViewById(R.id.lo_more_question).performClick();
		assertEquals(7, questions.getAdapter().getCount());
		assertTrue(shadowOf((WebView) faq.findViewById(R.id.tv_readme)).getLastLoadDataWithBaseURL().data.contains("常见问题"));

		// Row 1 is the second question in the list.
		View row = questions.getAdapter().getView(1, null, questions);
		assertEquals("43、中奖后如何领奖？", text(row, R.id.question));
		row.findViewById(R.id.lo_question).performClick();
		final Activity article = start(faq, ArticleActivity.class);
		// The title starts as a loading placeholder until the article arrives.
		until("the article", () -> !"加载中".equals(text(article.getWindow().getDecorView(), R.id.tvsecond_title)));
		assertEquals("中奖后如何领奖？", text(article.getWindow().getDecorView(), R.id.tvsecond_title));
		assertEquals("凭兑奖码到商家门店领取，或等待快递送达收货地址。", text(article.getWindow().getDecorView(), R.id.tvcontent).trim());

		faq.findViewById(R.id.guide).performClick();
		// Read without building the screen: only the aid the guide button passes is checked.
		assertEquals("3", shadowOf(faq).getNextStartedActivity().getStringExtra("aid"));
		faq.findViewById(R.id.how_to_join).performClick();
		final Activity howTo = start(faq, ArticleActivity.class);
		until("the article", () -> !"加载中".equals(text(howTo.getWindow().getDecorView(), R.id.tvsecond_title)));
		assertEquals("如何参与", text(howTo.getWindow().getDecorView(), R.id.tvsecond_title));
	}

	/** An info list of fewer than three entries labels the buttons it has entries for. */
	@Test
	public void helpCentreWithAShortInfoListKeepsTheOtherLabels() throws Exception {
		// Changes the server's static seed JSON by reflection so that the guide's article is
		// missing.
		Field f = server.Server.class.getDeclaredField("seed");
		f.setAccessible(true);
		JSONObject seed = (JSONObject) f.get(null);
		JSONArray all = seed.getJSONArray("articles"), few = new JSONArray();
		for (int i = 0; i < all.length(); i++)
			if (!"新手指南".equals(all.getJSONObject(i).getString("title")))
				few.put(all.get(i));
		seed.put("articles", few);
		try {
			final FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
			final ListView questions = faq.findViewById(R.id.lv_will_open);
			until("the help centre", () -> questions.getAdapter().getCount() > 0);
			// An extra run for the info list, which loads after the questions.
			TestServer.run(300);
			assertEquals("中奖规则", text(faq.getWindow().getDecorView(), R.id.prize_rule));
			// With the guide article gone, the guide button keeps its own label.
			assertEquals("新手指南", text(faq.getWindow().getDecorView(), R.id.guide));
			faq.findViewById(R.id.guide).performClick();
			assertEquals("44", shadowOf(faq).getNextStartedActivity().getStringExtra("aid"));
		} finally {
			// Puts the full article list back, since the static seed is shared with later tests.
			seed.put("articles", all);
		}
	}

	@Test
	public void articleThatFailsToLoadSaysSo() throws Exception {
		// An aid the server does not hold. The title extra is what heads the screen.
		final Activity article = Robolectric.buildActivity(ArticleActivity.class,
			new Intent().putExtra("aid", "9999").putExtra("title", "帮助")).setup().get();
		until("the answer", () -> !"加载中".equals(text(article.getWindow().getDecorView(), R.id.tvsecond_title)));
		assertEquals("帮助", text(article.getWindow().getDecorView(), R.id.tv_title));
		assertEquals("加载失败", text(article.getWindow().getDecorView(), R.id.tvsecond_title));
		// The content area turns into a retry prompt.
		assertEquals("加载失败,点我重新加载", text(article.getWindow().getDecorView(), R.id.tvcontent));
	}

	// ------------------------------------------------------------------ helpers

	private static MainActivity bbsTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		final ListView lv = main.findViewById(R.id.tab_bbs).findViewById(R.id.lv_index);
		until("the posts", () -> lv.getAdapter().getCount() > 0);
		return main;
	}

	private static Activity detailOf(String title) throws Exception {
		MainActivity main = bbsTab();
		ListView lv = main.findViewById(R.id.tab_bbs).findViewById(R.id.lv_index);
		shadowOf(lv).performItemClick(rowWithTitle(lv, title));
		return shown(start(main, BbsDetailActivity.class));
	}

	private static Activity eventPosts(String eid) throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// lauchSelf starts the list from the host, and start() builds it from that intent.
		ActionBbsActivity.lauchSelf(host, eid);
		final Activity list = start(host, ActionBbsActivity.class);
		// Stops at rows or at a toast, so an event without posts does not wait out the whole
		// limit.
		until("the posts", () -> ((ListView) list.findViewById(R.id.lv_index)).getAdapter().getCount() > 0
			|| ShadowToast.getTextOfLatestToast() != null);
		return list;
	}

	private static PublishActivity publishScreen() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Builds the publish screen from the intent lauch started, skipping the prize list.
		PublishActivity.lauch(host, "1", "海鲜自助晚餐券", 7, 34692);
		return Robolectric.buildActivity(PublishActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
	}

	/** Taps a picture slot, ticks exactly the given pictures in the picker, and hands its result back. */
	private static void pick(PublishActivity publish, int slot, String... paths) throws Exception {
		publish.findViewById(slot).performClick();
		IntentForResult open = shadowOf(publish).getNextStartedActivityForResult();
		Activity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, open.intent).setup().get();
		// The picker's first child holds its list, and the second is its done button.
		ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		ListView list = (ListView) root.getChildAt(0);
		List<String> wanted = Arrays.asList(paths);
		// The pictures already ticked when the picker opens; null when none are.
		List<String> ticked = open.intent.getStringArrayListExtra("default_list");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String path = ((File) list.getAdapter().getItem(i)).getPath();
			// Taps a row when its wanted state differs from its ticked state, toggling it. For
			// example, ticked {0,1,2} with wanted {1} taps rows 0 and 2.
			if (wanted.contains(path) != (ticked != null && ticked.contains(path)))
				shadowOf(list).performItemClick(i);
		}
		root.getChildAt(1).performClick();
		shadowOf(publish).receiveResult(open.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Waits on the slot of the last picture: three paths wait on bbs_img3. A slot that already
		// had a picture passes at once.
		final ImageView last = publish.findViewById(SLOTS[paths.length - 1]);
		until("the pictures", () -> last.getDrawable() != null);
	}

	/** Puts count small pictures in the device's Pictures folder. */
	private static List<String> pictures(int count) throws Exception {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			// 40×30 pictures with one red pixel at (i, i), so each file's content differs.
			BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
			img.setRGB(i, i, 0xFF0000);
			// Fixed names, so a later call overwrites the earlier files.
			File f = new File(dir, "prize" + i + ".png");
			ImageIO.write(img, "png", f);
			paths.add(f.getPath());
		}
		return paths;
	}

	/** A fresh user, registered with the code the server "sent", logged in on this device. */
	private static void register() throws Exception {
		// 10000000 plus a value in [0, 89999999) gives an eight-digit suffix, making each test's
		// user new.
		final String mobile = "139" + (10000000 + new Random().nextInt(89999999));
		NetTools.getRegistCode(mobile, new NetTools.getRegistCodeListener() {
			public void onSuccess(RegistCodeModel registCode) {
			}

			public void onFaild(AccessResult ar) {
			}
		});
		// Polls the test server until it holds a registration code for this number.
		until("the code", () -> hasCode(mobile));
		final UserInfoModel[] user = new UserInfoModel[1];
		// Registers with the code the server recorded and the same password login() uses.
		NetTools.UserRegist(mobile, "123456", TestServer.smsCode("reg", mobile), "晒单人", new NetTools.RegistListener() {
			public void onSuccess(UserInfoModel u) {
				user[0] = u;
			}

			public void onFaild(AccessResult ar) {
			}
		});
		until("the user", () -> user[0] != null);
	}

	private static void login(String mobile, String pwd) throws Exception {
		final UserInfoModel[] user = new UserInfoModel[1];
		// Logs in with null as the third argument.
		NetTools.Login(mobile, pwd, null, new NetTools.LoginListener() {
			public void onSuccess(UserInfoModel u) {
				user[0] = u;
			}

			public void onFaild(AccessResult ar) {
			}
		});
		until("the user", () -> user[0] != null);
	}

	/**
	 * The logged-in user buys the one place sold so far of the movie tickets' open round, whose
	 * time is then up (set on the server's round, as the clock would), so it is drawn with that
	 * user as its winner at the next request. The seed leaves that round fresh: its last round is full.
	 */
	private static void winARound() throws Exception {
		final List<SearchResultModel> found = new ArrayList<SearchResultModel>();
		NetTools.searchKeyword("双人电影套票", 1, 20, new NetTools.SearchListener() {
			public void onSuccess(List<SearchResultModel> models) {
				found.addAll(models);
			}

			public void onFaild(AccessResult ar) {
			}
		});
		until("the round", () -> !found.isEmpty());
		SearchResultModel round = null;
		// Keeps the last result whose ptye is 1.
		for (SearchResultModel m : found)
			if (m.ptye == 1)
				round = m;
		// No place of that round has been sold yet, so this user's one place wins the draw.
		assertEquals(0, round.joinedCount);
		GoodsCarModel line = new GoodsCarModel();
		line.eid = round.eid;
		line.submitcount = 1;
		// Replaces the static cart with a single line of one place.
		GoodsCarModel.goodsCarmodels = new ArrayList<GoodsCarModel>(Arrays.asList(line));
		// buyNow false makes CommitBill send this cart.
		ActionDetails.buyNow = false;
		final boolean[] paid = new boolean[1];
		NetTools.CommitBill(new NetTools.CommitBillListener() {
			public void onSuccess(AccessResult ar, ArrayList<GoodsCarModel.ErrorEid> errorEids) {
				// The bill is paid only after it has been committed successfully.
				NetTools.PayBill(new NetTools.PayListener() {
					public void onSuccess() {
						paid[0] = true;
					}

					public void onFaild(AccessResult ar) {
					}
				});
			}

			public void onFaild(AccessResult ar) {
			}
		});
		until("the payment", () -> paid[0]);
		Field events = server.Server.class.getDeclaredField("events");
		events.setAccessible(true);
		Object e = ((Map<?, ?>) events.get(null)).get(Integer.valueOf(round.eid));
		Field end = e.getClass().getDeclaredField("endTime");
		end.setAccessible(true);
		// Sets the end time to epoch seconds minus one, so the round is drawn at the next request.
		end.setLong(e, System.currentTimeMillis() / 1000 - 1);
	}

	/**
	 * Slot ids in order, indexed by picture count minus one in pick().
	 */
	private static final int[] SLOTS = { R.id.bbs_img1, R.id.bbs_img2, R.id.bbs_img3, R.id.bbs_img4 };

	private static boolean hasCode(String mobile) {
		try {
			return TestServer.smsCode("reg", mobile) != null;
		} catch (Exception e) {
			return false;
		}
	}

	/** Runs the main looper until the condition holds (answers come in), at most ten seconds. */
	private static void until(String what, BooleanSupplier done) throws InterruptedException {
		// 100 turns of TestServer.run(100), as the comment above puts it: at most ten seconds.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
			TestServer.run(100);
		assertTrue("no " + what, done.getAsBoolean());
	}

	/** The detail screen once its post has come in. */
	private static Activity shown(final Activity detail) throws InterruptedException {
		until("detail", () -> !text(detail.getWindow().getDecorView(), R.id.bbs_title).isEmpty());
		return detail;
	}

	private static Activity start(Activity from, Class<? extends Activity> type) {
		// No waiting: callers use this only once a start has already happened or been awaited.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	private static int rowWithTitle(ListView lv, String title) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (title.equals(text(lv.getAdapter().getView(i, null, lv), R.id.bbs_title)))
				return i;
		// Fails with the missing title instead of returning an index.
		throw new AssertionError("no post " + title);
	}

	/** The viewer's page view for a picture (the pager adds its pages in no fixed child order). */
	private static View pageView(Activity viewer, int item) throws Exception {
		// Reads the viewer's private views list by reflection, then the view field of the item's
		// page.
		Field views = BigImageActivity.class.getDeclaredField("views");
		views.setAccessible(true);
		Object page = ((List<?>) views.get(viewer)).get(item);
		Field view = page.getClass().getDeclaredField("view");
		view.setAccessible(true);
		return (View) view.get(page);
	}

	private static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}
}
