package com.evvolio.qingkele.view;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvolio.qingkele.R;

/**
 * A vertical LinearLayout around one content view (a list): the header sits above it, hidden by
 * a negative top margin, the footer below it. Pulling the content down at its top shows the
 * header and, once fully out, refreshes on release; pulling up at its bottom does the same with
 * the footer and loads more.
 */
public class PullToRefreshView extends LinearLayout {
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;
	/** The header moves by this part of the finger's way. */
	private static final float PULL_RATIO = 0.4f;

	private View mHeaderView;
	private View mHeaderImage;
	private View mHeaderProgress;
	private TextView mHeaderText;
	private TextView mHeaderUpdated;
	private int mHeaderHeight;
	private boolean mHeaderRefreshing = false;

	private View mFooterView;
	private View mFooterImage;
	private View mFooterProgress;
	private TextView mFooterText;
	private int mFooterHeight;
	private boolean mFooterRefreshing = false;

	private View mContent;
	private final int mTouchSlop;
	private float mLastX;
	private float mLastY;
	private int mPullState = PULL_NONE;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.refresh_header, this, false);
		mHeaderImage = mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdated = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		mHeaderHeight = params.height;
		params.topMargin = -mHeaderHeight;
		addView(mHeaderView, 0, params);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The content is the child given in XML, right after the header.
		mContent = getChildAt(1);
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		mFooterImage = mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterProgress = mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterText = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterHeight = mFooterView.getLayoutParams().height;
		addView(mFooterView);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = e.getX();
			mLastY = e.getY();
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (isRefreshViewScroll(e.getX() - mLastX, e.getY() - mLastY))
				return true;
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = e.getX();
			mLastY = e.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			float deltaY = e.getY() - mLastY;
			if (mPullState == PULL_NONE && !isRefreshViewScroll(e.getX() - mLastX, deltaY))
				break;
			mLastY = e.getY();
			if (mPullState == PULL_DOWN) {
				int top = changeHeaderTopMargin(deltaY);
				mHeaderText.setText(top >= 0 ? "松开后刷新" : "下拉刷新");
				mHeaderImage.setRotation(top >= 0 ? 180 : 0);
			} else if (mPullState == PULL_UP) {
				int top = changeHeaderTopMargin(deltaY);
				boolean release = -top >= mHeaderHeight + mFooterHeight;
				mFooterText.setText(release ? "松开后加载" : "上拉加载更多");
				mFooterImage.setRotation(release ? 180 : 0);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int top = getHeaderTopMargin();
			if (mPullState == PULL_DOWN) {
				if (top >= 0)
					headerRefreshing();
				else
					setHeaderTopMargin(-mHeaderHeight);
			} else if (mPullState == PULL_UP) {
				if (-top >= mHeaderHeight + mFooterHeight)
					footerRefreshing();
				else
					setHeaderTopMargin(-mHeaderHeight);
			}
			mPullState = PULL_NONE;
			break;
		}
		return super.onTouchEvent(e);
	}

	/**
	 * Whether a vertical move of deltaY starts a pull: down with the content at its top, up with
	 * it at its bottom, and nothing refreshing.
	 */
	private boolean isRefreshViewScroll(float deltaX, float deltaY) {
		if (mHeaderRefreshing || mFooterRefreshing || mContent == null)
			return false;
		if (Math.abs(deltaY) < mTouchSlop || Math.abs(deltaY) < Math.abs(deltaX))
			return false;
		if (deltaY > 0 && mOnHeaderRefreshListener != null && !mContent.canScrollVertically(-1)) {
			mPullState = PULL_DOWN;
			return true;
		}
		if (deltaY < 0 && mOnFooterRefreshListener != null && !mContent.canScrollVertically(1)) {
			mPullState = PULL_UP;
			return true;
		}
		return false;
	}

	/** Moves the header margin by part of deltaY, within the allowed range; returns the new margin. */
	private int changeHeaderTopMargin(float deltaY) {
		int top = (int) (getHeaderTopMargin() + deltaY * PULL_RATIO);
		if (mPullState == PULL_DOWN) {
			top = Math.max(top, -mHeaderHeight);
		} else if (mPullState == PULL_UP) {
			top = Math.min(top, -mHeaderHeight);
		}
		setHeaderTopMargin(top);
		return top;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	/** Shows the header as refreshing and calls the header listener (the first load of a list). */
	public void headerRefreshing() {
		mHeaderRefreshing = true;
		setHeaderTopMargin(0);
		mHeaderImage.setVisibility(View.GONE);
		mHeaderImage.setRotation(0);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderText.setText("正在刷新...");
		if (mOnHeaderRefreshListener != null)
			mOnHeaderRefreshListener.onHeaderRefresh(this);
	}

	/** Shows the footer as loading and calls the footer listener. */
	public void footerRefreshing() {
		mFooterRefreshing = true;
		setHeaderTopMargin(-(mHeaderHeight + mFooterHeight));
		mFooterImage.setVisibility(View.GONE);
		mFooterImage.setRotation(0);
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterText.setText("正在加载...");
		if (mOnFooterRefreshListener != null)
			mOnFooterRefreshListener.onFooterRefresh(this);
	}

	/** Ends the header refresh and hides the header. */
	public void onHeaderRefreshComplete() {
		if (mHeaderRefreshing) {
			mHeaderUpdated.setText("最近更新: "
					+ new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date()));
			mHeaderUpdated.setVisibility(View.VISIBLE);
		}
		mHeaderRefreshing = false;
		mHeaderImage.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText("下拉刷新");
		if (!mFooterRefreshing)
			setHeaderTopMargin(-mHeaderHeight);
	}

	/** Ends the footer loading and hides the footer. */
	public void onFooterRefreshComplete() {
		mFooterRefreshing = false;
		mFooterImage.setVisibility(View.VISIBLE);
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText("上拉加载更多");
		if (!mHeaderRefreshing)
			setHeaderTopMargin(-mHeaderHeight);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
