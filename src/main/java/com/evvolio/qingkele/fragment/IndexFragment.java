/*
 * Builds the home screen as a pull-to-refresh ListView with no rows of its own. Its header holds
 * an ad carousel, a category grid, a grid of upcoming actions and a row of four action tabs, and
 * its footer grid shows the selected tab's actions. A second copy of the tab row sits in the
 * fragment layout, and switchActionMenubg recolours both rows from currentTab. Each tab keeps its
 * own model list and next page number: loadAction picks the page, getActions fetches it and
 * appends the reply, and the local database cache fills a tab only while its list is empty. At
 * creation the fragment also fills the address label, shows lucky-draw notices one after another,
 * and warns when neither Wi-Fi nor mobile data is connected.
 */
package com.evvolio.qingkele.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvolio.qingkele.BaseFragment;
import com.evvolio.qingkele.QKApplication;
import com.evvolio.qingkele.R;
import com.evvolio.qingkele.StringUtil;
import com.evvolio.qingkele.activity.ActionDetails;
import com.evvolio.qingkele.activity.ArticleActivity;
import com.evvolio.qingkele.activity.FAQActivity;
import com.evvolio.qingkele.activity.LoadingActivity;
import com.evvolio.qingkele.activity.MainActivity;
import com.evvolio.qingkele.activity.MapActivity;
import com.evvolio.qingkele.activity.SearchActivity;
import com.evvolio.qingkele.activity.TenYuanActivity;
import com.evvolio.qingkele.activity.WebBrowserActivity;
import com.evvolio.qingkele.activity.WillOpenActivity;
import com.evvolio.qingkele.adapter.ActionListAdapter;
import com.evvolio.qingkele.adapter.ActionListNewsAdapter;
import com.evvolio.qingkele.adapter.CategoryAdapter;
import com.evvolio.qingkele.db.DataBaseTools;
import com.evvolio.qingkele.dialog.MessageDialog;
import com.evvolio.qingkele.model.ActionType;
import com.evvolio.qingkele.model.ActionsModel;
import com.evvolio.qingkele.model.AdModel;
import com.evvolio.qingkele.model.BussinessCityModel;
import com.evvolio.qingkele.model.CategoryModel;
import com.evvolio.qingkele.model.CurrentCityModel;
import com.evvolio.qingkele.model.LuckymessageModel;
import com.evvolio.qingkele.net.NetTools;
import com.evvolio.qingkele.net.ParseResponseHead;
import com.evvolio.qingkele.popupwindow.AreaPopup;
import com.evvolio.qingkele.view.AccordionTransformer;
import com.evvolio.qingkele.view.MarqueeImage;
import com.evvolio.qingkele.view.NoScrollGridView;
import com.evvolio.qingkele.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IndexFragment extends BaseFragment implements View.OnClickListener
{
	private PullToRefreshView ptr = null;
	private ListView lvContainer = null;

	private int x = 0;
	private int y = 144;

	private MarqueeImage mqAd = null;
	/**
	 * Ads behind the carousel. The field is replaced by whole network or cache lists, and a click
	 * position on the carousel is used as an index into it.
	 */
	private ArrayList<AdModel> mAdDatas = new ArrayList<AdModel>();

	private CategoryAdapter categoryAdapter = null;
	private NoScrollGridView gvCategory = null;
	private List<CategoryModel> categoryModels = new ArrayList<CategoryModel>();

	private GridView gvActionNews = null;
	/**
	 * Upcoming actions shown in the header grid, shared with actionListNewsAdapter. getActionsNew
	 * keeps it to three items or fewer.
	 */
	private List<ActionsModel> actionNewsModels = new ArrayList<ActionsModel>();
	private ActionListNewsAdapter actionListNewsAdapter = null;

	/**
	 * Selected tab. It decides which list, page counter and cache key loadAction, getActions,
	 * loadActionsCache and switchActionMenubg use.
	 */
	private int currentTab = ActionType.POPUP;

	/**
	 * Tab cells inside the list header, looked up in initHeader.
	 */
	private RelativeLayout rllPop = null;
	private RelativeLayout rllLeft = null;
	private RelativeLayout rllNews = null;
	private RelativeLayout rllAllNeed = null;

	private LinearLayout llHeadMenu = null;
	/**
	 * Tab cells from the fragment layout itself, kept outside the list. Clicks on them switch tabs
	 * just as the header cells do.
	 */
	private RelativeLayout rllPopf = null;
	private RelativeLayout rllLeftf = null;
	private RelativeLayout rllNewsf = null;
	private RelativeLayout rllAllNeedf = null;

	private AreaPopup ap = null;

	private TextView tvPop = null;
	private TextView tvLeft = null;
	private TextView tvNews = null;
	private TextView tvAllNeed = null;

	private TextView tvPopf = null;
	private TextView tvLeftf = null;
	private TextView tvNewsf = null;
	private TextView tvAllNeedf = null;

	private ImageView ivPop = null;
	private ImageView ivLeft = null;
	private ImageView ivNews = null;
	private ImageView ivAllNeed = null;

	private View headerView = null;

	private boolean needScroll = false;

	/**
	 * Both colours are read in onCreateView before the first switchActionMenubg call. Until then
	 * they are 0.
	 */
	private int actionMenuTxtUnpressColor = 0;
	private int actionMenuTxtPressColor = 0;

	/**
	 * One list per tab. actionsAdapter is pointed at the current tab's list with setModels, so a
	 * tab's list survives switching away from it.
	 */
	private List<ActionsModel> popModels = new ArrayList<ActionsModel>();
	private List<ActionsModel> leftModels = new ArrayList<ActionsModel>();
	private List<ActionsModel> newModels = new ArrayList<ActionsModel>();
	private List<ActionsModel> allneedModels = new ArrayList<ActionsModel>();

	/**
	 * Next page to request for each tab, starting at 1. A counter advances only after a non-empty
	 * reply for that tab.
	 */
	private int popPage = 1;
	private int leftPage = 1;
	private int newsPage = 1;
	private int allneedPage = 1;
	/**
	 * Page size sent with every tab request.
	 */
	private int pageCount = 20;

	private ActionListAdapter actionsAdapter = null;

	private int lastItemVisilbe = 0;

	private NoScrollGridView gvContainer = null;

	private TextView tvAddr = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_index, container, false);

		// These views belong to the fragment layout, not the list header, so they stay in place
		// while the list scrolls.
		llHeadMenu = (LinearLayout) view.findViewById(R.id.ll_index_topmenu);
		rllPopf = (RelativeLayout) view.findViewById(R.id.index_popu_rllf);
		rllLeftf = (RelativeLayout) view.findViewById(R.id.index_left_rllf);
		rllNewsf = (RelativeLayout) view.findViewById(R.id.index_new_rllf);
		rllAllNeedf = (RelativeLayout) view.findViewById(R.id.index_whole_need_rllf);

		rllPopf.setOnClickListener(this);
		rllLeftf.setOnClickListener(this);
		rllNewsf.setOnClickListener(this);
		rllAllNeedf.setOnClickListener(this);

		tvAllNeedf = (TextView) view.findViewById(R.id.index_allneed_tvf);
		tvLeftf = (TextView) view.findViewById(R.id.index_left_tvf);
		tvNewsf = (TextView) view.findViewById(R.id.index_new_tvf);
		tvPopf = (TextView) view.findViewById(R.id.index_popu_tvf);

		ptr = (PullToRefreshView) view.findViewById(R.id.ptr_index);
		lvContainer = (ListView) view.findViewById(R.id.lv_index);

		// initHeader must run before switchActionMenubg, which dereferences the header's tab
		// views. The two colours below must be read before it too.
		lvContainer.addHeaderView(headerView = initHeader(inflater));

		// The near-me link opens the map screen.
		view.findViewById(R.id.tx_my_near).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MapActivity.lauchSelf(getActivity());
			}
		});
		actionsAdapter = new ActionListAdapter(getActivity(), popModels);

		lvContainer.addFooterView(initFooter(inflater));

		// A null adapter on a ListView that already has header and footer views shows only those
		// two views. Every action row lives in the footer's grid instead.
		lvContainer.setAdapter(null);

		// Pull-down reloads all four sections, while pull-up fetches the next page of the current
		// tab only. refreshAll is called from nowhere else in this class.
		ptr.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener()
		{
			@Override
			public void onHeaderRefresh(PullToRefreshView view)
			{
				refreshAll();
			}

		});
		ptr.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener()
		{
			@Override
			public void onFooterRefresh(PullToRefreshView view)
			{
				loadMore();
			}

		});

		tvAddr = (TextView) view.findViewById(R.id.tv_cur_addre);
		tvAddr.setOnClickListener(this);
		view.findViewById(R.id.iv_addr_arrow).setOnClickListener(this);

		actionMenuTxtUnpressColor = getResources().getColor(R.color.contentorltitle_text_color);
		actionMenuTxtPressColor = getResources().getColor(R.color.white_text_color);

		// Paints the initial state, with the POPUP tab highlighted in both rows.
		switchActionMenubg();

		// Puts the pull view into its refreshing state when the screen is created.
		ptr.headerRefreshing();

		view.findViewById(R.id.bt_search).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SearchActivity.lauchSelf(getActivity());
			}
		});
		
		setaddr();
		
		// Fetches lucky-draw notices. A failure is ignored and no dialog is shown.
		NetTools.getLuckyMessage(0,200,new NetTools.LuckyMessageListener()
		{
            @Override
            public void onSuccess(final ArrayList<LuckymessageModel> messages)
            {
                // Shows the remaining lucky-draw notices one after another
                class OpenNextMessage implements MessageDialog.ClickWhat
                {
                    @Override
                    public void clickOk()
                    {
                    	Log.i("luckyMessage","luckyMessagNo "+LoadingActivity.luckyMessagNo);
                    	  // The index is static in LoadingActivity, so it survives this fragment
                    	  // being recreated. It is advanced before the bounds check, and each OK
                    	  // opens the next notice. With three messages the index goes 0, 1, 2,
                    	  // then 3 stops the chain, and a later onSuccess returns early without
                    	  // showing anything.
                    	  if(++LoadingActivity.luckyMessagNo<messages.size())
                          {
                          	  MessageDialog.ClickWhat cw = new OpenNextMessage();
                              MessageDialog dlg = new MessageDialog(getActivity(), "开奖通知", messages.get(LoadingActivity.luckyMessagNo).content,cw);
                              dlg.show();
                              setDialogSize(dlg, 0.8f);
                          }
                    }
                	
                }

                // Nothing is shown for a null list, or when the static index has already passed
                // the last notice.
                if (messages == null || LoadingActivity.luckyMessagNo >= messages.size()) return;
            	
            	// The first dialog shows the notice at the current static index, which need not be
            	// 0. OK on it moves the chain on to the next notice.
            	MessageDialog.ClickWhat cw = new OpenNextMessage();
                MessageDialog dlg = new MessageDialog(getActivity(), "开奖通知", messages.get(LoadingActivity.luckyMessagNo).content,cw);
                dlg.show();
                setDialogSize(dlg, 0.8f);
                
                
            }
            // A failure here does nothing, so the notices simply do not appear.
            @Override
            public void onFaild(com.evvolio.qingkele.net.ParseResponseHead.AccessResult ar)
            {
            }
		});
		
		// getNetworkInfo can return null for a network type the device lacks, hence the null
		// checks. The warning is informational and the loads started above go ahead anyway.
		ConnectivityManager con=(ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo=con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo=con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean wifi=wifiInfo!=null&&wifiInfo.isConnectedOrConnecting();
		boolean internet=mobileInfo!=null&&mobileInfo.isConnectedOrConnecting();
		// The non-short-circuit | gives the same result as || here. The dialog appears only when
		// both networks are down.
		if(!(wifi|internet)){
			MessageDialog dlg=new MessageDialog(getActivity(),"网络异常","请检查网络连接。",new MessageDialog.ClickWhat() {
				@Override
				public void clickOk() {
					
				}
			});
			dlg.show();
            setDialogSize(dlg, 0.8f);
		}

		return view;
	}

	/**
	 * Starts four independent requests that may finish in any order. loadAction(true) restarts
	 * only the current tab at page 1, and the other tabs keep their lists and page counters.
	 */
	private void refreshAll()
	{
		getAds();
		getActionsNew();
		loadAction(true);
		getCategorylist();
	}

	/**
	 * A non-empty reply replaces the categories wholesale. An empty reply keeps what is shown. A
	 * failure falls back to the cache and shows the server error dialog on every failed attempt.
	 */
	private void getCategorylist()
	{
		NetTools.getCategorylist(new NetTools.CategoryListener()
		{
			@Override
			public void onSuccess(List<CategoryModel> Categorys)
			{
				if (Categorys != null && Categorys.size() > 0)
				{
					categoryModels.clear();
					categoryModels.addAll(Categorys);
					categoryAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFaild(ParseResponseHead.AccessResult ar)
			{
				loadCategorylistCache();
				MessageDialog dlg = new MessageDialog(getActivity(), "服务器连接异常", "连接服务器失败。",
						new MessageDialog.ClickWhat()
						{
							@Override
							public void clickOk()
							{
							}

						});
				dlg.show();
				setDialogSize(dlg, 0.8f);
			}
		});
	}

	/**
	 * The cache is used only while nothing is shown, so it never duplicates or replaces network
	 * data.
	 */
	private void loadCategorylistCache()
	{
		if (categoryModels.size() == 0)
		{
			List<CategoryModel> categorys = DataBaseTools.getSingleTon().getCategoryListCache();
			if (categorys != null && categorys.size() > 0)
			{
				categoryModels.addAll(categorys);
				categoryAdapter.notifyDataSetChanged();
			}

		}

	}

	/**
	 * Points mAdDatas at the cached list and hands it to the carousel. An empty or null cache
	 * leaves the current ads alone.
	 */
	private void loadCacheAds()
	{
		List<AdModel> ads = DataBaseTools.getSingleTon().getAdsCaches(getActivity());
		if (ads != null && ads.size() > 0)
		{
			mAdDatas = (ArrayList<AdModel>) ads;
			mqAd.setData(mAdDatas);
		}
	}

	/**
	 * Network ads win when the reply is non-empty. An empty reply or a failure loads the cache
	 * only if no ads are shown yet.
	 */
	private void getAds()
	{
		NetTools.getAd(getActivity(), new NetTools.AdListener()
		{
			@Override
			public void onSuccess(List<AdModel> ads)
			{
				if (ads != null && ads.size() > 0)
				{
					mAdDatas = (ArrayList<AdModel>) ads;
					mqAd.setData(mAdDatas);

				}
				else if (mAdDatas.size() == 0)
				{
					loadCacheAds();
				}
			}

			@Override
			public void onFaild(ParseResponseHead.AccessResult ar)
			{
				if (mAdDatas.size() == 0)
				{
					loadCacheAds();
				}
			}
		});
	}

	/**
	 * Asks for the RIGHT_NOW type, page 1, three items. Both callbacks clear isLoadingData, which
	 * onResume sets before calling here, so a new reload becomes possible once this request ends.
	 */
	private void getActionsNew()
	{
		NetTools.getActions(ActionType.RIGHT_NOW, 1, 3, new NetTools.ActionsListener()
		{
			@Override
			public void onSuccess(List<ActionsModel> ads)
			{
				if (ads != null && ads.size() > 0)
				{
					// Trims from the end down to three. A reply of 5 items loses indices 4 and
					// then 3, leaving the first three.
					while (3 < ads.size())
					{
						ads.remove(ads.size() - 1);
					}
					Log.i("actionDetail", "ads size " + ads.size());
					actionNewsModels.clear();
					actionNewsModels.addAll(ads);
					actionListNewsAdapter.notifyDataSetChanged();
				}
				isLoadingData = false;
			}

			@Override
			public void onFaild(ParseResponseHead.AccessResult ar)
			{
				isLoadingData = false;

			}
		});
	}

	/**
	 * tab is captured at request time and compared with currentTab when the reply arrives. refresh
	 * clears the tab's list only when a non-empty reply arrives, so a failed or empty refresh
	 * keeps the old rows. Example: popPage 1 requests page 1, twenty rows come back and popPage
	 * becomes 2, so the next pull-up asks for page 2. An empty reply leaves the counter unchanged
	 * and the same page is asked for again.
	 */
	private void getActions(final boolean refresh, int page)
	{
		final int tab = currentTab;
		NetTools.getActions(currentTab, page, pageCount, new NetTools.ActionsListener()
		{
			@Override
			public void onSuccess(List<ActionsModel> ams)
			{
				// A reply for a tab the user has left meanwhile is dropped, so it lands in no
				// other tab's list; the left tab keeps its list and page.
				if (ams != null && ams.size() > 0 && tab == currentTab)
				{
					switch (currentTab)
					{
					case ActionType.POPUP:
						if (refresh)
						{
							popModels.clear();
						}
						popModels.addAll(ams);
						actionsAdapter.setModels(popModels);
						popPage++;
						break;
					case ActionType.LEFT_COUNT:
						if (refresh)
						{
							leftModels.clear();
						}
						leftModels.addAll(ams);
						actionsAdapter.setModels(leftModels);
						leftPage++;
						break;
					case ActionType.NEWS:
						if (refresh)
						{
							newModels.clear();
						}
						newModels.addAll(ams);
						actionsAdapter.setModels(newModels);
						newsPage++;
						break;
					case ActionType.ALL_NEED:
						if (refresh)
						{
							allneedModels.clear();
						}
						allneedModels.addAll(ams);
						actionsAdapter.setModels(allneedModels);
						allneedPage++;
						break;
					}
				}
				// Success and failure both end with hideList and the cache fallback.
				hideList(ptr);
				// The cache step reads currentTab at reply time. After a tab switch, it can fill
				// the newly selected tab if that tab's list is still empty.
				loadActionsCache();
			}

			@Override
			public void onFaild(ParseResponseHead.AccessResult ar)
			{
				hideList(ptr);
				loadActionsCache();
			}
		});
	}

	/**
	 * The cache is keyed by the tab value. It only fills a tab whose list is empty, so it never
	 * merges with network rows. A tab value outside the four cases is ignored.
	 */
	private void loadActionsCache()
	{
		List<ActionsModel> ams = DataBaseTools.getSingleTon().getActionsModelsByCid(currentTab);
		if (ams != null && ams.size() > 0)
		{
			switch (currentTab)
			{
			case ActionType.POPUP:
				if (popModels.size() == 0)
				{
					popModels.addAll(ams);
					actionsAdapter.setModels(popModels);
				}
				break;
			case ActionType.LEFT_COUNT:
				if (leftModels.size() == 0)
				{
					leftModels.addAll(ams);
					actionsAdapter.setModels(leftModels);
				}
				break;
			case ActionType.NEWS:
				if (newModels.size() == 0)
				{
					newModels.addAll(ams);
					actionsAdapter.setModels(newModels);
				}
				break;
			case ActionType.ALL_NEED:
				if (allneedModels.size() == 0)
				{
					allneedModels.addAll(ams);
					actionsAdapter.setModels(allneedModels);
				}
				break;
			}
		}
	}

	private void loadMore()
	{
		loadAction(false);
	}

	/**
	 * First resets all eight cells to white, all eight labels to the unpressed colour and all four
	 * indicator images to invisible. Then it highlights the current tab in both rows. Only the
	 * header row has indicator images. A currentTab outside the four cases leaves every tab
	 * unselected.
	 */
	private void switchActionMenubg()
	{
		rllAllNeed.setBackgroundResource(R.color.white_bg_color);
		rllLeft.setBackgroundResource(R.color.white_bg_color);
		rllNews.setBackgroundResource(R.color.white_bg_color);
		rllPop.setBackgroundResource(R.color.white_bg_color);

		rllAllNeedf.setBackgroundResource(R.color.white_bg_color);
		rllLeftf.setBackgroundResource(R.color.white_bg_color);
		rllNewsf.setBackgroundResource(R.color.white_bg_color);
		rllPopf.setBackgroundResource(R.color.white_bg_color);

		tvAllNeed.setTextColor(actionMenuTxtUnpressColor);
		tvLeft.setTextColor(actionMenuTxtUnpressColor);
		tvNews.setTextColor(actionMenuTxtUnpressColor);
		tvPop.setTextColor(actionMenuTxtUnpressColor);

		tvAllNeedf.setTextColor(actionMenuTxtUnpressColor);
		tvLeftf.setTextColor(actionMenuTxtUnpressColor);
		tvNewsf.setTextColor(actionMenuTxtUnpressColor);
		tvPopf.setTextColor(actionMenuTxtUnpressColor);

		ivAllNeed.setVisibility(View.INVISIBLE);
		ivLeft.setVisibility(View.INVISIBLE);
		ivNews.setVisibility(View.INVISIBLE);
		ivPop.setVisibility(View.INVISIBLE);

		switch (currentTab)
		{
		case ActionType.POPUP:
			rllPop.setBackgroundResource(R.color.red_pressed);
			tvPop.setTextColor(actionMenuTxtPressColor);
			ivPop.setVisibility(View.VISIBLE);

			rllPopf.setBackgroundResource(R.color.red_pressed);
			tvPopf.setTextColor(actionMenuTxtPressColor);

			break;
		case ActionType.LEFT_COUNT:
			rllLeft.setBackgroundResource(R.color.red_pressed);
			tvLeft.setTextColor(actionMenuTxtPressColor);
			ivLeft.setVisibility(View.VISIBLE);

			rllLeftf.setBackgroundResource(R.color.red_pressed);
			tvLeftf.setTextColor(actionMenuTxtPressColor);

			break;
		case ActionType.NEWS:
			rllNews.setBackgroundResource(R.color.red_pressed);
			tvNews.setTextColor(actionMenuTxtPressColor);
			ivNews.setVisibility(View.VISIBLE);

			rllNewsf.setBackgroundResource(R.color.red_pressed);
			tvNewsf.setTextColor(actionMenuTxtPressColor);

			break;
		case ActionType.ALL_NEED:
			rllAllNeed.setBackgroundResource(R.color.red_pressed);
			tvAllNeed.setTextColor(actionMenuTxtPressColor);
			ivAllNeed.setVisibility(View.VISIBLE);

			rllAllNeedf.setBackgroundResource(R.color.red_pressed);
			tvAllNeedf.setTextColor(actionMenuTxtPressColor);
			break;
		}

	}

	/**
	 * A tab that already has rows is shown at once from memory. An empty tab is fetched from page
	 * 1 instead. In that case setModels is not called here, so the footer grid keeps the previous
	 * tab's rows until getActions or the cache sets the new list.
	 */
	private void switchAction()
	{
		boolean refresh = false;
		switch (currentTab)
		{
		case ActionType.POPUP:
			if (popModels.size() == 0) refresh = true;
			else
			{
				actionsAdapter.setModels(popModels);
			}
			break;
		case ActionType.LEFT_COUNT:
			if (leftModels.size() == 0) refresh = true;
			else
			{
				actionsAdapter.setModels(leftModels);
			}
			break;
		case ActionType.NEWS:
			if (newModels.size() == 0) refresh = true;
			else
			{
				actionsAdapter.setModels(newModels);
			}
			break;
		case ActionType.ALL_NEED:
			if (allneedModels.size() == 0) refresh = true;
			else
			{
				actionsAdapter.setModels(allneedModels);
			}
			break;
		}

		switchActionMenubg();

		if (refresh) loadAction(refresh);
	}

	/**
	 * Refresh resets the tab's counter to 1 before reading it. Otherwise the stored next page is
	 * used. Example: after two successful pages leftPage is 3, so a pull-up requests page 3 and a
	 * refresh requests page 1. An unknown tab requests page 1.
	 */
	private void loadAction(boolean refresh)
	{
		int page = 1;
		switch (currentTab)
		{
		case ActionType.POPUP:
			if (refresh) popPage = 1;
			page = popPage;
			break;
		case ActionType.LEFT_COUNT:
			if (refresh) leftPage = 1;
			page = leftPage;
			break;
		case ActionType.NEWS:
			if (refresh) newsPage = 1;
			page = newsPage;
			break;
		case ActionType.ALL_NEED:
			if (refresh) allneedPage = 1;
			page = allneedPage;
			break;
		}
		getActions(refresh, page);
	}

	/**
	 * Inflated without a parent and then added as the list header. The tab-cell lookups here must
	 * happen before switchActionMenubg runs. The indicator visibility set here is overwritten by
	 * the first switchActionMenubg call.
	 */
	private View initHeader(LayoutInflater inflater)
	{
		View view = getActivity().getLayoutInflater().inflate(R.layout.header_index, null);

		rllPop = (RelativeLayout) view.findViewById(R.id.index_popu_rll);
		rllLeft = (RelativeLayout) view.findViewById(R.id.index_left_rll);
		rllNews = (RelativeLayout) view.findViewById(R.id.index_new_rll);
		rllAllNeed = (RelativeLayout) view.findViewById(R.id.index_whole_need_rll);

		rllPop.setOnClickListener(this);
		rllLeft.setOnClickListener(this);
		rllNews.setOnClickListener(this);
		rllAllNeed.setOnClickListener(this);

		tvAllNeed = (TextView) view.findViewById(R.id.index_allneed_tv);
		tvLeft = (TextView) view.findViewById(R.id.index_left_tv);
		tvNews = (TextView) view.findViewById(R.id.index_new_tv);
		tvPop = (TextView) view.findViewById(R.id.index_popu_tv);

		ivAllNeed = (ImageView) view.findViewById(R.id.index_allneed_iv);
		ivLeft = (ImageView) view.findViewById(R.id.index_left_iv);
		ivNews = (ImageView) view.findViewById(R.id.index_new_iv);
		ivPop = (ImageView) view.findViewById(R.id.index_popu_iv);

		ivLeft.setVisibility(View.INVISIBLE);
		ivNews.setVisibility(View.INVISIBLE);
		ivPop.setVisibility(View.INVISIBLE);

		// The see-all link for upcoming actions opens the will-open screen through onClick.
		view.findViewById(R.id.index_all_action_soon).setOnClickListener(this);

		initAd(view);
		initCategory(view);
		initOpenSoon(view);
		return view;
	}

	/**
	 * The footer holds the grid that shows the selected tab's actions. The adapter created here is
	 * the one the grid and its click handler use.
	 */
	private View initFooter(LayoutInflater inflater)
	{
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.item_two_action_container, null);

		gvContainer = (NoScrollGridView) view.findViewById(R.id.gv_action_container);
		actionsAdapter = new ActionListAdapter(getActivity(), popModels);
		gvContainer.setAdapter(actionsAdapter);
		gvContainer.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				Object obj = actionsAdapter.getItem(position);
				// A null item is ignored, so nothing opens.
				if (obj != null)
				{
					ActionDetails.lauchSelf(getActivity(), (ActionsModel) obj);
				}
			}
		});
		return view;
	}

	/**
	 * The upcoming grid is backed directly by actionNewsModels, so getActionsNew only has to
	 * refill that list and notify the adapter.
	 */
	private void initOpenSoon(View view)
	{
		actionListNewsAdapter = new ActionListNewsAdapter(getActivity(), actionNewsModels);

		gvActionNews = (GridView) view.findViewById(R.id.index_gv_action_soon);
		gvActionNews.setAdapter(actionListNewsAdapter);
		gvActionNews.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View convertView, int position, long id)
			{
				Object obj = actionListNewsAdapter.getItem(position);
				if (obj != null)
				{
					ActionsModel am = (ActionsModel) obj;
					// The row view's tag is read as the adapter's holder. Without a tag, the
					// model's own countdownTime is passed unchanged. The shared model in
					// actionNewsModels is changed in place.
					Object objv = convertView.getTag();
					if (objv != null)
					{
						// Carry over the remaining countdown shown in the list
						ActionListNewsAdapter.ViewHolder holder = (ActionListNewsAdapter.ViewHolder) objv;
						am.countdownTime = holder.cdtvTime.lessTotal;
					}
					ActionDetails.lauchSelf(getActivity(), am);
				}
			}
		});
	}

	/**
	 * Positions index categoryModels directly, the same list the adapter shows. An action value
	 * outside the cases does nothing.
	 */
	private void initCategory(View view)
	{
		gvCategory = (NoScrollGridView) view.findViewById(R.id.index_gv_menu);
		categoryAdapter = new CategoryAdapter(getActivity(), categoryModels);
		gvCategory.setAdapter(categoryAdapter);
		gvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				CategoryModel cm = categoryModels.get(position);
				switch (cm.action)
				{
				case CategoryModel.ACT_OPEN_URL:
					WebBrowserActivity.lauch(getActivity(), cm.title, cm.actionData);
					break;
				// The host must be MainActivity for this cast to succeed. This case switches the
				// main tabs instead of starting a screen.
				case CategoryModel.ACT_SHOW_LIST:
					((MainActivity) getActivity()).setTabIndex(MainActivity.Bbs);
					break;
				case CategoryModel.ACT_10_YUAN_REGION:
					TenYuanActivity.lauchSelf(getActivity());
					break;
				case CategoryModel.ACT_NEW_ANNOUNCE:
					WillOpenActivity.lauchSelf(getActivity());
					break;
				case CategoryModel.ACT_FAQ:
					FAQActivity.lauchSelf(getActivity());
					break;
				case CategoryModel.ACT_PAGE_ID:
					ArticleActivity.lauch(getActivity(), cm.actionData, "");
					break;
				case CategoryModel.ACT_CATEGORY_ID:
					TenYuanActivity.lauchSelf(getActivity(), "1", cm.title, cm.actionData);
					break;
				}
			}
		});
	}

	/**
	 * The carousel gets the full screen width and a fixed height of 155 dp converted to pixels. It
	 * starts with the empty initial ad list and auto-scrolls from the start.
	 */
	private void initAd(View view)
	{
		mqAd = (MarqueeImage) view.findViewById(R.id.index_marquee_image_ad);
		int w = QKApplication.WIDTH;

		int i = (int) (w / 2.1);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, StringUtil.dip2px(getActivity(), 155));
		mqAd.setLayoutParams(params);
		mqAd.setData(mAdDatas);
		mqAd.setScrollerAnimation(new AccordionTransformer());
		mqAd.startAutoScroller();
		mqAd.setOnTouchListener(new MarqueeImage.OnClickImage()
		{
			@Override
			public void onClickImage(int pos)
			{
				// Guards clicks that arrive before any ads are loaded, or after the error case
				// below has emptied the list.
				if (mAdDatas == null || mAdDatas.size() == 0) return;
				AdModel ad = mAdDatas.get(pos);
				switch (ad.action)
				{
				case AdModel.ACT_ACTION:
					ActionDetails.lauchSelf(getActivity(), ad.otherId);
					break;
				case AdModel.ACT_CARITORY:
					WillOpenActivity.lauchSelf(getActivity());
					break;
				case AdModel.ACT_TEXT:
					ArticleActivity.lauch(getActivity(), ad.otherId, ad.title);
					break;
				case AdModel.ACT_WEB:
					WebBrowserActivity.lauch(getActivity(), ad.title, ad.clickUrl);
					break;
				// Empties the list and points the field at a fresh empty one. Later clicks return
				// early, and a later empty ad reply loads the cache because the size is 0.
				case AdModel.ACT_ERROR:
					mAdDatas.clear();
					mAdDatas = new ArrayList<AdModel>();
					break;
				}
			}
		});
	}

	/**
	 * isLoadingData stops a second request while one is in flight. Items with ptye equal to 3 are
	 * counted, so 3, 3, 1 gives 2 and no reload. A list with fewer than three items never triggers
	 * one.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		if (!isLoadingData)
		{
			// Reload the upcoming list once all three shown actions have opened
			int opened = 0;
			for (int i = 0; i < actionNewsModels.size(); i++)
			{
				ActionsModel am = actionNewsModels.get(i);
				if (3 == am.ptye) opened++;
			}
			if (3 == opened)
			{
				isLoadingData = true;
				getActionsNew();
			}
		}
	}

	/**
	 * The base-class hook is left empty, so tab lists, page counters and ads persist.
	 */
	@Override
	public void clearAllDatas()
	{

	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.iv_addr_arrow:
		case R.id.tv_cur_addre:
		{
			// Nothing happens until the city list is loaded. The defaults are the first city and
			// area position 0, and they are replaced by the stored current city when one exists
			// and its name matches an entry.
			if (QKApplication.CITIES.size() > 0)
			{
				CurrentCityModel ccm = DataBaseTools.getSingleTon().getCurrentCity();
				int pos = 0;
				BussinessCityModel bcm = QKApplication.CITIES.get(0);
				if (ccm != null)
				{
					setaddr();
					pos = ccm.pos;
					for (BussinessCityModel city : QKApplication.CITIES)
					{
						if (ccm.cityName.equals(city.cityName))
						{
							bcm = city;
							break;
						}
					}
				}

				// The popup is created once and reused. Its dismiss handler refreshes the label
				// and starts a new header refresh, so choosing an area reloads the screen.
				if (ap == null)
				{
					ap = AreaPopup.newInstance(getActivity(), tvAddr, bcm, pos);
					ap.setOnDismissListener(new PopupWindow.OnDismissListener()
					{
						@Override
						public void onDismiss()
						{
							setaddr();
							ptr.headerRefreshing();
						}
					});
				}
				// The position and city are pushed on every click, because the stored current city
				// may have changed since the popup was created.
				ap.setCurrenPos(pos);
				ap.setBcm(bcm);
				// The same control both opens and closes the popup.
				if (ap.isShowing())
				{
					ap.dismiss();
				}
				else
				{
					ap.showAsDown();
				}

			}
		}
			break;
		// The pinned copy sets needScroll true and the header copy below sets it false; both
		// otherwise switch tabs the same way.
		case R.id.index_popu_rllf:
			needScroll = true;
			currentTab = ActionType.POPUP;
			switchAction();
			break;
		case R.id.index_left_rllf:
			currentTab = ActionType.LEFT_COUNT;
			needScroll = true;
			switchAction();
			break;
		case R.id.index_new_rllf:
			currentTab = ActionType.NEWS;
			needScroll = true;
			switchAction();
			break;
		case R.id.index_whole_need_rllf:
			needScroll = true;
			currentTab = ActionType.ALL_NEED;
			switchAction();
			break;
		case R.id.index_all_action_soon:
			WillOpenActivity.lauchSelf(getActivity());
			break;
		case R.id.index_popu_rll:
			needScroll = false;
			currentTab = ActionType.POPUP;
			switchAction();
			break;
		case R.id.index_left_rll:
			currentTab = ActionType.LEFT_COUNT;
			needScroll = false;
			switchAction();
			break;
		case R.id.index_new_rll:
			currentTab = ActionType.NEWS;
			needScroll = false;
			switchAction();
			break;
		case R.id.index_whole_need_rll:
			needScroll = false;
			currentTab = ActionType.ALL_NEED;
			switchAction();
			break;
		}
	}

	/**
	 * Shows the stored area name, falling back to the city name, then to the application's current
	 * city name. If there is no stored city and that name is empty, the label is left unchanged.
	 */
	private void setaddr()
	{
		CurrentCityModel ct = DataBaseTools.getSingleTon().getCurrentCity();
		if (ct != null)
		{
			String aname = "";
			// The area index wraps with modulo. For example, pos 5 with 3 areas picks index 2, and
			// an empty area list leaves the name empty.
			if (ct.getAreaObjs() != null && ct.getAreaObjs().size() > 0) aname = ct.getAreaObjs().get(ct.pos % ct.getAreaObjs().size()).aname;
			if (!TextUtils.isEmpty(aname)) tvAddr.setText(aname);
			else
				tvAddr.setText(ct.cityName);
		}
		else
			if (!TextUtils.isEmpty(QKApplication.currentCityName))
			{
				tvAddr.setText(QKApplication.currentCityName);
			}
	}
}
