/*
 * Runs the app's four-tab main screen and the state that spans those tabs. onCreate first loads
 * the cached shopping cart and user into static fields. It then builds the tabs and starts a
 * one-off location lookup that saves the matching business city and area. Finally it opens any tab
 * named in the "jumpto" extra and registers a broadcast receiver for prize pushes. The cart badge
 * is redrawn on create and on resume, and the cart is written back to the database in finish. Tab
 * changes swap the icons and refresh the fragment at that tab's position in the fragment manager's
 * list, so fragment order must match the tab constants.
 */
package com.evvolio.qingkele.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.xszj.mba.imageloader.utils.MyLocation;
import com.evvolio.qingkele.BaseActivity;
import com.evvolio.qingkele.BaseFragment;
import com.evvolio.qingkele.QKApplication;
import com.evvolio.qingkele.R;
import com.evvolio.qingkele.brocast.BrocastUtils;
import com.evvolio.qingkele.db.DataBaseTools;
import com.evvolio.qingkele.fragment.MineFragment;
import com.evvolio.qingkele.model.BussinessCityModel;
import com.evvolio.qingkele.model.CurrentCityModel;
import com.evvolio.qingkele.model.GoodsCarModel;
import com.evvolio.qingkele.model.UserInfoModel;
import com.evvolio.qingkele.net.NetTools;
import com.evvolio.qingkele.net.ParseResponseHead;

/**
 * 
 * <ul>
 * <b>文件名:</b>MainActivity.java
 * </ul>
 * 
 * <ul>
 * <b>功能说明:</b>
 * <li>Tab主界面
 * </ul>
 * 
 */
public class MainActivity extends BaseActivity implements TabHost.OnTabChangeListener {
	/**
	 * Tab positions, used both as the order in which initTabHost adds tabs and as indexes into the
	 * fragment manager's fragment list.
	 */
	public final static int Index = 0;// 首页
	public final static int Bbs = 1;// 分享帖
	public final static int GoodsCar = 2;// 购物车
	public final static int Mine = 3;// 我

	// ----------------------------------------------------------------
	private final String TabInex = "TabIndex";// 首页
	private final String TabBbs = "TabBbs";// 分享贴
	private final String TabGoodsCar = "TabGoodsCar";// 购物车
	private final String TabMine = "TabMine";// 我的

	/**
	 * Cached user loaded in onCreate; when it is null no money request is made.
	 */
	public static UserInfoModel user = null;
	private TabHost tabHost;

	private LinearLayout llIndexBg = null;
	private ImageView btnIndex = null;
	private TextView tvIndex = null;

	private LinearLayout llGoodsCarBg = null;
	private ImageView btnGoodsCar = null;
	private TextView tvGoodsCar = null;
	/**
	 * Cart count badge; it is only looked up in getTabView for the cart tab, so
	 * displayGoodsCarCount works only after initTabHost has run.
	 */
	private TextView tvGoodsCarCount = null;

	private LinearLayout llBbsBg = null;
	private ImageView btnBbs = null;
	private TextView tvBbs = null;

	private LinearLayout llMineBg = null;
	private ImageView btnMine = null;
	private TextView tvMine = null;

	private int currentIndex = 0;

	public static void lauchSelf(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, MainActivity.class);
		context.startActivity(intent);
	}

	/**
	 * The "jumpto" extra is only read in onCreate, where "goodcar" selects the cart tab.
	 */
	public static void lauchSelfAndJumpToGoodCar(Context context) {
		Intent intent = new Intent();
		intent.putExtra("jumpto", "goodcar");
		intent.setClass(context, MainActivity.class);
		context.startActivity(intent);
	}

	/**
	 * "login" makes onCreate select the Mine tab.
	 */
	public static void lauchSelfAndJumpToLogin(Context context) {
		Intent intent = new Intent();
		intent.putExtra("jumpto", "login");
		intent.setClass(context, MainActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cart list is static and other screens change it, so the badge is recounted each time
		// this screen returns.
		displayGoodsCarCount();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Takes the fragment at the Mine position; only camera, album and crop results go straight
		// to it, and every other result, or a non-MineFragment there, gets default handling.
		Fragment bf = getSupportFragmentManager().getFragments().get(Mine);
		if (bf != null && bf instanceof MineFragment) {
			MineFragment mf = (MineFragment) bf;
			// these request codes belong to the "mine" tab
			if (requestCode == MineFragment.FROM_CAMERA ||
					requestCode == MineFragment.FROM_ALBUM ||
					requestCode == MineFragment.From_Crop_Result_Code_Pictur) {
				mf.onActivityResult(requestCode, resultCode, data);
			} else
				super.onActivityResult(requestCode, resultCode, data);
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void initOurLayout(Bundle savedInstanceState) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both caches are read before super.onCreate, so the static cart list and user are set
		// before any base-class setup and before the badge is first drawn.
		GoodsCarModel.goodsCarmodels=(DataBaseTools.getSingleTon().getGoodsCarCache(
						GoodsCarModel.class));
		user=(DataBaseTools.getSingleTon().getUserInfoCache(
						UserInfoModel.class));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initTabHost();
		// Sets the current city name when one is known. If that city is a business city and the
		// district names one of its areas, it saves that city with the area's index and the
		// coordinates, then returns.
		new MyLocation(this, new MyLocation.MyGetLocationListener() {
			@Override
			public void getLocation(double lat, double lon, String province,
					String city, String district) {
				if (!TextUtils.isEmpty(city)) {
					QKApplication.currentCityName = city;
					for (BussinessCityModel scm : QKApplication.CITIES) {
						if (scm.cityName.equals(city)) {
							if (!TextUtils.isEmpty(district)) {
								// pos counts areas up to the match; if the district equals the
								// third area's name, pos is 2 when saved.
								int pos = 0;
								for (BussinessCityModel.Area area : scm.getAreaObjs()) {
									if (area.aname.equals(district)) {
										CurrentCityModel ccm = new CurrentCityModel();
										ccm.areas = scm.areas;
										ccm.pos = pos;
										ccm.cityName = scm.cityName;
										ccm.cid = scm.cid;
										ccm.lat = lat;
										ccm.lon = lon;
										DataBaseTools.getSingleTon()
												.saveCurrentCityModel(ccm);
										return;
									}
									pos++;
								}
							}
						}
					}
				}
				// Reached only when no city and area pair matched, or the city was empty.
				Log.i("map", "MyLocationListener " + lat + " " + lon + " "
						+ province + " " + city + " " + district);
			}
		});
		// The money callback only logs; the success path prints the cached uid and credit, not the
		// returned amount.
		if (user != null)
			NetTools.getMoney(new NetTools.MoneyListener() {
				@Override
				public void onSuccess(float money) {
					Log.i("Money", "money uid " + user.uid);
					Log.i("Money", "money total " + user.credit);

				}

				@Override
				public void onFaild(ParseResponseHead.AccessResult ar) {
					if (ar != null) {
						Log.e("Money", "Money err: " + ar.err.toString());
						Log.e("Money", "Money code: " + ar.code);
					}
				}
			});
		displayGoodsCarCount();
		// An unknown or missing value keeps the home tab chosen in initTabHost.
		String jumpto = getIntent().getStringExtra("jumpto");
		if ("goodcar".equals(jumpto)) {
			setTabIndex(GoodsCar);
		} else if ("login".equals(jumpto)) {
			setTabIndex(Mine);
		}
		// Any registration failure is swallowed; onDestroy unregisters inside a matching try.
		try {
			IntentFilter filter = new IntentFilter(
					BrocastUtils.PUSH_LUCKY);
			registerReceiver(pushReceiver, filter);
		} catch (Exception e) {
		}

	}

	private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context con, Intent at) {
			// A prize push refreshes the prize count on the Mine fragment, found by its tab
			// position.
			if (BrocastUtils.PUSH_LUCKY.equals(at.getAction())) {
				Fragment bf = getSupportFragmentManager().getFragments()
						.get(Mine);
				if (bf != null && bf instanceof MineFragment) {
					MineFragment mf = (MineFragment) bf;
					mf.disPlayPrizCount();
				}
			}
		}
	};

	public void setPushCount() {

	}

	private void initTabHost() {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		tabHost.addTab(tabHost.newTabSpec(TabInex)
				.setIndicator(getTabView(Index)).setContent(R.id.tab_index));
		tabHost.addTab(tabHost.newTabSpec(TabBbs)
				.setIndicator(getTabView(Bbs)).setContent(R.id.tab_bbs));
		tabHost.addTab(tabHost
				.newTabSpec(TabGoodsCar)
				.setIndicator(getTabView(GoodsCar))
				.setContent(R.id.tab_goodscar));
		tabHost.addTab(tabHost.newTabSpec(TabMine)
				.setIndicator(getTabView(Mine)).setContent(R.id.tab_mine));
		tabHost.setOnTabChangedListener(this);
		// The first tab starts selected, which is why getTabView gives the home icon its hover
		// image.
		setTabIndex(Index);
	}

	private View getTabView(int index) {
		View view = LayoutInflater.from(this).inflate(R.layout.tab_host_item,
				null);
		// One shared color state list gives every tab label its selected and unselected text
		// colors.
		ColorStateList state = getResources().getColorStateList(
				R.drawable.state_list_tab);
		switch (index) {
		case Index:
			llIndexBg = ((LinearLayout) view.findViewById(R.id.ll_main_tab));
			tvIndex = ((TextView) view.findViewById(R.id.tv_tab_item));
			tvIndex.setText(R.string.tab_index);
			btnIndex = ((ImageView) view.findViewById(R.id.iv_tab_item));
			btnIndex.setImageResource(R.drawable.nav_home_hover);
			tvIndex.setTextColor(state);
			break;
		case GoodsCar:
			llGoodsCarBg = ((LinearLayout) view.findViewById(R.id.ll_main_tab));
			// The badge view exists only in the cart tab's item, so only this branch assigns it.
			tvGoodsCarCount = ((TextView) llGoodsCarBg
					.findViewById(R.id.tv_bottom_goods_car_count));
			tvGoodsCar = ((TextView) view.findViewById(R.id.tv_tab_item));
			tvGoodsCar.setText(R.string.tab_goods_car);
			btnGoodsCar = ((ImageView) view.findViewById(R.id.iv_tab_item));
			btnGoodsCar.setImageResource(R.drawable.nav_cart);
			tvGoodsCar.setTextColor(state);
			break;
		case Bbs:
			llBbsBg = ((LinearLayout) view.findViewById(R.id.ll_main_tab));
			tvBbs = ((TextView) view.findViewById(R.id.tv_tab_item));
			tvBbs.setText(R.string.tab_bbs);
			tvBbs.setTextColor(state);
			btnBbs = ((ImageView) view.findViewById(R.id.iv_tab_item));
			btnBbs.setImageResource(R.drawable.nav_showpost);
			break;
		case Mine:
			llMineBg = ((LinearLayout) view.findViewById(R.id.ll_main_tab));
			tvMine = ((TextView) view.findViewById(R.id.tv_tab_item));
			tvMine.setText(R.string.tab_mine);
			btnMine = ((ImageView) view.findViewById(R.id.iv_tab_item));
			btnMine.setImageResource(R.drawable.nav_myinfo);
			tvMine.setTextColor(state);
			break;
		default:
			break;
		}
		return view;
	}

	public void displayGoodsCarCount() {
		// With three cart entries the badge shows "3"; a null or empty list hides it entirely.
		if (GoodsCarModel.goodsCarmodels != null
				&& GoodsCarModel.goodsCarmodels.size() > 0) {
			tvGoodsCarCount
					.setText("" + GoodsCarModel.goodsCarmodels.size());
			tvGoodsCarCount.setVisibility(View.VISIBLE);
		} else {
			tvGoodsCarCount.setVisibility(View.GONE);
		}
	}

	private boolean exit = false;

	@Override
	public void onBackPressed() {
		// Two presses within three seconds exit. The first press shows the toast and sets exit.
		// Each press also schedules exit to go back to false after 3000 ms, so a slow second press
		// only shows the toast again.
		refreshUi.postDelayed(new Runnable() {
			@Override
			public void run() {
				exit = false;
			}
		}, 3000);
		showToast("再按一次退出程序");
		if (exit)
			super.onBackPressed();
		this.exit = true;

	}

	@Override
	public void finish() {
		Log.i("GoodsCar", "save GoodsCar ");
		// The cart list is logged and saved on every finish; onCreate reloads it from the same
		// store.
		for (int i = 0; i < GoodsCarModel.goodsCarmodels.size(); i++) {
			Log.i("GoodsCar", "GoodsCar " + i + " name: "
					+ GoodsCarModel.goodsCarmodels.get(i).title.toString());
		}
		DataBaseTools.getSingleTon().saveGoodsCars(GoodsCarModel.goodsCarmodels);
		super.finish();
	}

	/** Also reached without finish, e.g. when the system recreates the screen. */
	@Override
	protected void onDestroy() {
		try {
			// Wrapped in try because registration in onCreate may have failed silently, and
			// unregistering an unknown receiver throws.
			unregisterReceiver(pushReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public void onTabChanged(String tabId) {
		// Every icon is reset to its normal image, then only the chosen tab gets its hover image;
		// an unmatched tag leaves index at 0. The fragment at that position is cast to
		// BaseFragment and gets onResume then onDisPlay.
		int index = 0;
		btnIndex.setImageResource(R.drawable.nav_home);
		btnBbs.setImageResource(R.drawable.nav_showpost);
		btnMine.setImageResource(R.drawable.nav_myinfo);
		btnGoodsCar.setImageResource(R.drawable.nav_cart);
		if (TabInex.equals(tabId)) {
			index = Index;
			btnIndex.setImageResource(R.drawable.nav_home_hover);
		} else if (TabBbs.equals(tabId)) {
			index = Bbs;
			btnBbs.setImageResource(R.drawable.nav_showpost_hover);
		} else if (TabMine.equals(tabId)) {
			index = Mine;
			btnMine.setImageResource(R.drawable.nav_myinfo_hover);
		} else if (TabGoodsCar.equals(tabId)) {
			index = GoodsCar;
			btnGoodsCar.setImageResource(R.drawable.nav_cart_hover);
		}
		BaseFragment bf = (BaseFragment) getSupportFragmentManager()
				.getFragments().get(index);
		bf.onResume();
		bf.onDisPlay();
	}

	public void setTabIndex(int index) {
		tabHost.setCurrentTab(index);
	}

	public void showLoginFragment() {
		// Clears the cached user, then selects home before Mine so that the move to Mine is a real
		// tab change. onTabChanged therefore resumes and redisplays the Mine fragment even if Mine
		// was already showing.
		DataBaseTools.getSingleTon().deleteUserInfo();
		setTabIndex(Index);
		setTabIndex(Mine);
	}
}
