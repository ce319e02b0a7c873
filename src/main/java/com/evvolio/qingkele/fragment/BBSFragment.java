/*
 * Shows a paged list of posts inside a pull-to-refresh view, backed by the one list that is also
 * handed to the adapter. Pulling the header calls loadData(true), which restarts at page 1 and
 * replaces the list. Pulling the footer calls loadData(false), which appends the next page.
 * Tapping a row opens that post's detail. The publish button opens the posting screen only when a
 * logged-in user is cached.
 */
package com.evvolio.qingkele.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvolio.qingkele.BaseFragment;
import com.evvolio.qingkele.R;
import com.evvolio.qingkele.activity.BbsDetailActivity;
import com.evvolio.qingkele.activity.MyBbsActivity;
import com.evvolio.qingkele.adapter.BbsAdapter;
import com.evvolio.qingkele.db.DataBaseTools;
import com.evvolio.qingkele.model.BbsModel;
import com.evvolio.qingkele.model.UserInfoModel;
import com.evvolio.qingkele.net.NetToolsBbs;
import com.evvolio.qingkele.net.ParseResponseHead;
import com.evvolio.qingkele.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

public class BBSFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Next page to request. It is reset to 1 on refresh and advanced only after a non-empty page
     * arrives, so an empty or failed load asks for the same page again next time.
     */
    private int page=1;
    private int pageCount=20;
    /**
     * Shared by reference with the adapter, so changes made here show up once notifyDataSetChanged
     * is called.
     */
    private List<BbsModel> models=new ArrayList<BbsModel>();

    private PullToRefreshView ptr=null;
    private ListView lvContaner=null;
    private BbsAdapter adapter=null;

    @Override
    public void onClick(View v) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.fragment_bbs,container,false);
        ptr=(PullToRefreshView)view.findViewById(R.id.ptr_index);
        lvContaner=(ListView)view.findViewById(R.id.lv_index);

        adapter=new BbsAdapter(models,getActivity());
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

        // Nothing else in this class loads the first page; the two refresh listeners above are the
        // only callers of loadData.
        ptr.headerRefreshing();

        lvContaner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes models directly, which is correct because the adapter was
                // built on this same list.
                BbsModel bm=models.get(position);
                BbsDetailActivity.lauch(getActivity(),bm.bbsid);
            }
        });

        view.findViewById(R.id.btn_publishbbs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserInfoModel user=DataBaseTools.getSingleTon().getUserInfoCache(UserInfoModel.class);
                // A missing cache entry and a cached user whose Login is false get the same toast.
                if (user==null || !user.Login) {
                    showToast("需要登录后才能操作");
                } else {
                    MyBbsActivity.lauch(getActivity());
                }
            }
        });

        return view;
    }

    private void loadData(final boolean refresh) {
        if (refresh) {
            page=1;
        }
        NetToolsBbs.getBbsActions(page, pageCount, "", new NetToolsBbs.BbsLisener() {
            @Override
            public void onSuccess(List<BbsModel> ads) {
                // On a null or empty page, the list and page are left unchanged, so a refresh that
                // returns nothing keeps the old posts on screen.
                if (ads!=null && ads.size()>0) {
                    if (refresh) {
                        models.clear();
                    }
                    ++page;
                    models.addAll(ads);
                    adapter.notifyDataSetChanged();
                }

                // Both callbacks end with hideList(ptr), whether or not data arrived.
                hideList(ptr);
            }

            @Override
            public void onFaild(ParseResponseHead.AccessResult ar) {
                hideList(ptr);
            }
        });
    }

    @Override
    public void onDisPlay() {
        Log.e("bbs:","onDisPlay");

        super.onDisPlay();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void clearAllDatas() {

    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }
}
