/*
 * Shows a paged, pull-to-refresh list of the user's lucky-bag participation records, fetched with
 * NetTools.getLuckBag and drawn by the inner LuckyAdapter from the shared luckyBags list. The
 * launching intent's action and extra pick one of two modes, which sets the title and the flag
 * sent with each request. A header pull reloads page 1 and replaces the rows, and a footer pull
 * appends the next page. A broadcast receiver is registered in initOurLayout and unregistered in
 * onDestroy; on a draw push it fetches that activity by eid, patches the matching row and redraws
 * the list. Opening the screen also cancels cached notifications and resets the stored "bagcount"
 * value.
 */
package com.evvolio.qingkele.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvolio.qingkele.BaseActivity;
import com.evvolio.qingkele.DateFormatUtil;
import com.evvolio.qingkele.QKApplication;
import com.evvolio.qingkele.R;
import com.evvolio.qingkele.SharePreUtil;
import com.evvolio.qingkele.brocast.BrocastUtils;
import com.evvolio.qingkele.db.DataBaseTools;
import com.evvolio.qingkele.model.ActionsModel;
import com.evvolio.qingkele.model.LuckyBagModel;
import com.evvolio.qingkele.model.NotifiModel;
import com.evvolio.qingkele.model.UserInfoModel;
import com.evvolio.qingkele.net.NetTools;
import com.evvolio.qingkele.net.ParseResponseHead;
import com.evvolio.qingkele.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * 我参与的活动 / 我的福袋 列表
 */
public class LuckyBagActivity extends BaseActivity {
  
  private final String Tag = "luckybag"; 
  private List<LuckyBagModel> luckyBags = new ArrayList<LuckyBagModel>();
  private LuckyAdapter luckyAdapter = null;
  private PullToRefreshView pullToRefreshView = null;
  private ListView listView = null;
  /**
   * Next page number to request. It is reset to 1 on a refresh and advanced only after a non-empty
   * response.
   */
  private int page = 1;
  /**
   * Page size sent with every request.
   */
  private int pageCount = 20;
  private String mLuckyBagOnly = "";
  /**
   * True only when the intent carries the "getLuckyonly" action and the extra equals
   * "getLuckyonly". It selects the "我的福袋" title and is passed to getLuckBag.
   */
  private Boolean LuckOnlyFlag = false;
  private TextView tvTitle = null;
  
  /**
   * The action string and the extra key are both "getLuckyonly". Pass "getLuckyonly" as luckyOnly
   * to open the lucky-bag-only mode; any other value opens the "activities joined" mode.
   */
  public static void lauchSelf(Context context,String luckyOnly){
	  Intent intent = new Intent();
	  intent.setClass(context, LuckyBagActivity.class);
	  intent.setAction("getLuckyonly");
	  intent.putExtra("getLuckyonly",luckyOnly);
	  context.startActivity(intent);
  }
  
  @Override
  protected void initOurLayout(Bundle savedInstanceState) {
    
    setContentView(R.layout.activity_lucky_bag);


      // The extra is read only when the action matches, so intents without this action keep the
      // default flag of false.
      if ("getLuckyonly".equals(getIntent().getAction())){
          mLuckyBagOnly = getIntent().getStringExtra("getLuckyonly");
          if (mLuckyBagOnly.equals("getLuckyonly")){
              LuckOnlyFlag = true;
          }else{

              LuckOnlyFlag = false;
          }

      }

    // Stays true until onDestroy() clears it, so it tracks whether this screen is open.
    QKApplication.IS_IN_BAG = true;
    pullToRefreshView = (PullToRefreshView) findViewById(R.id.ptr_will_open);
    listView = (ListView) findViewById(R.id.lv_will_open);
    tvTitle = (TextView)findViewById(R.id.title);

      if(!LuckOnlyFlag)
            tvTitle.setText("我参与的活动");
        else
            tvTitle.setText("我的福袋");

    luckyAdapter = new LuckyAdapter();
    listView.setAdapter(luckyAdapter);
    // Opening the screen sets the push-side "bagcount" to 0; the receiver below does the same when
    // a draw push arrives.
    SharePreUtil.newInstance4Push(this).setValue("bagcount", 0);

    setBackBtn(R.id.BackButton);
    // Any exception from registration is swallowed. The matching unregister in onDestroy is
    // guarded the same way.
    try{
    IntentFilter filter = new IntentFilter(BrocastUtils.PUSH_LUCKY);
    registerReceiver(pushReceiver, filter);
    }
    catch (Exception e){
      
    }
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // getItem returns null while the list is empty, hence the null check before the cast to
        // LuckyBagModel.
        Object obj = adapterView.getItemAtPosition(i);
        if(obj != null){
          LuckyBagModel lbm = (LuckyBagModel) obj;
          ActionDetails.lauchSelf(LuckyBagActivity.this,lbm.eid);
        }

      }
    });
    pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
      @Override
      public void onHeaderRefresh(PullToRefreshView view) {
        Log.i(Tag, "onHeaderRefresh loadData");
        loadData(true);
      }
    });
    pullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
      @Override
      public void onFooterRefresh(PullToRefreshView view) {
        Log.i(Tag, "onFooterRefresh loadData");
        loadData(false);
      }
    });
    // Cancels every system notification whose id is in the notification cache, then deletes the
    // cached list so those ids are not cancelled again. A failure anywhere in this block is
    // ignored.
    NotificationManager notificationManager = (NotificationManager) this
            .getSystemService(Context.NOTIFICATION_SERVICE);
    try {
      List<NotifiModel> ntfs = DataBaseTools.getSingleTon()
              .getNotifiCache();
      if(ntfs != null && ntfs.size() > 0){
        for (NotifiModel notifiModel : ntfs){
          notificationManager.cancel(notifiModel.nid);
        }
        DataBaseTools.getSingleTon().deleteNotifiList();
      }
    } catch (Exception e) {

    }
    // Runs last, after the adapter and both refresh listeners are in place.
    pullToRefreshView.headerRefreshing();
  }

  /**
   * With refresh set, page goes back to 1 before the call. Example: the first load gets 20 rows,
   * so page becomes 2; a footer pull asks for page 2; if that reply is empty, page stays 2 and the
   * rows are unchanged.
   */
  private void loadData(final boolean refresh){
    if(refresh){
      page = 1;
    }
    Log.i(Tag, "getLuckBag");
    NetTools.getLuckBag(LuckOnlyFlag,page,pageCount,new NetTools.LuckyBagListener(){
      @Override
      public void onFaild(ParseResponseHead.AccessResult ar) {
        Log.e(Tag, "getLuckBag faild:" + ar.err.toString());
        hideList(pullToRefreshView);
      }

      @Override
      public void onSuccess(List<LuckyBagModel> luckyBagModels) {
        Log.i(Tag, "getLuckBag success");
        if(luckyBagModels != null && luckyBagModels.size() > 0)
        {
          // Old rows are cleared only when the refresh returns data, so an empty refresh result
          // leaves the previous rows on screen.
          if(refresh){
            luckyBags.clear();
          }

          page++;
          luckyBags.addAll(luckyBagModels);
          luckyAdapter.notifyDataSetChanged();
        }
        // Both the success and failure paths end with hideList(pullToRefreshView).
        hideList(pullToRefreshView);
      }
    });
  }

  @Override
  protected void onDestroy() {
    // Marks the screen as closed, the counterpart of setting IS_IN_BAG to true in initOurLayout.
    QKApplication.IS_IN_BAG = false;
    try{
    unregisterReceiver(pushReceiver);
    }catch(Exception e){}
    super.onDestroy();
  }

  /**
   * Reads luckyBags directly, so callers must call notifyDataSetChanged after changing that list.
   * getItemId returns 0 for every row.
   */
  class LuckyAdapter extends BaseAdapter{

    @Override
    public int getCount() {
      return luckyBags.size();
    }

    @Override
    public Object getItem(int i) {
      return luckyBags.size()==0?null:luckyBags.get(i);
    }

    @Override
    public long getItemId(int i) {
      return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

      // Inflates a row only when no recycled view is given and caches its child views in the tag,
      // so later calls skip the findViewById lookups.
      ViewHolder holder = null;
      if (view == null)
      {
        holder = new ViewHolder();
        view = LayoutInflater.from(LuckyBagActivity.this).inflate(R.layout.item_lucky_bag, null);
        holder.detailsPictureIV = (ImageView) view.findViewById(R.id.details_picture);
        holder.titleTV = (TextView) view.findViewById(R.id.title);
        holder.priceTv = (TextView)view.findViewById(R.id.price);
        holder.awardsTV = (TextView) view.findViewById(R.id.awards);
        holder.awardsTimeTV =  (TextView) view.findViewById(R.id.awards_time);
        holder.exchangeCodeTV =  (TextView) view.findViewById(R.id.exchange_code);
        holder.cornerIV = (ImageView) view.findViewById(R.id.iv_al_little_corner);
        holder.loBackGround = (RelativeLayout) view.findViewById(R.id.lo_back_ground);
        holder.goodNumberTV = (TextView) view.findViewById(R.id.goodNumber);
        view.setTag(holder);
      }
      else
      {
        holder = (ViewHolder) view.getTag();
      }
      // A recycled view still holds the previous row's content. Every field is blanked and the
      // background reset to white; otherwise a running activity could show an older row's exchange
      // code or grey background.
      holder.detailsPictureIV.setImageBitmap(null);
      holder.cornerIV.setImageBitmap(null);
      holder.titleTV.setText("");
      holder.priceTv.setText("");
      holder.awardsTV.setText("");
      holder.awardsTimeTV.setText("");
      holder.exchangeCodeTV.setText("");
      holder.goodNumberTV.setText("");
      holder.loBackGround.setBackgroundColor(Color.WHITE);
      LuckyBagModel lickyBag = luckyBags.get(i);

      if (!TextUtils.isEmpty(lickyBag.litpic)) {
        x.image().bind(holder.detailsPictureIV, lickyBag.litpic);
      }
      holder.titleTV.setText(lickyBag.title);
        // A lucyTime of zero or less means the draw has not happened. In that case the row shows
        // the join time, the count and total paid, and an "in progress" note, and leaves the
        // exchange code and corner image empty.
        if(0 >= lickyBag.lucyTime)
        {
            holder.awardsTimeTV.setText("参与时间："+ DateFormatUtil.formatToDataTime(lickyBag.joinedTime));
            holder.priceTv.setText("参与" + lickyBag.goodscount + "次/合计" + lickyBag.realPrice.toString() + "元");
            holder.awardsTV.setText("活动进行中,敬请期待");
            holder.awardsTV.setVisibility(View.VISIBLE);
            holder.goodNumberTV.setText("期数:"+lickyBag.goodNumber);

        }
        else if(lickyBag.lucyTime > 0)
        {
            // A drawn row shows the draw time, the number of winning entries and the issue number,
            // then the exchange-code state below.
            holder.awardsTimeTV.setText("得奖时间："+ DateFormatUtil.formatToDataTime(lickyBag.lucyTime));
            holder.priceTv.setText("参与" + lickyBag.goodscount + "次/合计" + lickyBag.realPrice.toString() + "元");
            holder.awardsTV.setText("本期中奖："+ lickyBag.lucyCount +"人次");
            holder.goodNumberTV.setText("期数:"+lickyBag.goodNumber);
            holder.awardsTV.setVisibility(View.VISIBLE);

            // When usePrize is 1 the code shows as used and the background turns grey (#dfe0e0).
            // Otherwise it shows prizeNum, or "无" when prizeNum is empty.
            if(lickyBag.usePrize == 1)
            {
                holder.exchangeCodeTV.setText("兑奖码：已使用");
                holder.loBackGround.setBackgroundColor(Color.parseColor("#dfe0e0"));
            }
            else
            {
                if (TextUtils.isEmpty(lickyBag.prizeNum)) {
                    holder.exchangeCodeTV.setText("兑奖码：无");
                } else {
                    holder.exchangeCodeTV.setText("兑奖码：" + lickyBag.prizeNum);
                }
            }

            // The corner badge depends only on whether prizeNum is empty, not on usePrize.
            if(TextUtils.isEmpty(lickyBag.prizeNum))
            {
                holder.cornerIV.setImageDrawable(getResources().getDrawable(R.drawable.bg_awward_03));
            }
            else
            {
                holder.cornerIV.setImageDrawable(getResources().getDrawable(R.drawable.bg_awward_06));
            }
      }
      int isShareSns = lickyBag.isShareSns;
      return view;
    }

    class ViewHolder
    {
      public ImageView detailsPictureIV = null;
      public TextView titleTV = null;
      public TextView priceTv = null;
      public TextView awardsTV = null;
      public TextView awardsTimeTV =  null;
      public TextView exchangeCodeTV = null;
      public TextView goodNumberTV = null;
      public Button showlistBotton = null;
      public ImageView cornerIV = null;
      public RelativeLayout loBackGround = null;

    }
  }

  /**
   * Handles the PUSH_LUCKY broadcast sent for a draw. It fetches the activity by the intent's
   * "eid" and patches the matching row in place rather than reloading the list.
   */
  private BroadcastReceiver pushReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (BrocastUtils.PUSH_LUCKY.equals(intent.getAction())) {
        final String eid = intent.getStringExtra("eid");
        NetTools.getLuckByeid(eid, new NetTools.LuckyListener() {
          @Override
          public void onSuccess(ActionsModel ac) {
            if(ac != null){
              showToast("你参与的活动:"+ac.title+"  开奖啦!");
              // Resets "bagcount" here too, since the user is already looking at this list.
              SharePreUtil.newInstance4Push(LuckyBagActivity.this).setValue("bagcount", 0);
              boolean isLuck = false;
              // Only the first row with the same eid is updated, because of the break. Copying
              // luckyTime into lucyTime turns the row into the drawn layout whenever that time is
              // positive.
              for (LuckyBagModel lb : luckyBags){
                if(lb.eid.equals(ac.eid)){
                    lb.lucyTime = ac.luckyTime;
                  lb.lucyCount = ac.luckyCount;
                  //判断是否中奖
                  UserInfoModel user = DataBaseTools
                          .getSingleTon().getUserInfoCache(
                                  UserInfoModel.class);
                  // The prize code is copied only when a cached user is logged in and that uid
                  // appears among the winners. Example: with luckNames holding two entries and the
                  // second matching, prizeNum is set and isLuck becomes true.
                  if(user != null && user.Login && ac.luckNames != null && ac.luckNames.size() > 0){
                    for (ActionsModel.Lucky l : ac.luckNames){
                      if(l.luckyUid.equals(user.uid)){
                        lb.prizeNum =  ac.prizeNum;
                        isLuck = true;
                        break;
                      }
                    }
                  }
                  break;
                }
              }
              // Redraws the list even when no row matched the eid.
              if(luckyAdapter != null){
                  luckyAdapter.notifyDataSetChanged();
              }
              // The second toast appears only when the current user is among the winners.
              if(isLuck){
                showToast("你参与的活动:"+ac.title+"  中奖啦!");
              }

            }

          }

          // A failed lookup is ignored, so the list and toasts stay unchanged.
          @Override
          public void onFaild(ParseResponseHead.AccessResult ar) {

          }
        });
      }

    }
  };

}
