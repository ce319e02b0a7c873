/*
 * Search entry screen: a ListView with no content adapter carries a header holding a grid of hot
 * words and a footer holding the keyword history. Hot words come from NetTools.getHotWord, or from
 * the DataBaseTools hot word cache when that call fails. History is read from the DataBaseTools
 * keyword cache at creation and again on every resume. Every way of starting a search (the
 * keyboard search key, the search button, a hot word tap, a history tap) goes through doSearch,
 * which stores the keyword and opens SearchResultActivity with it. Both adapters read the
 * activity's lists hotWordModels and keyWords directly, so a list must be changed before its
 * adapter is notified.
 */
package com.evvolio.qingkele.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvolio.qingkele.BaseActivity;
import com.evvolio.qingkele.R;
import com.evvolio.qingkele.db.DataBaseTools;
import com.evvolio.qingkele.model.HotWordModel;
import com.evvolio.qingkele.model.KeyWordModel;
import com.evvolio.qingkele.net.NetTools;
import com.evvolio.qingkele.net.ParseResponseHead;
import com.evvolio.qingkele.view.NoScrollGridView;
import com.evvolio.qingkele.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {

    /**
     * Log tag for the line written for each received hot word.
     */
    final String Tag = "HotWord";
    private ListView lvContainer = null;
    /**
     * Backing list of hotWordAdapter; it is refilled in place with clear then addAll, so the
     * adapter keeps reading the same list object.
     */
    List<HotWordModel> hotWordModels = new ArrayList<HotWordModel>();
    private NoScrollGridView GvhotWord = null;
    HotWordAdapter hotWordAdapter = null;
    /**
     * Backing list of hisSearchAdapter, refilled in place from the keyword cache by loadHisWord.
     */
    List<KeyWordModel> keyWords = new ArrayList<>();
    HisSearchAdapter hisSearchAdapter = null;
    private Button btSearch = null;
    private EditText etSearch = null;
    private NoScrollListView lvhisSearch = null;
    private View headerView = null;
    /**
     * Wraps the history list and its clear control; it is hidden whenever keyWords is empty.
     */
    private View footerView = null;

    /**
     * Opens the search screen with an explicit intent that carries no extras.
     */
    public static void lauchSelf(Context context){
        Intent intent = new Intent();
        intent.setClass(context,SearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initOurLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search);
        setBackBtn(R.id.BackButton);
        etSearch = (EditText) this.findViewById(R.id.et_search);
        btSearch = (Button) this.findViewById(R.id.SearchButton);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true for the search action and for IME_NULL, so the editor consumes both
                // the key down and the key up; any other action returns false and gets default
                // handling.
                boolean ret = false;
                // IME_NULL also covers the Enter key of a hardware keyboard, which reports its key
                // down and its key up. Only the key down searches, so it is handled only once.
                if(actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL){
                    //点击搜索按钮的时候隐藏软键盘
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Trimmed before use; a field holding only spaces trims to "" and doSearch
                        // then does nothing.
                        String strkeyWord = etSearch.getText().toString().trim();
                        doSearch(strkeyWord);
                    }
                    ret = true;
                }
                return ret;
            }
        });

        btSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emptiness check runs on the untrimmed text: an input of "  " passes it, is
                // trimmed to "" and is then ignored by doSearch without showing the toast.
                if(TextUtils.isEmpty(etSearch.getText().toString())){
                    showToast("请输入搜索关键字");
                }else{
                    String strkeyWord = etSearch.getText().toString().trim();
                    doSearch(strkeyWord);
                }
            }
        });
        lvContainer  = (ListView) findViewById(R.id.lv_search);

        // Header and footer are added before setAdapter, the order that older ListView versions
        // require for header and footer views.
        headerView = initHeader();
        lvContainer.addHeaderView(headerView);
        footerView = initFooter();
        lvContainer.addFooterView(footerView);

        // With a null adapter the ListView shows only the header and footer, because all the
        // content lives in the grid and list inside them.
        lvContainer.setAdapter(null);
        // Loaded asynchronously; hotWordAdapter has already been created by initHeader, so both
        // callbacks can notify it.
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

        // Must run after initFooter, because loadHisWord uses footerView and hisSearchAdapter,
        // which are both created there.
        loadHisWord();
    }

    /**
     * Reloads keyWords from the database cache and shows the footer only when at least one keyword
     * exists; for example, an empty cache hides it.
     */
    private void loadHisWord(){
        keyWords.clear();
        keyWords.addAll(DataBaseTools.getSingleTon().getKeyWordsCache());
        if(keyWords.size() == 0){
            footerView.setVisibility(View.GONE);
        }else{
            footerView.setVisibility(View.VISIBLE);
        }
        hisSearchAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
       // Runs on every resume, so a keyword saved by doSearch just before the result screen opened
       // is listed on return.
       loadHisWord();
    }

    /**
     * An empty keyword does nothing; otherwise the keyboard is hidden, the keyword is saved to the
     * history and the result screen is launched with it.
     */
    private void doSearch(String strkeyWord){
        if(!TextUtils.isEmpty(strkeyWord)){
            hideSoftKeyBoard();
            KeyWordModel keyWord = new KeyWordModel();
            keyWord.keyWord = strkeyWord;
            DataBaseTools.getSingleTon().saveKeyWord(keyWord);
            SearchResultActivity.lauchSelf(SearchActivity.this,keyWord.keyWord);
        }
    }

    private View initFooter(){
        View view = getLayoutInflater().inflate(R.layout.footer_search,null);
        lvhisSearch = (NoScrollListView) view.findViewById(R.id.lv_his_search);
        view.findViewById(R.id.tv_clear_his).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored history, then loadHisWord re-reads the now empty cache and
                // hides the footer.
                DataBaseTools.getSingleTon().clearKeyWord();
                keyWords.clear();
                loadHisWord();
            }
        });

        hisSearchAdapter = new HisSearchAdapter(SearchActivity.this);
        lvhisSearch.setAdapter(hisSearchAdapter);
        lvhisSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes keyWords directly, since the inner history list has no
                // header rows of its own.
                KeyWordModel keyWord = keyWords.get(position);
                doSearch(keyWord.keyWord);
            }
        });

        return view;
    }

    private View initHeader(){
        View view = getLayoutInflater().inflate(R.layout.header_search,null);

        // Hot word grid inside the header; a tap searches for that word exactly as typed input
        // would.
        GvhotWord = (NoScrollGridView) view.findViewById(R.id.lv_hot_search);
        hotWordAdapter = new HotWordAdapter();
        GvhotWord.setAdapter(hotWordAdapter);
        GvhotWord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HotWordModel hotWord = hotWordModels.get(position);
                doSearch(hotWord.hotword);
            }
        });



        return view;
    }

    class HisSearchAdapter extends BaseAdapter{

        private Context mContext = null;

        public HisSearchAdapter(Context context){
            mContext = context;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if(keyWords.size() == 0){
                footerView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getCount() {
            return keyWords.size();
        }

        @Override
        public Object getItem(int position) {
            return keyWords.size() == 0 ? null : keyWords.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handlers work from position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if(convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.item_his_word,null);
                holder.tvHisWord = (TextView) convertView.findViewById(R.id.his_word);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A recycled row is blanked first, so a null entry shows no text instead of the
            // previous row's keyword.
            holder.tvHisWord.setText("");

            KeyWordModel keyWord = keyWords.get(position);
            if(keyWord != null){
                holder.tvHisWord.setText(keyWord.keyWord);
            }

            return convertView;
        }

        class ViewHolder{
            private TextView tvHisWord = null;
        }
    }

    class HotWordAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return hotWordModels.size();
        }

        @Override
        public Object getItem(int position) {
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
                convertView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.item_hot_word,null);
                holder.tvHotWord = (TextView) convertView.findViewById(R.id.hot_word);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvHotWord.setText("");
            HotWordModel hotWord = hotWordModels.get(position);
            if(hotWord != null){
                holder.tvHotWord.setText(hotWord.hotword);
                // Put into selected state, since a TextView's marquee only scrolls while the view
                // is selected or focused.
                holder.tvHotWord.setSelected(true);
            }

            return convertView;
        }

        class ViewHolder{
            private TextView tvHotWord = null;

        }
    }
}
