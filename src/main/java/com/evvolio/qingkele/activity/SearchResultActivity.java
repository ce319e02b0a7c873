/*
 * Shows paged search results for a keyword passed in the launch intent, and opens ActionDetails
 * for a tapped result. A PullToRefreshView drives loadData: pulling the header reloads from page
 * 1, and pulling the footer appends the next page of pageCount rows. When a search returns an
 * empty list while no results are shown yet, a no-result image and a hot word grid appear, and
 * tapping a hot word replaces the keyword and searches again. The fields page, keyWord,
 * hotWordFlag and models carry state between loadData calls, and the adapters read hotWordModels
 * and models directly.
 */
package com.evvolio.qingkele.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvolio.qingkele.BaseActivity;
import com.evvolio.qingkele.R;
import com.evvolio.qingkele.db.DataBaseTools;
import com.evvolio.qingkele.model.HotWordModel;
import com.evvolio.qingkele.model.SearchResultModel;
import com.evvolio.qingkele.net.NetTools;
import com.evvolio.qingkele.net.ParseResponseHead;
import com.evvolio.qingkele.view.NoScrollGridView;
import com.evvolio.qingkele.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class SearchResultActivity extends BaseActivity {

    private final String Tag = "SearchResult";
    private EditText etSearch = null;
    private List<SearchResultModel> models = new ArrayList<>();
    private PullToRefreshView ptr = null;
    private ListView lvContaner = null;
    private SearchResultAdaper adapter = null;
    /**
     * Next page to request, starting at 1; it advances only after a page that returned rows.
     */
    private int page = 1;
    /**
     * Number of rows asked for per page.
     */
    private int pageCount = 20;
    private String keyWord = "";
    private ImageView ivNoResult = null;
    private RelativeLayout loHotSearch = null;
    private NoScrollGridView GvhotWord = null;
    List<HotWordModel> hotWordModels = new ArrayList<HotWordModel>();
    HotWordAdapter hotWordAdapter = null;
    /**
     * Set once a hot word is tapped, so that later loads keep that word instead of re-reading the
     * intent extra.
     */
    private Boolean hotWordFlag = false;

    /**
     * Opens the screen without an action or keyword; loadData only searches when the action is
     * "keyWord", so this launch sends no search.
     */
    public static void lauchSelf(Context context){
        Intent intent = new Intent();
        intent.setClass(context,SearchResultActivity.class);
        context.startActivity(intent);
    }

    /**
     * Marks the intent with the action "keyWord" and passes the keyword as an extra of the same
     * name; loadData checks both.
     */
    public static void lauchSelf(Context context,String keyWord){
        Intent intent = new Intent();
        intent.setAction("keyWord");
        intent.putExtra("keyWord",keyWord);
        intent.setClass(context,SearchResultActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initOurLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_result);
        setBackBtn(R.id.BackButton);
        etSearch = (EditText) findViewById(R.id.et_search);
        etSearch.setCursorVisible(false);
        setBackBtn(R.id.et_search);
        ptr = (PullToRefreshView) findViewById(R.id.ptr_will_open);
        lvContaner = (ListView) findViewById(R.id.lv_will_open);
        ivNoResult = (ImageView) findViewById(R.id.img_no_result);
        loHotSearch = (RelativeLayout) findViewById(R.id.lo_hot_search);
        GvhotWord = (NoScrollGridView) findViewById(R.id.lv_hot_search);
        hotWordAdapter = new HotWordAdapter();
        GvhotWord.setAdapter(hotWordAdapter);
        GvhotWord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HotWordModel hotWord = hotWordModels.get(position);
                // The hot word becomes the keyword and hotWordFlag keeps loadData from overwriting
                // it with the intent extra; the reload starts again from page 1.
                keyWord = hotWord.hotword;
                hotWordFlag = true;
                loadData(true);
            }
        });
        adapter = new SearchResultAdaper(this);
        lvContaner.setAdapter(adapter);
        lvContaner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header rows, so the position indexes models directly.
                SearchResultModel searchResult = models.get(position);
                ActionDetails.lauchSelf(SearchResultActivity.this,searchResult.eid);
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

        // The first page is requested only through the refresh view; no direct loadData call is
        // made here.
        ptr.headerRefreshing();
    }

    /**
     * A refresh resets page to 1 and clears models before adding the returned rows; a footer load
     * appends them. For example, a refresh fetches page 1 and sets page to 2, and the next footer
     * pull fetches page 2 with 20 rows per page. If page 2 comes back empty, page stays 2 and the
     * rows already shown are kept.
     */
    private void loadData(final boolean refresh){
        if(refresh){
            page = 1;
        }
        if("keyWord".equals(getIntent().getAction())){
            if(!hotWordFlag){
             keyWord = getIntent().getStringExtra("keyWord");
            }else{
                hotWordFlag = true;
            }

            // Shows the keyword currently being searched, whether it came from the intent or from
            // a hot word.
            etSearch.setText(keyWord);
            NetTools.searchKeyword(keyWord, page, pageCount,new NetTools.SearchListener() {
                @Override
                public void onSuccess(List<SearchResultModel> searchResults) {
                    // A non-empty page hides the no-result image and the hot word panel, which may
                    // have been shown by an earlier empty search.
                    if(searchResults != null && searchResults.size()>0 ){
                        if(refresh){
                            models.clear();
                        }
                        page++;
                        models.addAll(searchResults);
                        adapter.notifyDataSetChanged();
                        ivNoResult.setVisibility(View.GONE);
                        loHotSearch.setVisibility(View.GONE);
                        GvhotWord.setVisibility(View.GONE);
                    }else if(searchResults != null && searchResults.size()==0 && models.size() == 0){
                        ivNoResult.setVisibility(View.VISIBLE);
                        loHotSearch.setVisibility(View.VISIBLE);
                        GvhotWord.setVisibility(View.VISIBLE);
                        // Hot words are fetched only when the no-result panel is shown, with the
                        // cached ones used if the call fails.
                        NetTools.getHotWord(new NetTools.HotWordListener() {
                            @Override
                            public void onSuccess(List<HotWordModel> hotWords) {
                                hotWordModels.clear();
                                hotWordModels.addAll(hotWords);
                                for (int i=0;i<hotWordModels.size();i++){
                                    Log.i(Tag,"hotWordModels " + hotWordModels.get(i).hotword);
                                }

                                hotWordAdapter.notifyDataSetChanged();

                            }

                            @Override
                            public void onFaild(ParseResponseHead.AccessResult ar) {
                                hotWordModels.clear();
                                hotWordModels.addAll(DataBaseTools.getSingleTon().getHotWrodsCache());
                                hotWordAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                    hideList(ptr);
                }

                @Override
                public void onFaild(ParseResponseHead.AccessResult ar) {
                    hideList(ptr);
                }
            });

        }
    }


    class HotWordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return hotWordModels.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for an empty list; any other position is read directly and must be in
            // range.
            return hotWordModels.size() == 0 ? null : hotWordModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if(convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(SearchResultActivity.this).inflate(R.layout.item_hot_word,null);
                holder.tvHotWord = (TextView) convertView.findViewById(R.id.hot_word);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvHotWord.setText("");
            HotWordModel hotWord = hotWordModels.get(position);
            if(hotWord != null){
                holder.tvHotWord.setText(hotWord.hotword);
                // Selected state lets a marquee in the item's TextView scroll.
                holder.tvHotWord.setSelected(true);
            }

            return convertView;
        }

        class ViewHolder{
            private TextView tvHotWord = null;
        }
    }

    public class SearchResultAdaper extends BaseAdapter{

        private Context mContext = null;

        public SearchResultAdaper(Context context){
            mContext = context;
        }

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public Object getItem(int position) {
            return models.size() == 0 ? null : models.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if(convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_result,null);
                holder.ivLittle = (ImageView) convertView.findViewById(R.id.iv_al_little);
                holder.tvDesView = (TextView) convertView.findViewById(R.id.tv_al_des);
                holder.tvGoodNum = (TextView) convertView.findViewById(R.id.tv_goods_number);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.tv_action_progress_bar);
                holder.tvJoined = (TextView) convertView.findViewById(R.id.tv_joined);
                holder.tvLeft = (TextView) convertView.findViewById(R.id.tv_left);
                convertView.setTag(holder);
                // Lets these text views scroll their content inside their own bounds.
                holder.tvJoined.setMovementMethod(ScrollingMovementMethod.getInstance());
                holder.tvLeft.setMovementMethod(ScrollingMovementMethod.getInstance());
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            // Every field of a recycled row is cleared first, so a result without a litpic shows
            // no image instead of the previous row's picture.
            holder.ivLittle.setImageBitmap(null);
            holder.tvDesView.setText("");
            holder.tvGoodNum.setText("");
            holder.tvJoined.setText("");
            holder.tvLeft.setText("");

            SearchResultModel searchResult = models.get(position);
            if(!TextUtils.isEmpty(searchResult.litpic)){
                // The xUtils image loader binds the picture from litpic to the view and runs only
                // when the value is non-empty.
                x.image().bind(holder.ivLittle, searchResult.litpic);
            }
            holder.tvDesView.setText(searchResult.title);
            holder.tvGoodNum.setText("商品期数: " + searchResult.goodNumber );

            // Both counts are built as HTML with the number in blue, then rendered through
            // Html.fromHtml. The remaining count is limitedJoin minus joinedCount: for example,
            // 100 and 37 give 63.
            String joined = "已参与人数: " + " <font color='blue'>" + searchResult.joinedCount+"</font>";
            String left = "剩余名额: " + " <font color='blue'>" + (searchResult.limitedJoin - searchResult.joinedCount)+"</font>";
            holder.tvJoined.setText(Html.fromHtml(left));
            holder.tvLeft.setText(Html.fromHtml(joined));

            // The bar's maximum is limitedJoin and its progress is joinedCount; for example, 37 of
            // 100 fills it to 37 percent.
            holder.progressBar.setMax(searchResult.limitedJoin);
            holder.progressBar.setProgress(searchResult.joinedCount);

            return convertView;
        }

        class  ViewHolder{
            public ImageView ivLittle = null;
            public TextView tvDesView = null;
            public TextView tvGoodNum = null;
            public ProgressBar progressBar = null;
            public TextView tvJoined = null;
            public TextView tvLeft = null;
        }
    }
}
