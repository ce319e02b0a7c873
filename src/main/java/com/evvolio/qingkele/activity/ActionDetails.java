/*
 * Shows the detail screen for one item identified by eid, loading its base record over the network
 * and filling a header, a status panel, a bottom buy bar and three lists. Launch goes through
 * either lauchSelf overload; initOurLayout binds the views and calls getData. getData's success
 * calls setBaseInfo, which picks the visible panel from am.ptye and then starts the store, package
 * and participant requests, each of which fills its own field and adapter. setBaseInfo calls
 * itself again when a countdown ends and after the result lookup copies data into am. The cart
 * badge reads the static GoodsCarModel.goodsCarmodels list, and buy-now sets the static buyNow and
 * buyNowAm pair before submitting an order.
 */
package com.evvolio.qingkele.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.evvolio.qingkele.BaseActivity;
import com.evvolio.qingkele.DateFormatUtil;
import com.evvolio.qingkele.QKApplication;
import com.evvolio.qingkele.R;
import com.evvolio.qingkele.StringUtil;
import com.evvolio.qingkele.WxTools;
import com.evvolio.qingkele.model.ActionsModel;
import com.evvolio.qingkele.model.AdModel;
import com.evvolio.qingkele.model.GoodsCarModel;
import com.evvolio.qingkele.model.JoinedModel;
import com.evvolio.qingkele.model.StoreInfo;
import com.evvolio.qingkele.model.TaocanModel;
import com.evvolio.qingkele.net.NetTools;
import com.evvolio.qingkele.net.NetToolsAdt;
import com.evvolio.qingkele.net.ParseResponseHead;
import com.evvolio.qingkele.view.AccordionTransformer;
import com.evvolio.qingkele.view.CountDownTextView;
import com.evvolio.qingkele.view.MarqueeImage;
import com.evvolio.qingkele.view.MyWebView;
import com.evvolio.qingkele.view.NoScrollGridView;
import com.evvolio.qingkele.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ActionDetails extends BaseActivity implements View.OnClickListener, IWXAPIEventHandler{

	/**
	 * Set true on every buy-now tap. Reset to false on a failed request or a non-zero result code,
	 * and left true when the order succeeds. Being static, it and buyNowAm outlive this screen,
	 * which finishes itself after a successful order.
	 */
	public static boolean buyNow = false;
	public static ActionsModel buyNowAm = null;
	
	/**
	 * Holds the last winner parsed from am.lastluck by setLastlucker, and is read only there.
	 */
	private ActionsModel.Lastlucker ll;
    
	/**
	 * Uses action "model" and carries the whole model as the Serializable extra "am". getData
	 * takes eid from that model and keeps it as a fallback if the network returns no model.
	 */
	public static void lauchSelf(Context context, ActionsModel am){
		Intent it = new Intent();
		it.setAction("model");
		it.putExtra("am", am);
		it.setClass(context, ActionDetails.class);
    	context.startActivity(it);
	}
	
	/**
	 * Uses action "eid" and carries only the id, so am stays null until getActionBaseInfo returns
	 * a model. Until then, clicks that need am show a loading toast or only log.
	 */
	public static void lauchSelf(Context context, String eid){
		Intent it = new Intent();
		it.setAction("eid");
		it.putExtra("eid", eid);
		it.setClass(context, ActionDetails.class);
    	context.startActivity(it);
	}
	
	private MarqueeImage mqTitle = null;
	private TextView tvStatus = null;
	private TextView tvTitle = null;
	private TextView tvPrice = null;
	private TextView tvViewRule = null;
	
	private LinearLayout llCountDown = null;
	private CountDownTextView cdtv = null;
	private TextView tvCountDownGoodnum = null;
	
	
	private LinearLayout llHasopened = null;
	private TextView tvHasopenLukyName = null;
	private TextView tvHasopenGoonum = null;
	private TextView tvHasopenTime = null;

	private LinearLayout llCollention = null;
	private TextView tvCollentionLeft = null;
	private TextView tvCollentionGoonum = null;
	private TextView tvCollentionJoined = null;
	private TextView tvCollentionTotal = null;


	private RelativeLayout rllShareShow = null;
	private TextView tvShareShow = null;
	private RelativeLayout rllLuckyHis = null;
	
	private TextView tvShangjiaTitlle = null;
	private TextView tvAddress = null;
	private TextView tvHowFar = null;
	private NoScrollListView lvTaocan = null;
	private TaocanAdapter adapterTaocan = null;
	/**
	 * Backs TaocanAdapter. It is replaced as a whole only by a non-empty result; empty or failed
	 * fetches keep the old rows.
	 */
	private List<TaocanModel> taocans= new ArrayList<>();
	
	private NoScrollGridView gvCaipin = null;
	private TuijianCaipinAdapter adapterCaipin = null;
	
	private MyWebView webShangjiaJieshao = null;
	
	private ImageView ivShare = null;
	
	private RelativeLayout rllCanBuy = null;
	private Button btnBuyNow = null;
	private Button btnAddToCar = null;
	private TextView tvCarCount = null;
	private RelativeLayout rllCanNotBuy = null;
	
	private NoScrollListView lvJoined = null;
	private JoinedAdapter adapterJoined = null;
	/**
	 * Backs JoinedAdapter, with the same replace-only-on-non-empty rule as taocans.
	 */
	private List<JoinedModel> joines= new ArrayList<>();
	
	
	/**
	 * Starts empty and is set in getData from the intent. It keys the base, package and
	 * participant requests and the rule, discussion and history screens.
	 */
	private String eid = "";
	private ActionsModel am = null;
	/**
	 * Replaced only by a non-null store result. It is read by setStoreInfo, by the phone button
	 * and by TuijianCaipinAdapter.
	 */
	private StoreInfo storeInfo = null;
	
	private TextView tvLastLucker = null;
	private TextView tvPriceNum = null;
	private TextView tvPriceTime = null;
	private TextView tvPriceCode = null;
	private ImageView ivLastLuckerHead = null;
	private RelativeLayout loLastWinner = null;
	private RelativeLayout loPriceDetail = null;
	
	@Override
	protected void initOurLayout(Bundle savedInstanceState) {
		setContentView(R.layout.activity_action_details);
		
		// Hands the launch intent to the WX API with this activity as event handler, whose onReq
		// and onResp do nothing.
		WxTools.T().handleIntent(getIntent(), this);
		
		adapterJoined = new JoinedAdapter();
		lvJoined = (NoScrollListView) findViewById(R.id.bqcy);
		lvJoined.setAdapter(adapterJoined);
		
		
		tvCarCount = (TextView) findViewById(R.id.tv_bottom_goods_car_count);
		rllCanBuy = (RelativeLayout) findViewById(R.id.rll_bottom_canbuy);
		btnBuyNow = (Button) findViewById(R.id.btn_bottom_buy_now);
		btnBuyNow.setOnClickListener(this);
		btnAddToCar = (Button) findViewById(R.id.btn_bottom_input_car);
		btnAddToCar.setOnClickListener(this);
		rllCanNotBuy = (RelativeLayout) findViewById(R.id.rll_bottom_cannotbuy);
		
		findViewById(R.id.btn_gotowillopen).setOnClickListener(this);
		
		
		setBackBtn(R.id.BackButton);
		mqTitle = (MarqueeImage) findViewById(R.id.iv_dt);
		int w = QKApplication.WIDTH;
		int h =  (int) (w/2.1) ;
		// The banner takes the full screen width from QKApplication.WIDTH and a fixed height of
		// 190dp converted to pixels.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, StringUtil.dip2px(this, 190));
		mqTitle.setLayoutParams(params);

		tvTitle = (TextView) findViewById(R.id.tv_dttt);
		tvPrice = (TextView) findViewById(R.id.tv_dtprice);
		tvStatus = (TextView) findViewById(R.id.tv_dtttstatus);
		tvViewRule = (TextView) findViewById(R.id.tv_rule);
		tvViewRule.setOnClickListener(this);
		
		tvCountDownGoodnum = (TextView) findViewById(R.id.tv_count_down_gogdnum);
		cdtv = (CountDownTextView) findViewById(R.id.cdtv);
		llCountDown = (LinearLayout) findViewById(R.id.ll_countdown);

		llHasopened = (LinearLayout) findViewById(R.id.ll_hasopened);
		tvHasopenLukyName = (TextView) findViewById(R.id.tv_hasopen_lucky);
		tvHasopenGoonum = (TextView) findViewById(R.id.tv_hasopen_goonum);
		tvHasopenTime = (TextView) findViewById(R.id.tv_hasopen_lukytime);

		llCollention = (LinearLayout) findViewById(R.id.ll_collection);
		tvCollentionLeft = (TextView) findViewById(R.id.collention_left);
		tvCollentionJoined = (TextView) findViewById(R.id.collention_joined);
		tvCollentionGoonum = (TextView) findViewById(R.id.tv_collection_goonum);
		tvCollentionTotal = (TextView) findViewById(R.id.collention_total);

		loLastWinner = (RelativeLayout) findViewById(R.id.lo_last_winner);
		tvLastLucker = (TextView) findViewById(R.id.lucker_name);
		tvPriceNum = (TextView) findViewById(R.id.price_num);
		tvPriceTime = (TextView) findViewById(R.id.price_time);
		tvPriceCode = (TextView) findViewById(R.id.lucky_num);
		ivLastLuckerHead = (ImageView) findViewById(R.id.iv_avatarwinner);
		
		rllShareShow = (RelativeLayout) findViewById(R.id.showshare);
		rllShareShow.setOnClickListener(this);
		loPriceDetail = (RelativeLayout) findViewById(R.id.lo_pic_detail);
		loPriceDetail.setOnClickListener(this);
		tvShareShow = (TextView) findViewById(R.id.tv_shareshow);
		tvShareShow.setOnClickListener(this);
		rllLuckyHis = (RelativeLayout) findViewById(R.id.luckyhis);
		rllLuckyHis.setOnClickListener(this);

		findViewById(R.id.btn_phone).setOnClickListener(this);
		
		tvShangjiaTitlle = (TextView) findViewById(R.id.tv_title);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		tvHowFar = (TextView) findViewById(R.id.tv_howaway);
		
		adapterTaocan = new TaocanAdapter();
		lvTaocan = (NoScrollListView) findViewById(R.id.nlv_tc);
		lvTaocan.setAdapter(adapterTaocan);
		
		adapterCaipin = new TuijianCaipinAdapter();
		gvCaipin = (NoScrollGridView) findViewById(R.id.nlv_tjcp);
		gvCaipin.setAdapter(adapterCaipin);
		
		webShangjiaJieshao = (MyWebView) findViewById(R.id.web_sjjc);
		webShangjiaJieshao.setAttr();
		
		ivShare = (ImageView) findViewById(R.id.iv_cad_sharecase);
		ivShare.setOnClickListener(this);
		
		// getData only starts an asynchronous request, so the cart badge is drawn immediately from
		// the static cart list, before any item data arrives.
		getData();
		displayGoodsCarCount();
	}

	/**
	 * Shows the size of the static cart list. With three entries the badge reads "3" and is made
	 * visible; with a null or empty list it reads "0" and keeps its current visibility. It is also
	 * called from onResume and after add-to-cart.
	 */
	public void displayGoodsCarCount() {
		// 显示购物车 数量
		if (GoodsCarModel.goodsCarmodels != null
				&& GoodsCarModel.goodsCarmodels.size() > 0) {
			tvCarCount.setText("" + GoodsCarModel.goodsCarmodels.size());
			tvCarCount.setVisibility(View.VISIBLE);
		} else {
			tvCarCount.setText("0");
		}
	}

	private void getData() {
		// If the action is neither "eid" nor "model", eid stays empty and the request is still
		// sent with it.
		if("eid".equals(getIntent().getAction())){
			eid = getIntent().getStringExtra("eid");
		}else if ("model".equals(getIntent().getAction())) {
			am = (ActionsModel) getIntent().getExtras().getSerializable("am");
			eid = am.eid;
			Log.i("GoodsCar", "am eid1 " + eid);
		}
		NetToolsAdt.getActionBaseInfo(eid, new NetToolsAdt.ActionBaseInfoLisener() {
			
			@Override
			public void onSuccess(ActionsModel actionsModel) {
				// A null response keeps the model passed in the intent rather than clearing it; with
				// neither, the screen is left as on a failure.
				if (actionsModel != null){
					am = actionsModel;
				}
				if (am == null) {
					onFaild(null);
					return;
				}
				// Writes the intent's id onto the model, so the later result lookup and the detail
				// page use the id this screen was opened with.
				am.eid = eid;
				Log.i("GoodsCar", "am eid2 " + am.eid);
				setBaseInfo();
			}
			
			@Override
			public void onFaild(ParseResponseHead.AccessResult ar) {
				// On failure both bottom bars are hidden, so neither the buy buttons nor the
				// not-available bar shows.
				rllCanBuy.setVisibility(View.GONE);
				rllCanNotBuy.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Redraws the whole item from am. Each call restarts the banner and sends the store, package
	 * and participant requests again. When a nested call runs from case 2 with no time left, the
	 * outer call then continues past the switch, so the bottom-bar and fetch steps run once per
	 * call.
	 */
	private void setBaseInfo() {
		if (am == null) {
			return;
		}
		
		ArrayList<AdModel> mTempAdDatas = new ArrayList<>();
		
		// Both fields must be non-empty. The slide count comes from slidepicCount, capped at the
		// parsed list size. An empty parse leaves the marquee with an empty list.
		if (!TextUtils.isEmpty(am.slidepicCount) && !TextUtils.isEmpty(am.slidepic)){
			ArrayList<String> pic = am.parseSlidepic(am.slidepic);
			if (pic == null || pic.size() == 0){
				
			}else{
				// The slide count is the smaller of slidepicCount and the parsed list size. For
				// example, a count of "5" with 3 parsed URLs gives 3 slides, and "2" with 3 URLs
				// gives 2.
				for (int i = 0; i < Integer.parseInt(am.slidepicCount) && i < pic.size(); i++) {
					AdModel ad = new AdModel();
					ad.setAdContainer(this);
					ad.imgUrl = pic.get(i);
					mTempAdDatas.add(ad);
				}
			}
		}

		// The data is set even when the list is empty, before the accordion transition and
		// auto-scroll start.
		mqTitle.setData(mTempAdDatas);
		mqTitle.setScrollerAnimation(new AccordionTransformer());
		mqTitle.startAutoScroller();
		
		mqTitle.setOnTouchListener(new MarqueeImage.OnClickImage() {
			
			@Override
			public void onClickImage(int pos) {
				
			}
		});
		
		tvTitle.setText(am.title);
		tvPrice.setText("\u00a5" + am.listprice);
		// ptye chooses the panel: 1 shows recruiting counts, 2 shows a countdown with the status
		// label, 3 shows the winners, and 4 reuses the countdown panel as "revealing" while the
		// result is fetched. Any other value leaves every panel as it was.
		switch (am.ptye) {
		case 1:
			llHasopened.setVisibility(View.GONE);
			tvStatus.setVisibility(View.GONE);
			llCountDown.setVisibility(View.GONE);
			llCollention.setVisibility(View.VISIBLE);
			
			// Remaining places are limitedJoin minus joinedCount; for example, 50 and 38 give 12.
			// The value is not clamped, so more joiners than places shows a negative number.
			int left = am.limitedJoin-am.joinedCount;
			tvCollentionLeft.setText("剩余名额\n "+ left);
			tvCollentionGoonum.setText("活动期数："+am.goodNumber);
			tvCollentionJoined.setText("参与人数\n"+am.joinedCount);
			tvCollentionTotal.setText("招募名额\n"+am.limitedJoin);
			break;
		case 2:
			llCollention.setVisibility(View.GONE);
			llHasopened.setVisibility(View.GONE);
			tvStatus.setVisibility(View.VISIBLE);
			tvCountDownGoodnum.setText("即将揭晓: " + am.goodNumber);
			llCountDown.setVisibility(View.VISIBLE);
			// A positive countdownTime starts the timer. When the timer ends, the status becomes 4
			// and the screen is redrawn, which starts the result lookup. Zero or a negative time
			// goes to status 4 at once.
			if (0 < am.countdownTime) {
				cdtv.setTimes(am.countdownTime);
				cdtv.beginRun(new CountDownTextView.TimesUpListener() {
					@Override
					public void onTimesUp(View v) {
						am.ptye = 4;
						setBaseInfo();
					}
				});
			} else {
				am.ptye = 4;
				setBaseInfo();
			}
			
			break;
		case 3:
			llCollention.setVisibility(View.GONE);
			tvStatus.setVisibility(View.GONE);
			llCountDown.setVisibility(View.GONE);
			llHasopened.setVisibility(View.VISIBLE);
			String names ="";
			
			// Joins the names with commas; for example, "A,B," is cut by the substring to "A,B".
			// With no names the label keeps its previous text.
			if(am.luckNames != null && am.luckNames.size() > 0){
				for (ActionsModel.Lucky lc : am.luckNames) {
					names += lc.name+",";
				}
			}
			
			if (!TextUtils.isEmpty(names)) {
				 tvHasopenLukyName.setText("获奖者: " + names.substring(0, names.length()-1) );
			}
			// A TextView set to marquee ellipsizing only scrolls while it is selected.
			tvHasopenLukyName.setSelected(true);
			tvHasopenGoonum.setText("商品期数: " + am.goodNumber);
			tvHasopenTime.setText("揭晓时间: "+DateFormatUtil.formatToDataTime(am.luckyTime));
			
			break;
		case 4:
			llCollention.setVisibility(View.GONE);
			llHasopened.setVisibility(View.GONE);
			tvStatus.setVisibility(View.GONE);
			tvCountDownGoodnum.setText("揭晓中.. ");
			llCountDown.setVisibility(View.VISIBLE);
			// Looks up the result by am.eid. On success the result is copied into am and the
			// screen is redrawn; on failure the "revealing" text stays.
			NetTools.getLuckByeid(am.eid, new NetTools.LuckyListener() {
				@Override
				public void onSuccess(ActionsModel luckyModel) {
					if (am != null && luckyModel != null){
						ActionsModel.copyFromLuckyM(am, luckyModel);
						setBaseInfo();
					}
				}
				@Override
				public void onFaild(ParseResponseHead.AccessResult ar) {
				}
			});
			break;

		default:
			break;
		}
		
		// Only the value 1 shows the buy bar; any other value shows the not-available bar.
		if (1 == am.canBeJoined) {
			rllCanBuy.setVisibility(View.VISIBLE);
			rllCanNotBuy.setVisibility(View.GONE);
		} else {
			rllCanBuy.setVisibility(View.GONE);
			rllCanNotBuy.setVisibility(View.VISIBLE);
		}
		// These requests are independent and write to separate fields, so their results may arrive
		// in any order.
		setLastlucker();
		getStoreInfo();
		getTaocan();
		getJoineds();
	}

	/**
	 * Parses the JSON in am.lastluck through newInstance4LastLucker. An empty uname hides the
	 * panel, and an empty lastluck or a parse error leaves it unchanged. The avatar is loaded
	 * through xUtils only when litpic is non-empty.
	 */
	private void setLastlucker() {

    		try {
    			if (!TextUtils.isEmpty(am.lastluck)){
    				ll = am.newInstance4LastLucker(am.lastluck);
    				
    	    		if (TextUtils.isEmpty(ll.uname)){
    	    			loLastWinner.setVisibility(View.GONE);
    	    		} else{
    	    			tvLastLucker.setText("获奖者:"+ll.uname);
    	    			tvPriceNum.setText("获奖期数:"+ll.goodNumber);
    	    			tvPriceTime.setText("揭晓时间:"+ll.addtime);
    	    			tvPriceCode.setText("幸运号码:"+ll.code);
    	    			if (!TextUtils.isEmpty(ll.litpic))
    	    				x.image().bind(ivLastLuckerHead, ll.litpic);
    	    		}
    			}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
	}
	
	private void getJoineds() {
		// Fetches the participant list for eid. Null, empty or failed results leave the current
		// rows on screen.
		NetToolsAdt.getJoinedInfo(eid, new NetToolsAdt.GetJoinedLisener() {
			
			@Override
			public void onSuccess(List<JoinedModel> joinedList) {
				if (joinedList == null || joinedList.size() <= 0) {
				} else {
					joines.clear();
					joines.addAll(joinedList);
					adapterJoined.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onFaild(ParseResponseHead.AccessResult ar) {
			}
		});
	}

	private void getTaocan() {
		// Fetches the package list for eid, under the same keep-old-rows rule as getJoineds.
		NetToolsAdt.getTaocanInfo(eid, new NetToolsAdt.GetTaocanInfoLisener() {
			
			@Override
			public void onSuccess(List<TaocanModel> taocanList) {
				if (taocanList == null || taocanList.size() <= 0) {
				} else {
					taocans.clear();
					taocans.addAll(taocanList);
					adapterTaocan.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onFaild(ParseResponseHead.AccessResult ar) {
			}
		});
	}

	private void getStoreInfo() {
		if (am == null) {
			return;
		}
		// Uses am.storeid rather than eid. A null result keeps the previous storeInfo but still
		// redraws it.
		NetToolsAdt.getStoreInfo(am.storeid, new NetToolsAdt.GetStoreInfoInfoLisener() {

			@Override
			public void onSuccess(StoreInfo storeInfoResult) {
				if (storeInfoResult != null) {
					storeInfo = storeInfoResult;
				}
				setStoreInfo();
			}

			@Override
			public void onFaild(ParseResponseHead.AccessResult ar) {
			}
		});
	}

	/**
	 * Fills the store section. The view named for distance receives the store's mobile number. The
	 * description HTML is loaded into the web view only when non-empty, and the dish grid is
	 * refreshed because its adapter reads storeInfo directly.
	 */
	private void setStoreInfo() {
		if (storeInfo == null){
			return;
		}
			
		tvShangjiaTitlle.setText(storeInfo.companyName);
		tvHowFar.setText(storeInfo.mobile);
		tvAddress.setText(storeInfo.address);
		if (!TextUtils.isEmpty(storeInfo.companyDesc))
			webShangjiaJieshao.setContentData(storeInfo.companyDesc);
		adapterCaipin.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the id of the clicked view; every listener set in initOurLayout lands
		// here.
		switch (v.getId()) {
		
		case R.id.btn_phone:
			if (storeInfo != null) {
				if (!TextUtils.isEmpty(storeInfo.mobile)) {

					// ACTION_CALL dials the number directly rather than opening the dialer, which
					// on Android needs the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + storeInfo.mobile));
					startActivity(intent);
					
				} else {
					showToast("未找到商家号码");
				}
			} else {
				showToast("未找到商家号码");
			}
			
			break;

		case R.id.tv_rule:
			RuleActivity.lauchSelf(this, eid);
			break;
		case R.id.lo_pic_detail:
			if (am != null) {
				// Opens an in-app browser on the goods info page, titled with am.title and with
				// am.eid appended as the last query parameter.
				WebBrowserActivity.lauch(this, am.title, "http://api.shop.example/index.php?ctrl=site&action=html_goodinfo&eid="+am.eid);
			} else {
				Log.i("GoodsCar", "am = null or am.eid = null ");
			}
			break;
		case R.id.showshare:
		case R.id.tv_shareshow:
			ActionBbsActivity.lauchSelf(this, eid);
			break;
		case R.id.luckyhis:
			HisActivity.lauchSelf(this, eid);
			break;
			
		case R.id.btn_bottom_buy_now:
    		// Without a login, sendKillSeftAll runs, a toast shows and the main screen opens on
    		// its login page; nothing is submitted.
    		if (!MainActivity.user.Login){
    			sendKillSeftAll();
    			showToast("请您先登录");
    			MainActivity.lauchSelfAndJumpToLogin(this);
    			return;
    		}
    		buyNow  = true;
    		if (am != null){
    			buyNowAm = am;
    			// CommitBill receives no model here, so buyNowAm is assigned first and is already
    			// set when the request runs.
    			NetTools.CommitBill(new NetTools.CommitBillListener() {

    				@Override
    				public void onFaild(ParseResponseHead.AccessResult ar) {
    					buyNow = false;
    					showToast("网络请求失败");
    				}

    				@Override
    				public void onSuccess(ParseResponseHead.AccessResult ar, ArrayList<GoodsCarModel.ErrorEid> errorEids) {
    					// Code 0 opens the order confirmation screen and closes this one. Code 1
    					// shows the server's error text or a default message. Any other code only
    					// resets buyNow, with no message.
    					if (ar.code != 0){
    						buyNow = false;
    					}
    					if (ar.code == 0){
    						CommitBillActivity.lauchSelf(ActionDetails.this);
    						ActionDetails.this.finish();
    						// 生成订单成功
    					} else if (ar.code == 1) {
    						if (!TextUtils.isEmpty(ar.err.toString())) {
    							showToast(ar.err.toString());
    						} else {
    							showToast("订单提交错误");
    						}
    					}
    					
    				}
    				
    				
    			});
    		}
    		
			break;
		case R.id.btn_bottom_input_car:
			if (am != null) {
				// inputCar reports success as a boolean. The badge is refreshed afterwards in
				// either case, and also when am is still null.
				if (!GoodsCarModel.inputCar(am)) {
					showToast("加入购物车失败");
				} else {
					showToast("成功加入到了购物车");
				}
			} else {
				Log.i("GoodsCar", "am = null or am.eid = null ");
			}
			displayGoodsCarCount();
			break;
			
		case R.id.btn_gotowillopen:
			WillOpenActivity.lauchSelf(this);
			break;
			
			
		case R.id.iv_cad_sharecase:
			// Sharing needs the app installed, a loaded model and a non-empty shareUrl. It passes
			// the title, share URL, description and thumbnail to WxTools.
			if (!WxTools.T().getWx().isWXAppInstalled()) {
				showToast("对不起,您还没安装微信,不能使用该功能");
			} else {
				if (am != null) {
					if (TextUtils.isEmpty(am.shareUrl)) {
						showToast("该商品没有可用的分享信息");
						return;
					}
					WxTools.T().showShare(am.title, am.shareUrl, am.description, am.litpic);
				} else {
					showToast("数据加载中,请稍后..");
				}
			}
			
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Takes a View so it matches the signature that layout onClick attributes need. It calls
	 * sendKillSeftAll and then opens the main screen on the cart.
	 */
	public void jumtoGoodCar(View view) {
		sendKillSeftAll();
		MainActivity.lauchSelfAndJumpToGoodCar(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cart can change on other screens, so the badge is redrawn each time this screen
		// returns to the foreground.
		displayGoodsCarCount();
	}
	
	/**
	 * Lists participants from joines. Every row reports id 0.
	 */
	class JoinedAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return joines.size();
		}

		@Override
		public Object getItem(int position) {
			return joines.size() == 0 ? null : joines.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ActionDetails.this).inflate(R.layout.item_jioned, null);
				
				holder.ivAvatar = (ImageView) convertView.findViewById(R.id.avatar);
				holder.tv0 = (TextView) convertView.findViewById(R.id.tvjoined0);
				holder.tv1 = (TextView) convertView.findViewById(R.id.tvjoined1);
				holder.tv2 = (TextView) convertView.findViewById(R.id.tvjoined2);
				holder.tv3 = (TextView) convertView.findViewById(R.id.tvjoined3);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Rows are recycled, so the text and avatar are reset before a row is filled, and a
			// row whose data is missing shows blanks.
			holder.tv1.setText(position+"");
			holder.tv1.setText("");
			holder.tv2.setText("");
			holder.ivAvatar.setImageResource(R.drawable.defalut_avatar);
			
			if (joines.size() > 0) {
				JoinedModel joined = joines.get(position);
				String joinPepple = joined.nickname;
				// The red winner tag is added only when the item is in status 3 and this
				// participant has isluck 1. The nickname goes through Html.fromHtml, so markup
				// inside it is rendered.
				if (am != null && 3 == am.ptye && 1 == joined.isluck) {
					joinPepple +="  <font color = 'red'>本期获奖者</font>";
				}
				holder.tv1.setText(Html.fromHtml(joinPepple));
				
				String joinCount ="参与了";
				joinCount +="  <font color = 'red'>" + joined.joinednum +"</font>" + "人次";
				holder.tv2.setText(Html.fromHtml(joinCount));
				
				
				holder.tv3.setText(joined.time4Display);
				// The avatar is loaded as a circle through xUtils; an empty avatar keeps the
				// default image set above.
				if (!TextUtils.isEmpty(joined.avatar)) {

					ImageOptions options = new ImageOptions.Builder()
							.setCircular(true).build();

					x.image().bind(holder.ivAvatar,
							joined.avatar, options);
				}

			}
			return convertView;
		}

		class ViewHolder {
			public ImageView ivAvatar;
			public TextView tv0;
			public TextView tv1;
			public TextView tv2;
			public TextView tv3;
		}

	}
	
	
	/**
	 * Lists packages from taocans. For example, title "A", count 2 and price 30 give the row
	 * "A:2份" with "30元".
	 */
	class TaocanAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return taocans.size();
		}

		@Override
		public Object getItem(int position) {
			return taocans.size() == 0 ? null : taocans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ActionDetails.this).inflate(R.layout.item_taocan, null);
				
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tvname);
				holder.tvPrice = (TextView) convertView.findViewById(R.id.tvprice);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvTitle.setText("");
			if (taocans.size() > 0) {
				TaocanModel taocan = taocans.get(position);
				holder.tvTitle.setText(taocan.title+":"+taocan.count+"份");
				holder.tvPrice.setText(taocan.price+"元");
			}
			return convertView;
		}

		class ViewHolder {
			public TextView tvTitle;
			public TextView tvPrice;
		}

	}
	
	/**
	 * Lists recommended dishes straight from storeInfo.goodDishs, so the count is 0 until the
	 * store loads and setStoreInfo calls notifyDataSetChanged.
	 */
	class TuijianCaipinAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return storeInfo == null || storeInfo.goodDishs == null ? 0 : storeInfo.goodDishs.size();
		}

		@Override
		public Object getItem(int position) {
			return (storeInfo == null || storeInfo.goodDishs == null || storeInfo.goodDishs.size() == 0) ? null : storeInfo.goodDishs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ActionDetails.this).inflate(R.layout.item_tuijiancp, null);
				
				holder.tvTitle = (TextView) convertView.findViewById(R.id.caipinname);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvTitle.setText("");
			if (storeInfo != null && storeInfo.goodDishs != null && storeInfo.goodDishs.size() > 0) {
				StoreInfo.GoodDish goodDish = storeInfo.goodDishs.get(position);
				holder.tvTitle.setText(goodDish.title);
				// Selecting the title lets a marquee-ellipsized TextView scroll a long dish name.
				holder.tvTitle.setSelected(true);
			}
			return convertView;
		}

		class ViewHolder {
			public TextView tvTitle;
		}

	}
	
	@Override
	public void onReq(BaseReq req) {
		// The switch has no cases, so requests from the WX API are ignored, as are responses in
		// onResp.
		switch (req.getType()) {
			
		}
		
	}

	@Override
	public void onResp(BaseResp resp) {
		
	}

}
