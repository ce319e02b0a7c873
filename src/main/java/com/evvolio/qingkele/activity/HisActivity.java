/*
 * Lists history records for one eid as a paged pull-to-refresh list. The eid comes from the
 * launching intent. Header pulls reload from page 1, and footer pulls fetch the next page through
 * NetToolsHisAction, appending the results to models. A text placeholder is shown when a request
 * brings nothing and no rows are held.
 */
package com.evvolio.qingkele.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvolio.qingkele.BaseActivity;
import com.evvolio.qingkele.R;
import com.evvolio.qingkele.adapter.ActionListHisAdapter;
import com.evvolio.qingkele.model.HisModel;
import com.evvolio.qingkele.net.NetToolsHisAction;
import com.evvolio.qingkele.net.ParseResponseHead;
import com.evvolio.qingkele.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

public class HisActivity extends BaseActivity {

	/**
	 * Passed to the adapter, then changed in place by loadData and followed by
	 * notifyDataSetChanged.
	 */
	private List<HisModel> models = new ArrayList<HisModel>();
	private PullToRefreshView ptr = null;
	private ListView lvContaner = null;
	private ActionListHisAdapter adapter = null;
	private TextView tvNoContent = null;
	private int page = 1;
	private int pageCount = 20;
	private String eid = "";

	public static void lauchSelf(Context context, String eid) {
		Intent intent = new Intent();
		intent.putExtra("eid", eid);
		intent.setClass(context, HisActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void initOurLayout(Bundle savedInstanceState) {
		setContentView(R.layout.activity_his_luck);
		ptr = (PullToRefreshView) findViewById(R.id.ptr_will_open);
		lvContaner = (ListView) findViewById(R.id.lv_will_open);
		tvNoContent = (TextView) findViewById(R.id.no_content);

		adapter = new ActionListHisAdapter(HisActivity.this,models);
		lvContaner.setAdapter(adapter);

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

		// Read before headerRefreshing so that the first load uses the intent's eid.
		eid=getIntent().getStringExtra("eid");
		
		ptr.headerRefreshing();
		
		setBackBtn(R.id.BackButton);
		

	}

	private void loadData(final boolean refresh) {
		if (refresh)
			page = 1;
		NetToolsHisAction.getHisActions(eid, page, pageCount,
				new NetToolsHisAction.HisActionLisener() {

					@Override
					public void onSuccess(List<HisModel> ads) {
						// Old rows are cleared only after a refresh returns data, and page moves
						// forward only for a non-empty answer, e.g. 20 rows from page 1 set page
						// to 2.
						if ((null != ads) && ads.size() > 0) {
							if (refresh)
								models.clear();
							page = page + 1;
							models.addAll(ads);
							tvNoContent.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
						} else if (models.size() == 0) {
							tvNoContent.setVisibility(View.VISIBLE);
						}

						hideList(ptr);

					}

					@Override
					public void onFaild(ParseResponseHead.AccessResult ar) {
						hideList(ptr);
						// A failed request leaves page unchanged and shows the placeholder only
						// while the list is still empty.
						if (models.size() == 0) {
							tvNoContent.setVisibility(View.VISIBLE);
						}
					}
				});

	}

}
