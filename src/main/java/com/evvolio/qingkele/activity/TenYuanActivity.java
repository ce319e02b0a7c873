/*
 * Paged list of ActionsModel items with pull-to-refresh, in one of two modes chosen by the launch
 * intent. With type "1", it loads one category's goods through getCidGoodActions, using actionData
 * as a numeric id, and shows the passed title. Any other type loads ActionType.JUST_TEN actions. A
 * header pull restarts at page 1 and replaces the list, and a footer pull appends the next page.
 * The shared models list is read by the adapter and the item click handler and changed only in the
 * loadData callbacks.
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
import com.evvolio.qingkele.model.ActionType;
import com.evvolio.qingkele.model.ActionsModel;
import com.evvolio.qingkele.net.NetTools;
import com.evvolio.qingkele.net.ParseResponseHead;
import com.evvolio.qingkele.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class TenYuanActivity extends BaseActivity {

    /**
     * Backing list for the adapter; its indexes match ListView positions, which the item click
     * handler relies on.
     */
    private List<ActionsModel> models = new ArrayList<>();

    private PullToRefreshView ptr = null;
    private ListView lvContaner = null;
    private TextView tvTilte = null;
    private TenyuanAdaper adapter = null;

    /**
     * Next page to request, counted from 1: reset to 1 on refresh and advanced only after a
     * non-empty page arrives.
     */
    private int page = 1;
    /**
     * Page size sent with every request.
     */
    private int pageCount = 20;
    /**
     * "1" selects category mode; any other value, including the default "0", selects the JUST_TEN
     * mode.
     */
    private String type = "0";

    private String title = "";
    private String actionData = "";


    /**
     * Default-mode launch: no "category" action is set, so type, title and actionData keep their
     * defaults.
     */
    public static void lauchSelf(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, TenYuanActivity.class);
        context.startActivity(intent);
    }

    /**
     * Sets the "category" action, which initOurLayout checks before reading these extras. When
     * type is "1", id must be a decimal integer because loadData parses it with Integer.parseInt.
     */
    public static void lauchSelf(Context context, String type, String title,String id) {
        Intent intent = new Intent();
        intent.setAction("category");
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        intent.putExtra("actionData", id);
        intent.setClass(context, TenYuanActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initOurLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tenyuan);
        setBackBtn(R.id.BackButton);

        ptr = (PullToRefreshView) findViewById(R.id.ptr_will_open);
        lvContaner = (ListView) findViewById(R.id.lv_will_open);
        tvTilte = (TextView) findViewById(R.id.title);

        // If the type extra is missing, getStringExtra gives null. TextUtils.equals("1", null) is
        // false, so the screen falls back to the JUST_TEN mode.
        if ("category".equals(getIntent().getAction())) {
            type = getIntent().getStringExtra("type");
            title = getIntent().getStringExtra("title");
            actionData = getIntent().getStringExtra("actionData");
        }

        // Outside category mode the title from the layout is left as is.
        if (TextUtils.equals("1", type)) {
            tvTilte.setText(title);
        }

        adapter = new TenyuanAdaper(TenYuanActivity.this);
        lvContaner.setAdapter(adapter);
        lvContaner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 is the clicked row's position and indexes models directly.
                ActionsModel am = models.get(arg2);
                ActionDetails.lauchSelf(TenYuanActivity.this, am);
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

        // Enters the header-refreshing state on start, after both refresh listeners have been
        // registered.
        ptr.headerRefreshing();
    }


    /**
     * Example: after two non-empty pages, page is 3 and a footer pull asks for page 3. An empty
     * reply leaves page at 3, so the next pull asks again. On refresh, models is cleared only
     * inside onSuccess, so old rows stay visible until the reply arrives and survive a failure.
     */
    private void loadData(final boolean refresh) {
        if (refresh) {
            page = 1;
        }

        if (TextUtils.equals("1", type)) {
            // A null or non-numeric actionData makes Integer.parseInt throw here, before any
            // request is made.
            NetTools.getCidGoodActions(Integer.parseInt(actionData), page, pageCount, new NetTools.ActionsListener() {

                @Override
                public void onSuccess(List<ActionsModel> ads) {
                    if (refresh) {
                        // Clearing happens even when the new page is empty, so a refresh that
                        // returns nothing empties the list.
                        models.clear();
                    }
                    if (ads != null && ads.size() > 0) {
                        page++;
                        models.addAll(ads);
                    }
                    adapter.notifyDataSetChanged();

                    // hideList runs on both the success and failure paths of each request.
                    hideList(ptr);
                }

                @Override
                public void onFaild(ParseResponseHead.AccessResult ar) {
                    hideList(ptr);
                }
            });
        } else {
            // Same paging and merging logic as the category branch, but with the fixed JUST_TEN
            // action type.
            NetTools.getActions(ActionType.JUST_TEN, page, pageCount, new NetTools.ActionsListener() {

                @Override
                public void onSuccess(List<ActionsModel> ads) {
                    if (refresh) {
                        models.clear();
                    }
                    if (ads != null && ads.size() > 0) {
                        page++;
                        models.addAll(ads);
                    }
                    adapter.notifyDataSetChanged();

                    hideList(ptr);
                }

                @Override
                public void onFaild(ParseResponseHead.AccessResult ar) {
                    hideList(ptr);
                }
            });
        }
    }

    /**
     * Reads the outer activity's models and type directly, so it always reflects the current list
     * and mode.
     */
    public class TenyuanAdaper extends BaseAdapter {
        private Context mContext = null;

        public TenyuanAdaper(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null only for an empty list; for any other list it delegates to models.get.
            return models.size() == 0 ? null : models.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are looked up once per inflated row and cached in its tag; recycled rows
            // reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ten_yuan, null);
                holder.ivLittle = (ImageView) convertView.findViewById(R.id.iv_al_little);
                holder.tvDesView = (TextView) convertView.findViewById(R.id.tv_al_des);
                holder.tvGoodNum = (TextView) convertView.findViewById(R.id.tv_goods_number);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.tv_action_progress_bar);
                holder.tvJoined = (TextView) convertView.findViewById(R.id.tv_joined);
                holder.tvLeft = (TextView) convertView.findViewById(R.id.tv_left);
                holder.ivLittleCorner = (ImageView) convertView.findViewById(R.id.iv_al_little_corner);
                convertView.setTag(holder);

                holder.tvJoined.setMovementMethod(ScrollingMovementMethod.getInstance());
                holder.tvLeft.setMovementMethod(ScrollingMovementMethod.getInstance());
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            // Recycled rows still hold the previous item's content, so each field is blanked
            // before binding. The corner image is cleared only in category mode.
            holder.ivLittle.setImageBitmap(null);
            if (TextUtils.equals("1", type)) {
                holder.ivLittleCorner.setImageBitmap(null);
            }
            holder.tvDesView.setText("");
            holder.tvGoodNum.setText("");
            holder.tvJoined.setText("");
            holder.tvLeft.setText("");

            ActionsModel am = models.get(position);
            // An empty litpic skips loading, leaving the image blank rather than showing a stale
            // one.
            if (!TextUtils.isEmpty(am.litpic)) {
                x.image().bind(holder.ivLittle, am.litpic);
            }
            holder.tvDesView.setText(am.title);
            if (TextUtils.equals("1", type)) {
                // Category mode shows the price in red; the other mode shows the goods number.
                holder.tvGoodNum.setText("价格: ￥" + am.price);
                holder.tvGoodNum.setTextColor(getResources().getColorStateList(R.color.red));
            } else {
                holder.tvGoodNum.setText("商品期数: " + am.goodNumber);
            }
            // Remaining places are limitedJoin minus joinedCount. For example, 100 and 37 give 63,
            // and the bar is set to max 100 with progress 37. The counts are wrapped in font tags
            // that Html.fromHtml renders.
            String joined = "已参与人数:  <font color='blue'>"+am.joinedCount+"</font>";
            String left = "剩余名额:  <font color='blue'>"+ (am.limitedJoin - am.joinedCount)+"</font>";

            holder.tvJoined.setText(Html.fromHtml(left));
            holder.tvLeft.setText(Html.fromHtml(joined));
            holder.progressBar.setMax(am.limitedJoin);
            holder.progressBar.setProgress(am.joinedCount);
            return convertView;
        }

        class ViewHolder {
            public ImageView ivLittle = null;
            public ImageView ivLittleCorner = null;
            public TextView tvDesView = null;
            public TextView tvGoodNum = null;
            public ProgressBar progressBar = null;
            public TextView tvJoined = null;
            public TextView tvLeft = null;
        }

    }
}
