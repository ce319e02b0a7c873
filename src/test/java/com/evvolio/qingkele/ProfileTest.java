/*
 * Robolectric tests that drive the profile screens (name, avatar, addresses), settings (clearing
 * the cache, the update check and download) and feedback, each against TestServer started fresh in
 * setUp. Most tests reach their screen through profile(), which registers a user, opens the mine
 * tab and follows the started activity. Results are read back from the cached user that user()
 * loads from DataBaseTools, or from toasts and dialogs. addAddr and refreshUser call NetTools
 * directly and pass a flag-setting listener to await. pickFromAlbum replays the album pick and the
 * crop result in order, and can change shared state between the two.
 */
package com.evvolio.qingkele;

import static com.evvolio.qingkele.AccountTest.await;
import static com.evvolio.qingkele.AccountTest.main;
import static com.evvolio.qingkele.AccountTest.mine;
import static com.evvolio.qingkele.AccountTest.next;
import static com.evvolio.qingkele.AccountTest.registered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.droid4you.util.cropimage.CropImage;
import com.evvolio.qingkele.activity.AddAddrActivity;
import com.evvolio.qingkele.activity.ChangeAddrActivity;
import com.evvolio.qingkele.activity.FeedBackAvtivity;
import com.evvolio.qingkele.activity.MainActivity;
import com.evvolio.qingkele.activity.MyAddrActivity;
import com.evvolio.qingkele.activity.MyInformationActivity;
import com.evvolio.qingkele.activity.SetActivity;
import com.evvolio.qingkele.db.DataBaseTools;
import com.evvolio.qingkele.model.AddrModel;
import com.evvolio.qingkele.model.UserInfoModel;
import com.evvolio.qingkele.net.NetTools;
import com.evvolio.qingkele.net.ParseResponseHead;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ProxySelector;

/**
 * The profile: name, avatar, addresses, settings and feedback.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Before
	public void setUp() throws Exception {
		// The server is started before logging out, so every test begins with no user signed in
		// and must register one itself.
		TestServer.start();
		NetTools.Logout();
	}

	@Test
	public void changeUserNameAndSave() throws Exception {
		MyInformationActivity info = profile();
		info.findViewById(R.id.change_uname).performClick();
		// The rename dialog opened by the click is the latest dialog; the name typed into it
		// reaches the screen only after OK is clicked.
		Dialog dlg = ShadowDialog.getLatestDialog();
		((TextView) dlg.findViewById(R.id.uname)).setText("改过的名字");
		dlg.findViewById(R.id.btn_ddl_ok).performClick();
		assertEquals("改过的名字", ((TextView) info.findViewById(R.id.uname)).getText().toString());
		info.findViewById(R.id.save).performClick();
		// Only after the save toast does the test read the cached user, since before saving the
		// new name is only on the screen.
		await(() -> ShadowToast.showedToast("保存成功"));
		assertEquals("改过的名字", user().uname);
	}

	@Test
	public void avatarFromAlbumOnProfile() throws Exception {
		MyInformationActivity info = profile();
		info.findViewById(R.id.change_head_photo).performClick();
		// A null beforeCrop leaves everything unchanged between the crop and the upload.
		pickFromAlbum(info, null);
		// A stored avatar path containing /uploads/avatar/ shows that the upload reached the
		// server.
		await(() -> user().avatar.contains("/uploads/avatar/"));
	}

	@Test
	public void avatarFromAlbumOnMineTab() throws Exception {
		registered("pw1234");
		MainActivity main = main();
		// The head picture on the mine tab opens the same photo dialog that pickFromAlbum then
		// works on, with MainActivity receiving the results.
		mine(main, R.id.HeadPortraitImage).performClick();
		pickFromAlbum(main, null);
		await(() -> user().avatar.contains("/uploads/avatar/"));
	}

	/** A network failure of the upload is reported. */
	@Test
	public void avatarUploadNetworkFailureShowsMessage() throws Exception {
		MyInformationActivity info = profile();
		info.findViewById(R.id.change_head_photo).performClick();
		// A one-element array lets the Runnable store the selector that cutOff returns; it starts
		// as the current default, so the finally block restores a valid selector even if cutOff
		// never ran.
		final ProxySelector[] old = { ProxySelector.getDefault() };
		try {
			pickFromAlbum(info, new Runnable() {
				@Override
				public void run() {
					// The network is cut after the cropper has produced its result and before the
					// result is handed back, so only the upload meets the failure.
					old[0] = TestServer.cutOff();
				}
			});
			await(() -> ShadowToast.showedToast("上传失败"));
		} finally {
			ProxySelector.setDefault(old[0]);
		}
	}

	/** When the picture cannot be shrunk, the picture itself is uploaded. */
	@Test
	public void avatarThatCannotBeShrunkIsUploadedAsItIs() throws Exception {
		MyInformationActivity info = profile();
		info.findViewById(R.id.change_head_photo).performClick();
		// The old avatar is kept so the test can wait for a change rather than for a path that may
		// already be there.
		final String cache = GlobalConst.PATH_IMG_CACHE, before = user().avatar;
		try {
			pickFromAlbum(info, new Runnable() {
				@Override
				public void run() {
					// The shrunk copy has nowhere to go.
					GlobalConst.PATH_IMG_CACHE = cache + "missing/";
				}
			});
			await(() -> !user().avatar.equals(before));
			assertTrue(user().avatar.contains("/uploads/avatar/"));
		} finally {
			// PATH_IMG_CACHE is static and shared, so it is put back even when the test fails.
			GlobalConst.PATH_IMG_CACHE = cache;
		}
	}

	/** The top address is not repeated in the list, nor are others with its text. */
	@Test
	public void myAddrListsOnlyOtherAddresses() throws Exception {
		MyInformationActivity info = profile();
		// Three copies of the top address and one other: all copies of the top text must drop out,
		// leaving a count of 1.
		for (String a : new String[] { "朝阳路1号", "朝阳路1号", "朝阳路1号", "民主路2号" }) {
			addAddr(a);
		}
		info.findViewById(R.id.add_change_addr).performClick();
		MyAddrActivity addr = (MyAddrActivity) next(info);
		ListView list = addr.findViewById(R.id.lo_list);
		// The list is checked only once the top address has loaded into its own field.
		await(() -> ((TextView) addr.findViewById(R.id.addr)).getText().toString().equals("朝阳路1号"));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("民主路2号", rowText(list, 0));
	}

	@Test
	public void addAddrWithCityAndDistrict() throws Exception {
		MyAddrActivity addr = myAddr();
		addr.findViewById(R.id.add_addr).performClick();
		AddAddrActivity add = (AddAddrActivity) next(addr);
		// A new address starts with this city and district already chosen.
		assertEquals("南宁市", text(add, R.id.city));
		assertEquals("市辖区", text(add, R.id.area));
		add.findViewById(R.id.area).performClick();
		pick(ShadowDialog.getLatestDialog(), "青秀区");
		((TextView) add.findViewById(R.id.add_addr)).setText("民族大道8号");
		add.findViewById(R.id.save).performClick();
		// Saving closes the screen; the toast is checked after that.
		await(add::isFinishing);
		assertTrue(ShadowToast.showedToast("添加地址成功"));
		await(() -> user().addresses.contains("民族大道8号"));
	}

	/** Picking another city clears the district of the old one. */
	@Test
	public void anotherCityClearsDistrict() throws Exception {
		MyAddrActivity addr = myAddr();
		addr.findViewById(R.id.add_addr).performClick();
		AddAddrActivity add = (AddAddrActivity) next(addr);
		add.findViewById(R.id.city).performClick();
		pick(ShadowDialog.getLatestDialog(), "柳州市");
		assertEquals("柳州市", text(add, R.id.city));
		// The district field is empty after the city changes, so saving is refused below.
		assertEquals("", text(add, R.id.area));
		((TextView) add.findViewById(R.id.add_addr)).setText("文昌路3号");
		add.findViewById(R.id.save).performClick();
		// The refusal is checked straight after the click, without waiting.
		assertEquals("请选择城区", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
	}

	@Test
	public void editTopAddress() throws Exception {
		MyInformationActivity info = profile();
		addAddr("旧地址1号");
		info.findViewById(R.id.add_change_addr).performClick();
		MyAddrActivity addr = (MyAddrActivity) next(info);
		await(() -> text(addr, R.id.addr).equals("旧地址1号"));
		// Clicking the top address opens the same add screen filled with that address, for
		// editing.
		addr.findViewById(R.id.addr).performClick();
		AddAddrActivity edit = (AddAddrActivity) next(addr);
		assertEquals("旧地址1号", text(edit, R.id.add_addr));
		((TextView) edit.findViewById(R.id.add_addr)).setText("新地址2号");
		edit.findViewById(R.id.save).performClick();
		await(edit::isFinishing);
		assertTrue(ShadowToast.showedToast("修改地址成功"));
		// Both checks are needed: the address has to be replaced, not added next to the old one.
		await(() -> user().addresses.contains("新地址2号") && !user().addresses.contains("旧地址1号"));
	}

	/** ChangeAddrActivity lists the addresses other than the first (none with its text) and deletes one. */
	@Test
	public void changeAddrListsOthersAndDeletes() throws Exception {
		profile();
		// Five addresses: three copies of the first and two others, so the list should hold 2
		// rows, starting with 乙路2号.
		for (String a : new String[] { "甲路1号", "甲路1号", "甲路1号", "乙路2号", "丙路3号" }) {
			addAddr(a);
		}
		// ChangeAddrActivity is built directly, not opened from the profile screen, so
		// MainActivity.user is reloaded first to hold the new addresses.
		refreshUser();
		ChangeAddrActivity change = Robolectric.buildActivity(ChangeAddrActivity.class).setup().get();
		ListView list = change.findViewById(R.id.lo_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("乙路2号", rowText(list, 0));
		// The row is built afresh by the adapter, and its delete button is clicked.
		row(list, 0).findViewById(R.id.del).performClick();
		await(() -> ShadowToast.showedToast("删除地址成功"));
		await(() -> !user().addresses.contains("乙路2号"));
	}

	@Test
	public void clearCacheShowsPercentProgress() throws Exception {
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		set.findViewById(R.id.clearcache).performClick();
		// OK in the confirm dialog opens the clearing dialog, which then becomes the latest
		// dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ddl_ok).performClick();
		Dialog clearing = ShadowDialog.getLatestDialog();
		TextView percent = clearing.findViewById(R.id.tv_ddl_Clearcache_percent);
		// The test waits for the percent label to read 90% before checking the done toast and
		// waiting for the dialog to close.
		await(() -> percent.getText().toString().equals("90%"));
		assertTrue(ShadowToast.showedToast("清除完成"));
		await(() -> !clearing.isShowing());
	}

	@Test
	public void versionCheckOffersUpdate() throws Exception {
		TextView message = updateNotice().findViewById(R.id.message);
		assertTrue(message.getText().toString().contains("修复已知问题"));
	}

	/** The download dialog has a cancel button, which closes it. */
	@Test
	public void updateDownloadCanBeCancelled() throws Exception {
		Dialog download = takeUpdate(updateNotice());
		Button cancel = download.findViewById(R.id.left);
		// The cancel button has to be visible with the text 取消 before it is clicked.
		assertEquals(View.VISIBLE, cancel.getVisibility());
		assertEquals("取消", cancel.getText().toString());
		cancel.performClick();
		assertFalse(download.isShowing());
		// What the download thread still sends is handled here, not in a later test.
		TestServer.run(1000);
	}

	/** A download that fails closes its dialog and says so. */
	@Test
	public void updateDownloadFailureIsReported() throws Exception {
		// External storage is reported as mounted during this test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Dialog notice = updateNotice();
		// The network is cut before the update is taken, so the download itself fails.
		ProxySelector old = TestServer.cutOff();
		try {
			Dialog download = takeUpdate(notice);
			await(() -> ShadowToast.showedToast("下载失败，请检查网络"));
			assertFalse(download.isShowing());
		} finally {
			ProxySelector.setDefault(old);
		}
	}

	@Test
	public void emptyFeedbackIsRefused() throws Exception {
		FeedBackAvtivity fb = Robolectric.buildActivity(FeedBackAvtivity.class).setup().get();
		((TextView) fb.findViewById(R.id.etContent)).setText("   ");
		fb.findViewById(R.id.rll_commit).performClick();
		// TestServer.run is called before the check, so nothing pending is left to show a later
		// toast.
		TestServer.run(300);
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(fb.isFinishing());
	}

	@Test
	public void feedbackIsSent() throws Exception {
		registered("pw1234");
		MainActivity main = main();
		mine(main, R.id.AdviceFeedbackButton).performClick();
		FeedBackAvtivity fb = (FeedBackAvtivity) next(main);
		((TextView) fb.findViewById(R.id.etContent)).setText("希望多一些数码商品");
		fb.findViewById(R.id.rll_commit).performClick();
		await(fb::isFinishing);
		assertTrue(ShadowToast.showedToast("感谢您的建议!"));
	}

	// ---------------------------------------------------------------- helpers

	/** The settings' version check: the dialog that offers the update. */
	static Dialog updateNotice() throws Exception {
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		set.findViewById(R.id.checkupdate).performClick();
		// The latest dialog can be null or still hidden until the check answers, so both are
		// awaited.
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** The user takes the update the notice offers: the download dialog. */
	static Dialog takeUpdate(Dialog notice) throws Exception {
		// The right button takes the update and must close the notice.
		notice.findViewById(R.id.right).performClick();
		assertFalse(notice.isShowing());
		Dialog download = ShadowDialog.getLatestDialog();
		// The download dialog must be a new dialog, not the notice shown again.
		assertTrue(download != notice && download.isShowing());
		return download;
	}

	/** A new user's profile screen, reached from the mine tab. */
	static MyInformationActivity profile() throws Exception {
		// A new password-registered user, then the mine tab's information entry opens the profile
		// screen.
		registered("pw1234");
		MainActivity main = main();
		mine(main, R.id.myInformation).performClick();
		MyInformationActivity info = (MyInformationActivity) next(main);
		// TestServer.run is called before the screen is handed back.
		TestServer.run(300);
		return info;
	}

	static MyAddrActivity myAddr() throws Exception {
		MyInformationActivity info = profile();
		info.findViewById(R.id.add_change_addr).performClick();
		return (MyAddrActivity) next(info);
	}

	static UserInfoModel user() {
		// Reads the cached user from the database, so tests check what the app stored, not what
		// the screen shows.
		return DataBaseTools.getSingleTon().getUserInfoCache(UserInfoModel.class);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static View row(ListView list, int pos) {
		// A null convertView makes the adapter inflate a new row on each call, so the rows are
		// read and clicked outside the ListView.
		return list.getAdapter().getView(pos, null, list);
	}

	static String rowText(ListView list, int pos) {
		return ((TextView) row(list, pos).findViewById(R.id.addr)).getText().toString();
	}

	/** Taps the row of a city or district dialog that shows name. */
	static void pick(Dialog dlg, String name) {
		ListView list = dlg.findViewById(R.id.lv_will_open);
		// Rows are searched in order and the first with matching tv_content text is clicked; its
		// position is also passed as the id.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) v.findViewById(R.id.tv_content)).getText().toString())) {
				list.performItemClick(v, i, i);
				return;
			}
		}
		// When no row matches, the test fails and names the missing entry.
		throw new AssertionError("no row " + name);
	}

	/** Adds an address in 南宁市 市辖区 through the app's call. */
	static void addAddr(String val) throws Exception {
		// Only onSuccess sets the flag; a failure leaves it false, so await is never satisfied.
		final boolean[] done = { false };
		// The city and district codes passed here match those the add screen starts with.
		NetTools.addAddr(val, "1", "101", new NetTools.AddrListener() {
			@Override
			public void onSuccess(AddrModel models) {
				done[0] = true;
			}

			@Override
			public void onFaild(ParseResponseHead.AccessResult ar) {
			}
		});
		await(() -> done[0]);
	}

	/** Reloads MainActivity.user from the server, as the profile screen does. */
	static void refreshUser() throws Exception {
		final boolean[] done = { false };
		// The listener only sets the flag; the reload of MainActivity.user is left to NetTools.
		NetTools.getUserInfo(MainActivity.user, new NetTools.UserInfoListener() {
			@Override
			public void onSuccess(UserInfoModel u) {
				done[0] = true;
			}

			@Override
			public void onFaild(ParseResponseHead.AccessResult ar) {
			}
		});
		await(() -> done[0]);
	}

	/**
	 * In the photo dialog that is showing, the user picks the album; the album hands back a
	 * picture, the app copies it and starts the cropper, whose result it gets back; host is the
	 * activity that receives the results. beforeCrop runs before the crop result is handed back.
	 */
	static void pickFromAlbum(Activity host, Object beforeCrop) throws Exception {
		ShadowActivity shadow = shadowOf(host);
		// Started activities queued earlier are drained, so the next one found is the album opened
		// by this click.
		while (shadow.getNextStartedActivityForResult() != null) {
			// Screens started earlier are not part of this.
		}
		// The album row of the latest dialog is clicked; that dialog must be the photo dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.rll_ddl_sys_photo).performClick();
		ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		File picture = new File(host.getCacheDir(), "album.png");
		// A plain 300 by 200 blue picture is written as a PNG into the host's cache directory to
		// act as the album's choice.
		Bitmap bmp = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The album result returns the picture's file URI, as if the user had picked it.
		shadow.receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		final ShadowActivity.IntentForResult[] crop = { null };
		// The cropper may start later, so the assignment is repeated inside await until a started
		// activity is found.
		await(() -> (crop[0] = shadow.getNextStartedActivityForResult()) != null);
		assertEquals(CropImage.class.getName(), crop[0].intent.getComponent().getClassName());
		// Setting up CropImage with the app's intent produces its result, which must be RESULT_OK.
		CropImage cropper = Robolectric.buildActivity(CropImage.class, crop[0].intent).setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		// Only a Runnable is run; null or any other object is ignored.
		if (beforeCrop instanceof Runnable) {
			((Runnable) beforeCrop).run();
		}
		// The cropper's own code and intent are handed back to the host, which goes on to upload.
		shadow.receiveResult(crop[0].intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
	}
}
