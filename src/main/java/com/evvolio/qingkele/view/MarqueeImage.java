package com.evvolio.qingkele.view;

import java.util.ArrayList;

import org.xutils.x;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvolio.qingkele.R;
import com.evvolio.qingkele.StringUtil;
import com.evvolio.qingkele.model.AdModel;

/**
 * The ad banner: one page per ad (the ad's own ImageView), dots below, optional timed
 * auto-advance and a tap callback with the ad's index.
 */
public class MarqueeImage extends FrameLayout {
	/** Time between two auto-advances. */
	private static final long SCROLL_DELAY = 4000;

	private ViewPager pager;
	private LinearLayout dots;
	private final ArrayList<AdModel> datas = new ArrayList<AdModel>();
	private final MarqueeAdapter adapter = new MarqueeAdapter();
	private OnClickImage onClickImage = null;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean autoScroll = false;

	private final Runnable scroller = new Runnable() {
		@Override
		public void run() {
			int count = adapter.getCount();
			if (count > 1) {
				pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
			}
			handler.postDelayed(this, SCROLL_DELAY);
		}
	};

	public MarqueeImage(Context context) {
		super(context);
		init(context);
	}

	public MarqueeImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.marquee_image, this, true);
		pager = (ViewPager) findViewById(R.id.marquee_image_viewpager);
		dots = (LinearLayout) findViewById(R.id.marquee_image_bottomviewgroup);
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
	}

	/** Shows these ads (the list is copied; it may be empty) from the first one. */
	public void setData(ArrayList<AdModel> ads) {
		datas.clear();
		if (ads != null)
			datas.addAll(ads);
		for (int i = 0; i < datas.size(); i++) {
			AdModel ad = datas.get(i);
			ImageView iv = ad.ivContainer;
			if (AdModel.ACT_ERROR == ad.action) {
				iv.setImageResource(ad.errorRes);
			} else {
				x.image().bind(iv, ad.imgUrl);
			}
			final int pos = i;
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onClickImage != null)
						onClickImage.onClickImage(pos);
				}
			});
		}
		adapter.notifyDataSetChanged();
		pager.setCurrentItem(0, false);
		createDots();
	}

	public void setScrollerAnimation(ViewPager.PageTransformer transformer) {
		pager.setPageTransformer(true, transformer);
	}

	/** Advances to the next ad every few seconds; calling it again keeps one timer. */
	public void startAutoScroller() {
		autoScroll = true;
		handler.removeCallbacks(scroller);
		handler.postDelayed(scroller, SCROLL_DELAY);
	}

	/** Tapping an ad calls listener with the ad's index in the data list. */
	public void setOnTouchListener(OnClickImage listener) {
		onClickImage = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoScroll)
			startAutoScroller();
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(scroller);
		super.onDetachedFromWindow();
	}

	private void createDots() {
		dots.removeAllViews();
		int margin = StringUtil.dip2px(getContext(), 3);
		for (int i = 0; i < datas.size(); i++) {
			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, 0, margin, 0);
			dots.addView(dot, params);
		}
		selectDot(pager.getCurrentItem());
	}

	private void selectDot(int current) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			((ImageView) dots.getChildAt(i)).setImageResource(
					i == current ? R.drawable.page_indicator_focused : R.drawable.page_indicator);
		}
	}

	private class MarqueeAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = datas.get(position).ivContainer;
			// An ImageView has one parent: take it from its old one first.
			if (iv.getParent() != null)
				((ViewGroup) iv.getParent()).removeView(iv);
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Pages are rebuilt on every setData.
			return POSITION_NONE;
		}
	}

	public interface OnClickImage {
		/** pos is the index in the list given to setData. */
		void onClickImage(int pos);
	}
}
