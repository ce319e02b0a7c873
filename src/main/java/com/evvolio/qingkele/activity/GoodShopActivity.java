/*
 * Shows one shop's goods as a paged pull-to-refresh list, with the shop id and title taken from
 * the launching intent. Header pulls call loadData(true) and footer pulls call loadData(false);
 * each asks NetTools.getGoodShop for one page and merges the answer into models. The inner adapter
 * draws models, and a row click opens ActionDetails with that row's eid. The page counter moves
 * forward only after a non-empty page arrives.
 */
package com.evvolio.qingkele.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvolio.qingkele.BaseActivity;
import com.evvolio.qingkele.R;
import com.evvolio.qingkele.model.SearchResultModel;
import com.evvolio.qingkele.net.NetTools;
import com.evvolio.qingkele.net.ParseResponseHead;
import com.evvolio.qingkele.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class GoodShopActivity extends BaseActivity {

	private TextView tvTitle = null;
	/**
	 * Rows drawn by the adapter and indexed by item clicks; changed only in the success callback
	 * of loadData.
	 */
	private List<SearchResultModel> models = new ArrayList<SearchResultModel>();
	private PullToRefreshView ptr = null;
	private ListView lvContaner = null;
	private SearchResultAdaper adapter = null;
	/**
	 * Next page to request, counted from 1; reset to 1 on refresh and raised by one after each
	 * non-empty page.
	 */
	private int page = 1;
	/**
	 * Page size sent with every request.
	 */
	private int pageCount = 20;
	private String shopid = "";
	private ImageView ivNoResult = null;

	public static void lauchSelf(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, GoodShopActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Sets the "shopid" action that loadData checks; the context-only overload sets no action, so
	 * loadData makes no request for it.
	 */
	public static void lauchSelf(Context context, String shopid, String title) {
		Intent intent = new Intent();
		intent.setAction("shopid");
		intent.putExtra("shopid", shopid);
		intent.putExtra("title", title);
		intent.setClass(context, GoodShopActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void initOurLayout(Bundle savedInstanceState) {
		setContentView(R.layout.activity_goog_shop);
		setBackBtn(R.id.BackButton);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		ptr = (PullToRefreshView) findViewById(R.id.ptr_will_open);
		lvContaner = (ListView) findViewById(R.id.lv_will_open);
		ivNoResult = (ImageView) findViewById(R.id.img_no_result);
		adapter = new SearchResultAdaper(GoodShopActivity.this);
		lvContaner.setAdapter(adapter);

		lvContaner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter draws models in list order, so the clicked position indexes models
				// directly.
				SearchResultModel searchResult = models.get(position);
				ActionDetails.lauchSelf(GoodShopActivity.this,
						searchResult.eid);
			}
		});

		ptr.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				loadData(true);
			}
		});

		ptr.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				loadData(false);
			}
		});

		// Runs after both listeners are registered, so a header refresh started here can reach
		// loadData(true) for the first page.
		ptr.headerRefreshing();

	}

	/**
	 * A refresh restarts at page 1, and a footer pull asks for the current page value. E.g. after
	 * a refresh returns 20 rows, page is 2 and the next footer pull requests page 2.
	 */
	private void loadData(final boolean refresh) {
		if (refresh)
			page = 1;
		// Shop id and title are read again from the intent on every load.
		if ("shopid".equals(getIntent().getAction())) {
			shopid = getIntent().getStringExtra("shopid");

			tvTitle.setText(getIntent().getStringExtra("title"));

			NetTools.getGoodShop(shopid, page, pageCount,
					new NetTools.SearchListener() {

						@Override
						public void onSuccess(List<SearchResultModel> models) {
							if ((null != models) && models.size() > 0) {
								// Old rows are cleared only once a refresh has returned data, so a
								// failed or empty refresh keeps the previous list.
								if (refresh)
									GoodShopActivity.this.models.clear();
								page = page + 1;
								GoodShopActivity.this.models.addAll(models);
								adapter.notifyDataSetChanged();
								ivNoResult.setVisibility(View.GONE);
							} else if ((null != models) && models.size() == 0 && GoodShopActivity.this.models.isEmpty()) {
								ivNoResult.setVisibility(View.VISIBLE);
							}

							// Reached for every successful answer, including null or empty ones.
							hideList(ptr);

						}

						@Override
						public void onFaild(ParseResponseHead.AccessResult ar) {
							// A failure leaves page and rows unchanged, so the next pull asks for
							// the same page again.
							hideList(ptr);
						}
					});
		}
	}

	public class SearchResultAdaper extends BaseAdapter {
		private Context mContext = null;

		public SearchResultAdaper(Context mContext) {
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			return models.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for an empty list instead of indexing into it.
			return models.size() == 0 ? null : models.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row view builds its holder once and stores it as the view's tag; recycled
			// views fetch it back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_search_result, null);
				holder.ivLittle = (ImageView) convertView
						.findViewById(R.id.iv_al_little);
				holder.tvDesView = (TextView) convertView
						.findViewById(R.id.tv_al_des);
				holder.tvGoodNum = (TextView) convertView
						.findViewById(R.id.tv_goods_number);
				holder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.tv_action_progress_bar);
				holder.tvJoined = (TextView) convertView
						.findViewById(R.id.tv_joined);
				holder.tvLeft = (TextView) convertView.findViewById(R.id.tv_left);
				convertView.setTag(holder);

				holder.tvJoined.setMovementMethod(ScrollingMovementMethod
						.getInstance());
				holder.tvLeft
						.setMovementMethod(ScrollingMovementMethod.getInstance());

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Recycled rows still show the previous item, so every field is cleared before
			// binding; a row with no litpic therefore shows no image.
			holder.ivLittle.setImageBitmap(null);
			holder.tvDesView.setText("");
			holder.tvGoodNum.setText("");
			holder.tvJoined.setText("");
			holder.tvLeft.setText("");

			SearchResultModel searchResult = models.get(position);

			if (!TextUtils.isEmpty(searchResult.litpic))
				x.image().bind(holder.ivLittle, searchResult.litpic);

			holder.tvDesView.setText(searchResult.title);
			holder.tvGoodNum.setText("商品期数: " + searchResult.goodNumber);

			String cd = "已参与人数:  " + "<font color='blue'>"
					+ searchResult.joinedCount + "</font>";
			// Remaining slots are limitedJoin minus joinedCount, e.g. a limit of 100 with 37
			// joined gives 63.
			String ld = "剩余名额:  " + "<font color='blue'>"
					+ (searchResult.limitedJoin - searchResult.joinedCount)
					+ "</font>";
			holder.tvJoined.setText(Html.fromHtml(ld));
			holder.tvLeft.setText(Html.fromHtml(cd));

			// The bar's maximum is the join limit and its progress the joined count, so 37 of 100
			// fills 37 percent.
			holder.progressBar.setMax(searchResult.limitedJoin);
			holder.progressBar.setProgress(searchResult.joinedCount);
			return convertView;
		}

		class ViewHolder {

			public ImageView ivLittle = null;
			public TextView tvDesView = null;
			public TextView tvGoodNum = null;
			public ProgressBar progressBar = null;
			public TextView tvJoined = null;
			public TextView tvLeft = null;
		}
	}

}
