/*
 * Shows a three-page first-run guide in a ViewPager, with a row of dot indicators below it. The
 * pages are inflated once into mListViews, and the pager adapter adds and removes those same views
 * as they scroll. The dot row is built from the same list, and the page listener highlights the
 * dot for the selected page. The start button on the last page writes the installed version code
 * to the "first_pref" preferences, which LoadingActivity compares at startup to decide whether the
 * guide shows. It then opens the main screen and closes this one.
 */
package com.evvolio.qingkele.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvolio.qingkele.BaseActivity;
import com.evvolio.qingkele.R;

import java.util.ArrayList;

/**
 * 引导页
 * 
 */
public class GuiderActivity extends BaseActivity {

	private ViewPager mViewPager;
	private AwesomePagerAdapter awesomeAdapter;
	/**
	 * The three guide pages in pager order; the adapter and the dot row both take their size from
	 * this list.
	 */
	private ArrayList<View> mListViews = new ArrayList<View>();
	private ViewGroup indicatorViewGroup;
	private ImageView mImageView;
	/**
	 * One dot per page, in the same order as mListViews.
	 */
	private ImageView[] mImageViews;
	private LayoutInflater mInflater;
	private int currentIndex = 0;

	public static void lauchSelf(LoadingActivity context) {
		Intent intent = new Intent();
		intent.setClass(context, GuiderActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void initOurLayout(Bundle savedInstanceState) {
		setContentView(R.layout.lunch_guide);
		mViewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		indicatorViewGroup = (ViewGroup) findViewById(R.id.guide_bottomviewgroup);
		awesomeAdapter = new AwesomePagerAdapter();
		// The adapter is attached while the list is still empty; the pages are added below and
		// announced by notifyDataSetChanged at the end.
		mViewPager.setAdapter(awesomeAdapter);
		// 引导界面第一张图片
		View viewOne = LayoutInflater.from(this).inflate(
				R.layout.image_guide_0, null);
		viewOne.findViewById(R.id.next_bt).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Page 0 moves to page 1, and page 1 moves to page 2, the last page.
						mViewPager.setCurrentItem(1);
					}
				});
		mListViews.add(viewOne);
		// 引导界面第二张图片
		View viewSecond = LayoutInflater.from(this).inflate(
				R.layout.image_guide_1, null);
		viewSecond.findViewById(R.id.next_bt).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mViewPager.setCurrentItem(2);
					}
				});
		mListViews.add(viewSecond);
		// 引导界面最后一张图片
		View viewEnd = LayoutInflater.from(this).inflate(
				R.layout.image_guide_end, null);

		ImageView btStart = (ImageView) viewEnd.findViewById(R.id.start_bt);
		btStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the same preference file and "version" key that LoadingActivity reads.
				SharedPreferences sharedPreferences = getSharedPreferences(
						"first_pref", MODE_PRIVATE);
				SharedPreferences.Editor editPrefs = sharedPreferences.edit();
				// Stores the installed version code so LoadingActivity skips the guide until
				// a larger one is installed, e.g. "2" becomes 2f.
				editPrefs.putFloat("version",
						Float.parseFloat(getVersion()));
				editPrefs.commit();
				final ProgressDialog proDialog = ProgressDialog.show(GuiderActivity.this,
						"", "请等待...");
				// Sleeps 15 000 ms on a background thread and then dismisses the dialog; the click
				// handler does not wait for it and goes on to launch the main screen.
				Thread thr=new Thread(){
					public void run(){
						try {
							sleep(15*1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					proDialog.dismiss();
					};
				};
				thr.start();
				MainActivity.lauchSelf(GuiderActivity.this);
				proDialog.dismiss();
				GuiderActivity.this.finish();
			}
		});
		mListViews.add(viewEnd);
		// 创建底部导航栏
		createNavBar();
		// The dots are created before this listener is attached, so mImageViews is filled by the
		// time onPageSelected can run.
		mViewPager.setOnPageChangeListener(new pageChangeListener());
		awesomeAdapter.notifyDataSetChanged();
	}

	private class AwesomePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mListViews.size();
		}

		/**
		 * Inserts the pre-built view for this position at index 0 of the pager and returns that
		 * view as the page key, which isViewFromObject matches by identity.
		 */
		@Override
		public Object instantiateItem(View collection, int position) {
			((ViewPager) collection).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		/**
		 * Only detaches the view; it stays in mListViews and is added again when the page comes
		 * back.
		 */
		@Override
		public void destroyItem(View container, int position, Object view) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public void restoreState(Parcelable p, ClassLoader c) {

		}

		/**
		 * Returning null means the pager keeps no adapter state across restores.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	class pageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Focuses the dot at the selected index and resets all the others, e.g. selecting page 2
		 * focuses the third dot.
		 */
		@Override
		public void onPageSelected(int current) {
			for (int i = 0; i < mImageViews.length; i++) {
				if (i == current) {
					mImageViews[i]
							.setImageResource(R.drawable.page_indicator_focused);
				} else {
					mImageViews[i]
							.setImageResource(R.drawable.page_indicator);
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	}

	/**
	 * Must run after every page is in mListViews, because the dot count comes from its size; with
	 * three pages it adds three dots and focuses the first, matching the pager's start page.
	 */
	public void createNavBar() {
		mImageViews = new ImageView[mListViews.size()];
		for (int i = 0; i < mImageViews.length; i++) {
			// 创建一个ImageView
			mImageView = new ImageView(GuiderActivity.this);
			// 设置布局
			mImageView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			// Four pixels of horizontal padding space the dots apart.
			mImageView.setPadding(4, 0, 4, 0);
			if (i == 0) {
				// 第一个imageview标识第一页记载
				mImageView.setImageResource(R.drawable.page_indicator_focused);
			} else {
				mImageView.setImageResource(R.drawable.page_indicator);
			}
			mImageViews[i] = mImageView;
			indicatorViewGroup.addView(mImageViews[i]);
		}
	}
	
	/**
	 * 获取本地版本号
	 */
	public String getVersion() {
		// The version code, or "0" when the lookup throws, so callers can pass the result to
		// Float.parseFloat.
		String versionName = "0";
		PackageManager manager;
		try {
			manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			// versionCode is an int, so e.g. 7 becomes "7", which Float.parseFloat accepts.
			versionName = String.valueOf(info.versionCode);
			if (TextUtils.isEmpty(versionName))
				versionName = "0";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
