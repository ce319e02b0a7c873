/*
 * Builds a help screen from three network fetches. The first fetch relabels three article buttons
 * and picks their target articles from the returned entries at indices 0 to 2. The second fetch
 * fills a question list, falling back to the database cache on failure. The inner adapter shows
 * that list, capped at six rows unless `moreQFlag` is set. `loadReadme` renders an article's HTML
 * into a web view on start and again on each tap. The shared lists `titles` and `infos` are filled
 * by the fetch callbacks and read later by the click handlers and the adapter.
 */
package com.evvolio.qingkele.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evvolio.qingkele.BaseActivity;
import com.evvolio.qingkele.R;
import com.evvolio.qingkele.db.DataBaseTools;
import com.evvolio.qingkele.model.ArticleModel;
import com.evvolio.qingkele.model.InfoModel;
import com.evvolio.qingkele.net.NetTools;
import com.evvolio.qingkele.net.NetToolsArcticle;
import com.evvolio.qingkele.net.ParseResponseHead;
import com.evvolio.qingkele.view.NoScrollListView;
import com.evvolio.qingkele.view.NoScrollviewWebView;

import java.util.ArrayList;
import java.util.List;

public class FAQActivity extends BaseActivity {

	private final String Tag = "getInfoList";
	private NoScrollListView listView = null;
	private FAQAdaper adapter = null;
	/**
	 * When false, the list shows at most six questions; when true, it shows all of them. The
	 * more-question row toggles it, and `getCount` reads it.
	 */
	private Boolean moreQFlag = false;
	private View vloMoreQuestion = null;
	private TextView tvMoreQuestion = null;
	private NoScrollviewWebView tvReadme = null;
	private Button btGuide = null;
	private Button btRrizeRule = null;
	private Button btHowToJoin = null;

	/**
	 * Starts this screen with no extras.
	 */
	public static void lauchSelf(Context context) {
		Intent intent = new Intent();

		intent.setClass(context, FAQActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Question entries from the second fetch, or from the cache on failure. They are only appended
	 * to, and the adapter reads them directly.
	 */
	private List<InfoModel> infos = new ArrayList<InfoModel>();
	/**
	 * Entries from the category "1" fetch. The handlers below use them by position, so their
	 * meaning depends on the order the server returns.
	 */
	private List<InfoModel> titles = new ArrayList<InfoModel>();

	@Override
	protected void initOurLayout(Bundle savedInstanceState) {
		setContentView(R.layout.activity_faq);
		setBackBtn(R.id.BackButton);
		vloMoreQuestion = findViewById(R.id.lo_more_question);
		tvMoreQuestion = (TextView) findViewById(R.id.more_question);
		tvReadme = (NoScrollviewWebView) findViewById(R.id.tv_readme);
		btGuide = (Button) findViewById(R.id.guide);
		btRrizeRule = (Button) findViewById(R.id.prize_rule);
		btHowToJoin = (Button) findViewById(R.id.how_to_join);

		// The entries at indices 0, 1 and 2 label the how-to-join, prize-rule and guide buttons. A
		// label is kept only when its entry came with a non-empty title, so the layout text stays
		// otherwise.
		NetTools.getInfoList("1", new NetTools.GetInfoListListen() {

			@Override
			public void onSuccess(List<InfoModel> infoModels) {
				if (infoModels != null) {
					titles.addAll(infoModels);
					if (titles.size() > 2 && !TextUtils.isEmpty(titles.get(2).title))
						btGuide.setText(titles.get(2).title);
					if (titles.size() > 1 && !TextUtils.isEmpty(titles.get(1).title))
						btRrizeRule.setText(titles.get(1).title);
					if (titles.size() > 0 && !TextUtils.isEmpty(titles.get(0).title))
						btHowToJoin.setText(titles.get(0).title);
				}

			}

			@Override
			public void onFaild(ParseResponseHead.AccessResult ar) {

			}
		});

		// Until the first fetch returns, `titles` is empty, so this row opens the fixed fallback
		// article. Entry 0 is used only when it has both a title and an aid.
		findViewById(R.id.lo_show_course).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ArticleActivity articleActivity = new ArticleActivity();
						if (titles.size() > 0 && titles.get(0) != null
								&& !TextUtils.isEmpty(titles.get(0).title)
								&& !TextUtils.isEmpty(titles.get(0).aid))
							articleActivity.lauch(FAQActivity.this,
									titles.get(0).aid, titles.get(0).title);
						else
							articleActivity.lauch(FAQActivity.this, "42", "查看教程");
					}
				});

		// Follows the same rule as the course row, but uses entry 2, with its own fallback id and
		// label.
		findViewById(R.id.guide).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArticleActivity articleActivity = new ArticleActivity();
				if (titles.size() > 2 && titles.get(2) != null
						&& !TextUtils.isEmpty(titles.get(2).title)
						&& !TextUtils.isEmpty(titles.get(2).aid))
					articleActivity.lauch(FAQActivity.this, titles.get(2).aid,
							titles.get(2).title);
				else
					articleActivity.lauch(FAQActivity.this, "44", "新手指南");
			}
		});
		// Follows the same rule, but uses entry 1, with its own fallback id and label.
		findViewById(R.id.prize_rule).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArticleActivity articleActivity = new ArticleActivity();
				if (titles.size() > 1 && titles.get(1) != null
						&& !TextUtils.isEmpty(titles.get(1).title)
						&& !TextUtils.isEmpty(titles.get(1).aid))
					articleActivity.lauch(FAQActivity.this, titles.get(1).aid,
							titles.get(1).title);
				else
					articleActivity.lauch(FAQActivity.this, "43", "中奖原则");
			}
		});

		// Always opens the fixed article "42", even when entry 0 has relabelled this button.
		findViewById(R.id.how_to_join).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ArticleActivity articleActivity = new ArticleActivity();
						articleActivity.lauch(FAQActivity.this, "42", "如何参与");
					}
				});

		findViewById(R.id.lo_connect_way).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ArticleActivity articleActivity = new ArticleActivity();
						articleActivity.lauch(FAQActivity.this, "46", "联系方式");
					}
				});

		findViewById(R.id.feed_back_bt).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FeedBackAvtivity.lauch(FAQActivity.this);
			}
		});
		listView = (NoScrollListView) findViewById(R.id.lv_will_open);
		// Expanding needs at least six entries. For example, with 4 entries the toast shows and
		// the flag stays false. With exactly 6, the list expands but still shows the same six
		// rows.
		vloMoreQuestion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!moreQFlag) {
					if (infos.size() < 6)
						showToast("没有更多问题");
					else {
						moreQFlag = true;
						tvMoreQuestion.setText("<<收起");
						adapter.notifyDataSetChanged();
					}
				} else {
					moreQFlag = false;
					tvMoreQuestion.setText("更多问题>>");
					adapter.notifyDataSetChanged();
				}

			}
		});
		// The adapter must exist before the second fetch is issued, because both of that fetch's
		// callbacks call `notifyDataSetChanged` on it.
		adapter = new FAQAdaper(this);
		listView.setAdapter(adapter);

		// Rows are appended, not replaced, on both paths. Success with a null list leaves the rows
		// unchanged.
		NetTools.getInfoList(new NetTools.GetInfoListListen() {

			@Override
			public void onFaild(ParseResponseHead.AccessResult ar) {
				if (ar != null) {
					Log.e(Tag, "getInfoList faile " + ar.toString());
				} else {
					Log.e(Tag, "getInfoList faile");
				}
				infos.addAll(DataBaseTools.getSingleTon().getInfoListCache(
						InfoModel.class));
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onSuccess(List<InfoModel> infoModels) {
				Log.i(Tag, "getInfoList OK");
				if (infoModels != null) {
					infos.addAll(infoModels);
					adapter.notifyDataSetChanged();
				}

			}
		});

		// Tapping the web view fetches and renders the article again.
		tvReadme.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadReadme();
			}
		});

		loadReadme();

	}

	/**
	 * Fetches article "6". On success, its `content` is loaded as HTML. On failure, the view keeps
	 * whatever it last showed.
	 */
	protected void loadReadme() {
		NetToolsArcticle.getContent("6", new NetToolsArcticle.ArticleLisener() {

			@Override
			public void onSuccess(ArticleModel aticle) {
				if (aticle != null)
					tvReadme.loadDataWithBaseURL("nncmd", aticle.content,
							"text/html", "utf-8", null);
			}

			@Override
			public void onFaild(ParseResponseHead.AccessResult ar) {

			}
		});
	}

	/**
	 * Holds no copy of the data. It reads the outer `infos` and `moreQFlag` at every call, so
	 * callers must call `notifyDataSetChanged` after changing either.
	 */
	public class FAQAdaper extends BaseAdapter {
		private Context mContext = null;

		public FAQAdaper(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// With 10 entries, this returns 6 when collapsed and 10 when expanded; with 3 entries,
			// it returns 3 either way.
			int showSize = 6;
			if (infos != null) {
				if (!moreQFlag) {
					if (infos.size() < 6)
						showSize = infos.size();
				} else {
					showSize = infos.size();
				}
			} else {
				showSize = 0;
			}

			return showSize;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for a position outside the list instead of throwing.
			Object object = null;
			if (infos != null && infos.size() > 0) {
				if (position < infos.size())
					object = infos.get(position);
			}
			return object;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			// A new row view is inflated only when there is none to reuse. A reused view brings
			// its holder back through the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(FAQActivity.this).inflate(
						R.layout.item_hot_question, null);
				viewHolder.tvContent = (TextView) convertView
						.findViewById(R.id.question);
				viewHolder.vQuestion = convertView
						.findViewById(R.id.lo_question);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			InfoModel open = infos.get(position);
			viewHolder.tvContent.setText(open.aid + "、" + open.title);
			Log.i(Tag, open.aid + " 、 " + open.title);

			// The row's model is stored on the clickable view. The listener then reads the item
			// bound most recently, not one captured from an earlier bind of a reused view.
			viewHolder.vQuestion.setTag(open);
			viewHolder.vQuestion.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ArticleActivity articleActivity = new ArticleActivity();
					InfoModel temp = (InfoModel) v.getTag();
					articleActivity.lauch(FAQActivity.this, temp.aid,
							temp.title);
				}
			});

			return convertView;
		}

		class ViewHolder {
			public TextView tvContent = null;
			public View vQuestion = null;
		}
	}

}
