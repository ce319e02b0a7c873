/*
 * Shows a pageable list of posts tied to one event id, fetched through NetToolsBbs twenty at a
 * time into the shared models list that backs BbsAdapter. A header pull reloads from page 1 and
 * replaces the rows, while a footer pull fetches the next page and appends it. Both pulls go
 * through loadData, whose callback moves the page counter forward only when a non-empty batch
 * arrives and then ends the refresh via hideList. Tapping a row opens BbsDetailActivity for that
 * post.
 */
package com.evvolio.qingkele.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvolio.qingkele.BaseActivity;
import com.evvolio.qingkele.R;
import com.evvolio.qingkele.adapter.BbsAdapter;
import com.evvolio.qingkele.model.BbsModel;
import com.evvolio.qingkele.net.NetToolsBbs;
import com.evvolio.qingkele.net.ParseResponseHead;
import com.evvolio.qingkele.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

public class ActionBbsActivity  extends BaseActivity{
    /**
     * Next page to request. It is reset to 1 on refresh and raised only after a non-empty batch,
     * so an empty or failed load asks for the same page again.
     */
    private  int page = 1;
    private int pageCount = 20;
    /**
     * The adapter gets this list by reference, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<BbsModel> models = new ArrayList<BbsModel>();
    private PullToRefreshView ptr = null;
    private ListView lvContaner = null;
    private BbsAdapter adapter = null;
    private TextView tvNoContent = null;
    private String eid = "";

    /**
     * The event id travels as the "eid" extra, which initOurLayout reads back to scope every page
     * request.
     */
    public static void lauchSelf(Context context , String eid){
        Intent intent = new Intent();
        intent.setAction("eid");
        intent.putExtra("eid" , eid);
        intent.setClass(context , ActionBbsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initOurLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_action_bbs);
        eid = getIntent().getStringExtra("eid");
        ptr = (PullToRefreshView) this.findViewById(R.id.ptr_index);
        lvContaner = (ListView) this.findViewById(R.id.lv_index);
        tvNoContent = (TextView) this.findViewById(R.id.no_content);
        adapter = new BbsAdapter(models, this);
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
        setBackBtn(R.id.BackButton);
        ptr.headerRefreshing();
        lvContaner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                BbsModel bm = models.get(pos);
                BbsDetailActivity.lauch(ActionBbsActivity.this, bm.bbsid);
            }
        });
    }


    private void loadData(final boolean refresh){
        if(refresh){
            page = 1;
        }
        NetToolsBbs.getBbsActions(page,pageCount, eid, new NetToolsBbs.BbsLisener() {
            @Override
            public void onSuccess(List<BbsModel> ads) {
                if(ads!=null  && ads.size()>0){
                    // Clearing waits until new rows have arrived, so a refresh that returns
                    // nothing keeps the old rows on screen.
                    if(refresh){
                        models.clear();
                    }
                    page ++;
                    models.addAll(ads);
                    tvNoContent.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }else  if(models.size()==0){
                    showToast("该活动还未有晒单数据");
                    tvNoContent.setVisibility(View.VISIBLE);
                }
                hideList(ptr);
            }
            @Override
            public void onFaild(ParseResponseHead.AccessResult ar) {
                hideList(ptr);
                if(models.size()==0){
                    showToast("该活动还未有晒单数据");
                    tvNoContent.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
